package useragent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The process-wide entries that every {@link DefaultUserAgent} appends after its own. */
final class SdkRegistry {

    private static final SdkRegistry INSTANCE = new SdkRegistry();

    private final Set<AgentEntry> agents = new HashSet<>();

    static SdkRegistry getInstance() {
        return INSTANCE;
    }

    Set<AgentEntry> getAgents() {
        return Collections.unmodifiableSet(agents);
    }
}
