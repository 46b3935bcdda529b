/*
 * Builds a Firebase ComponentRuntime with the app context, the DefaultUserAgent component and two
 * user-agent components. It then checks that the resulting user agent holds exactly a name/version
 * entry for each of the two, separated by spaces.
 */
package useragent

import android.content.Context
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRuntime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DefaultUserAgentTest {

    @Test
    fun listsEachRegisteredComponentAsNameSlashVersion() {
        val context: Context = RuntimeEnvironment.getApplication()
        // Runnable::run as the executor runs component work inline on the test thread.
        val runtime = ComponentRuntime.builder(Runnable::run)
            .addComponent(Component.of(context, Context::class.java))
            .addComponent(DefaultUserAgent.getComponent())
            .addComponent(UserAgentComponents.createComponent("kotlin", KotlinVersionUtils.getKotlinVersion()))
            .addComponent(UserAgentComponents.createContextComponent("app") { it.packageName })
            .build()

        val userAgent = runtime.get(UserAgentProvider::class.java).userAgent

        // The user agent is split on spaces and compared as a set, so only the entries are
        // checked, not their order.
        assertEquals(setOf("kotlin/${KotlinVersion.CURRENT}", "app/${context.packageName}"), userAgent.split(" ").toSet())
    }
}
