package useragent;

import d3.c_2;
import d3.e_2;
import d3.r_2;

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

    public  static c_2<UserAgentProvider> getComponent() {
        return  c_2.e(UserAgentProvider.class)
                .b(r_2.m(AgentEntry.class))
                .f(DefaultUserAgent::createInstance)
                .d();
    }

    private static UserAgentProvider createInstance(e_2 container) {
        return new DefaultUserAgent(container.d(AgentEntry.class), SdkRegistry.getInstance());
    }

    /**
     * Formats each entry as name/version separated by single spaces, e.g. "a/1 b/2"; an empty set
     * gives "".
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

    /**
     * Registry agents are read on every call, so entries registered after construction still
     * appear; the space is added only when there are some.
     */
    @Override
    public String getUserAgent() {
        if (registry.getAgents().isEmpty()) {
            return baseUserAgent;
        }

        return baseUserAgent + " " + buildAgentString(registry.getAgents());
    }
}
