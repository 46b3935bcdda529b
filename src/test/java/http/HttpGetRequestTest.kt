/*
 * Tests HttpGetRequest end to end against a local HTTPS server from the JDK. The server uses a key
 * store from the test resources both for its own key and for the client's trust. It answers /echo
 * with the raw query and the X-Token header, and any other path with 404 and "missing". The test
 * checks that params are joined in map order as a query string, that headers are sent, and that
 * the code and body come back for both 200 and 404.
 */
package http

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class HttpGetRequestTest {

    @Test
    fun sendsParamsAndHeadersOverHttpsAndReturnsStatusAndBody() {
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        javaClass.getResourceAsStream("/http/localhost.p12").use { keys.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
        val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }
        val ssl = SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, trustManagers.trustManagers, null) }

        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { exchange ->
            val found = exchange.requestURI.path == "/echo"
            val body = if (found) "${exchange.requestURI.rawQuery}|${exchange.requestHeaders.getFirst("X-Token")}" else "missing"
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(if (found) 200 else 404, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        val defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        // No SSL setting is passed to HttpGetRequest, so the default factory is swapped for one
        // that trusts the test key. It is restored in finally so other tests keep the default.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        try {
            val base = "https://127.0.0.1:${server.address.port}"

            val ok = HttpGetRequest("$base/echo", linkedMapOf("a" to "1", "b" to "2")).addHeader("X-Token", "t0").execute()
            assertEquals(200, ok.code())
            assertEquals("a=1&b=2|t0", ok.body())

            val missing = HttpGetRequest("$base/nothing", emptyMap()).execute()
            assertEquals(404, missing.code())
            assertEquals("missing", missing.body())
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory)
            server.stop(0)
        }
    }
}
