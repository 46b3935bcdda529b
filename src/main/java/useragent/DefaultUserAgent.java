/*
 * Builds a user agent string from space-separated name/version pairs. The pairs from the
 * AgentEntry set injected through the component container are joined once, at construction. Pairs
 * from the SdkRegistry singleton are appended at every getUserAgent call. getComponent declares
 * the set dependency and the factory that the container uses to create the instance.
 */
package useragent;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/** Builds the user agent from the registered {@link AgentEntry} values and those of the {@link SdkRegistry}. */
public class DefaultUserAgent implements  UserAgentProvider {

    private final String baseUserAgent;
    private final SdkRegistry registry;

    DefaultUserAgent(Set<AgentEntry> agents, SdkRegistry registry) {
        this.baseUserAgent = buildAgentString(agents);
        this.registry = registry;
    }

    public  static Component<UserAgentProvider> getComponent() {
        return  Component.builder(UserAgentProvider.class)
                .add(Dependency.setOf(AgentEntry.class))
                .factory(DefaultUserAgent::createInstance)
                .build();
    }

    private static UserAgentProvider createInstance(ComponentContainer container) {
        return new DefaultUserAgent(container.setOf(AgentEntry.class), SdkRegistry.getInstance());
    }

    /**
     * Entries a/1 and b/2 give "a/1 b/2", and an empty set gives an empty string. The order
     * follows the set's iteration order.
     */
    private static String buildAgentString(Set<AgentEntry> agents) {
        StringBuilder result = new StringBuilder();

        Iterator<AgentEntry> iter = agents.iterator();
        while (iter.hasNext()) {
            AgentEntry entry = iter.next();
            result.append(entry.getName()).append('/').append(entry.getVersion());
            if (iter.hasNext()) {
                result.append(' ');
            }
        }

        return result.toString();
    }

    @Override
    public String getUserAgent() {
        // With an empty registry the cached base string is returned. Otherwise the registry's
        // pairs are rebuilt on each call, so entries registered later still appear.
        if (registry.getAgents().isEmpty()) {
            return baseUserAgent;
        }

        return baseUserAgent + " " + buildAgentString(registry.getAgents());
    }
}
