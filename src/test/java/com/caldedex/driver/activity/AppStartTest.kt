/*
 * Launches the app as the launcher does and checks its first screen against the stub server: a
 * version answer with forceUpdate shows an alert naming that version, while the state after a
 * reset shows no dialog and the login button opens Login. Two tests read the local user table,
 * whose columns must follow the key order of LoadTables.loginUser(). @Before resets the server's
 * state, so a version set by one test never reaches the next.
 */
package com.caldedex.driver.activity

import android.os.Looper
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.caldedex.driver.StubServer
import com.caldedex.driver.dbhelper.LoadTables
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.StubServer.Companion.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        @ClassRule @JvmField val stub = StubServer()
    }

    @Before
    fun reset() {
        stub.control("/stub/reset")
    }

    private fun launch(): LoginOrSignUp {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The intent comes from the manifest's launcher entry, and the same intent is used to
        // build the screen.
        assertEquals(LoginOrSignUp::class.java.name, launcher.component!!.className)
        return Robolectric.buildActivity(LoginOrSignUp::class.java, launcher).setup().get()
    }

    @Test
    fun startsOnLoginOrSignUpAndAsksForTheNewVersion() {
        stub.control("/stub/app-version", """{"appName":"driver","appType":"adr","appVersion":"1.1","forceUpdate":true}""")
        launch()
        // The version answer comes in on another thread, so waitUntil keeps idling the main looper
        // until the alert is the latest dialog.
        waitUntil("the update alert") { ShadowDialog.getLatestDialog() is AlertDialog }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Please update the app to version 1.1 to continue", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun theSameVersionAsksNothingAndLoginOpensLogin() {
        val activity = launch()
        // The log line shows only that the server saw the request; the pause and idle after it
        // give the app time to handle the answer, so the null check isn't made too early.
        waitUntil("the version answer") { stub.log.any { it.startsWith("rest POST /api/v1/app-version/get-detail") } }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
        activity.findViewById<android.view.View>(com.caldedex.driver.R.id.btn_login).performClick()
        assertEquals(Login::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theStartCreatesTheUserTable() {
        val columns = LoadTables.getDatabyqry("PRAGMA table_info(${Keys.tbl_user})").map { it[1] }
        assertEquals(LoadTables.loginUser().keys.toList(), columns)
    }

    @Test
    fun theStoredUsersGenderAndActiveFlagAreReadFromTheirColumns() {
        val fields = LoadTables.loginUser()
        // Every value is its column's own key name, except active's "1". A getter that read the
        // wrong column would return another key's name, which the assertion would catch.
        LoadTables(RuntimeEnvironment.getApplication()).insertData(Keys.tbl_user, "", fields.keys.map { if (it == Keys.active) "1" else it }, fields)
        assertEquals(listOf<Any>(1, Keys.gender), listOf(LoadTables.isActive(), LoadTables.getGender()))
    }
}
