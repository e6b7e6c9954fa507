/*
 * Opens PrivacyAndTermsActivity with a type extra and checks what its WebView is given. A known
 * type shows the server's page and sets the title, an unknown type shows the server's message and
 * no page, and a 502 gateway page on driver/get-cms shows neither. Robolectric renders nothing, so
 * shownPage reads the data the WebView was handed.
 */
package com.caldedex.driver.activity

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.shownMessage
import com.caldedex.driver.StubServer.Companion.shownPage
import com.caldedex.driver.StubServer.Companion.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrivacyAndTermsActivityTest {
    companion object {
        @ClassRule @JvmField val stub = StubServer()
    }

    private fun open(type: String): PrivacyAndTermsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PrivacyAndTermsActivity::class.java).putExtra("type", type)
        return Robolectric.buildActivity(PrivacyAndTermsActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsTheTermsPageOfTheServer() {
        val activity = open("terms_conditions")
        val webView = activity.findViewById<WebView>(R.id.webview)
        // Polls until the WebView has been handed data, since the page comes from a server answer.
        waitUntil("the page") { shownPage(webView) != null }
        assertTrue(shownPage(webView)!!.endsWith("the service keeps its commission from each trip.</p></body></html>")) // whole, past the '#' of its style
        assertEquals("Terms & Conditions", activity.findViewById<TextView>(R.id.icon_text).text.toString())
    }

    @Test
    fun anUnknownPageShowsTheServersMessage() {
        val activity = open("no_such_page")
        waitUntil("the alert") { shownMessage() != null }
        assertEquals("No page of type \"no_such_page\"", shownMessage())
        // The failure path must not load anything into the WebView.
        assertEquals(null, shownPage(activity.findViewById<WebView>(R.id.webview)))
    }

    @Test
    fun aGatewaysErrorPageLeavesThePageEmpty() {
        // lateinit, because the activity is assigned inside the lambda passed to withGatewayError.
        lateinit var activity: PrivacyAndTermsActivity
        // Opening the screen is itself the action here, because the page request goes out while
        // the screen is set up.
        stub.withGatewayError("driver/get-cms") { activity = open("terms_conditions") }
        assertEquals(null, shownPage(activity.findViewById<WebView>(R.id.webview)))
        assertEquals(null, shownMessage())
    }
}
