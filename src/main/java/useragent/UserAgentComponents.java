package useragent;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class UserAgentComponents {

    /**
     * Creates a component to add {@link AgentEntry} to the SDK's user-agent.
     *
     *
     * @param name name of the library
     * @param version version of the library
     * @return component to be registered
     */
    public static Component<?> createComponent(String name,String version) {
        // The version is fixed when the component is created.
        return Component.intoSet(AgentEntry.create(name, version), AgentEntry.class);
    }

    /**
     * Creates a component to add {@link AgentEntry} to the SDK's user-agent.
     *
     *
     * @param name name of the library
     * @param versionFunction function used for retrieving the version
     * @return component to be registered
     */
    public static Component<?> createContextComponent(String name, ContextFunction<Context> versionFunction) {
        // Declares Context as a dependency so the version can be computed from it when the
        // container builds the entry.
        return Component
                .intoSetBuilder(AgentEntry.class)
                .add(Dependency.required(Context.class))
                .factory(container -> createAgent(name, versionFunction, container))
                .build();
    }

    private static AgentEntry createAgent(
            String name, ContextFunction<Context> versionFunction, ComponentContainer container) {
        // The version function runs once, when the container creates this entry.
        return AgentEntry.create(name, versionFunction.apply(container.get(Context.class)));
    }


    /**
     * Function used for retrieving a library version.
     */
    public interface ContextFunction<T> {
        /**
         * Applies this function to the given argument.
         *
         * @param t the function argument
         * @return the function value
         */
        String apply(T t);
    }

}
