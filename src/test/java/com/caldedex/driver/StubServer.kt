package com.caldedex.driver

import android.app.ProgressDialog
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.caldedex.driver.extra.WebSocketController
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import javax.net.ssl.HttpsURLConnection

/** The stand-in backend (stubs/server/server.js), one node process for a test class: `@ClassRule @JvmField val stub = StubServer()`. */
class StubServer : ExternalResource() {
    val log: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())
    private var process: Process? = null

    override fun before() {
        val p = ProcessBuilder("node", "stubs/server/server.js", "--stdin-lifeline").redirectErrorStream(true).start()
        process = p
        val up = CountDownLatch(1)
        Thread {
            p.inputStream.bufferedReader().forEachLine { log += it; if (System.getenv("STUB_LOG") != null) println("[stub] $it"); if (it.startsWith("stub listening")) up.countDown() }
            up.countDown()
        }.apply { isDaemon = true }.start()
        check(up.await(20, SECONDS) && p.isAlive) { "stub server did not start: $log" }
    }

    override fun after() {
        process?.run { destroy(); waitFor(5, SECONDS) }
        process = null
    }

    /** Stops the stand-in, as a lost connection does; [restart] starts it again. */
    fun stop() = after()
    fun restart() = before()

    /**
     * Runs [action] with the app's next request to [route] (as "driver/login") answered by a failing gateway's HTML page (502),
     * and waits until the app took that answer (its loader gone): a callback that throws on it fails the test here.
     */
    fun withGatewayError(route: String, action: () -> Unit) {
        control("/stub/gateway-error", JSONObject().put("path", route).toString())
        val met = { log.count { it.endsWith("-> 502") } }
        val before = met()
        action()
        waitUntil("the gateway's error page taken") { met() > before && ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A control route of the stand-in (/stub/...), as a run or the service's staff would use it; with [token], a route of the app's. */
    fun control(path: String, body: String = "{}", method: String = "POST", token: String? = null): JSONObject {
        val connection = URL("https://api.rideservice.example:4002$path").openConnection() as HttpsURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("Authorization", it) }
        if (method == "POST") {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JSONObject(stream.bufferedReader().readText())
    }

    companion object {
        /** Closes the app's socket (the client keeps one per address, with the app's listeners), so the next test connects afresh. */
        fun closeSocket() {
            WebSocketController.mSocket?.disconnect()
        }

        /** The text of the app's message popup (Utils.showAlert and the like), once one shows. */
        fun shownMessage(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.findViewById<TextView>(R.id.tv_error_message)?.text?.toString()

        /** The page a WebView shows from what it was handed: loadData's text is read as a data: URL ('#' ends it, "%xx" is an escape). */
        fun shownPage(web: WebView): String? = shadowOf(web).run { lastLoadDataWithBaseURL?.data ?: lastLoadData?.data?.substringBefore('#')?.let(Uri::decode) }

        /** Runs the main looper until the condition holds (server answers arrive on other threads first). */
        fun waitUntil(what: String, seconds: Int = 15, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + seconds * 1000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
                Thread.sleep(50)
            }
        }
    }
}
