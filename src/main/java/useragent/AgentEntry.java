/*
 * Immutable name and version pair built through create. It keeps Object's identity equality, so
 * two entries with the same values stay distinct in a set.
 */
package useragent;

/** One name/version pair of the user agent. */
final class AgentEntry {

    private final String name;
    private final String version;

    private AgentEntry(String name, String version) {
        this.name = name;
        this.version = version;
    }

    static AgentEntry create(String name, String version) {
        return new AgentEntry(name, version);
    }

    String getName() {
        return name;
    }

    String getVersion() {
        return version;
    }
}
