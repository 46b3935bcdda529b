package useragent;

import android.content.Context;

import d3.c_2;
import d3.e_2;
import d3.r_2;

public class UserAgentComponents {

    /**
     * Creates a component to add {@link AgentEntry} to the SDK's user-agent.
     *
     *
     * @param name name of the library
     * @param version version of the library
     * @return component to be registered
     */
    public static c_2<?> createComponent(String name,String version) {
        // The version is fixed when the component is created.
        return c_2.l(AgentEntry.create(name, version), AgentEntry.class);
    }

    /**
     * Creates a component to add {@link AgentEntry} to the SDK's user-agent.
     *
     *
     * @param name name of the library
     * @param versionFunction function used for retrieving the version
     * @return component to be registered
     */
    public static c_2<?> createContextComponent(String name, ContextFunction<Context> versionFunction) {
        // Declares Context as a dependency so the version can be computed from it when the
        // container builds the entry.
        return c_2
                .m(AgentEntry.class)
                .b(r_2.k(Context.class))
                .f(container -> createAgent(name, versionFunction, container))
                .d();
    }

    private static AgentEntry createAgent(
            String name, ContextFunction<Context> versionFunction, e_2 container) {
        // The version function runs once, when the container creates this entry.
        return AgentEntry.create(name, versionFunction.apply(container.a(Context.class)));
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
