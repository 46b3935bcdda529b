package useragent;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The process-wide entries that every {@link DefaultUserAgent} appends after its own. */
final class SdkRegistry {

    private static final SdkRegistry INSTANCE = new SdkRegistry();

    private final Set<AgentEntry> agents = Collections.newSetFromMap(new ConcurrentHashMap<>());

    static SdkRegistry getInstance() {
        return INSTANCE;
    }

    Set<AgentEntry> getAgents() {
        return Collections.unmodifiableSet(agents);
    }
}
