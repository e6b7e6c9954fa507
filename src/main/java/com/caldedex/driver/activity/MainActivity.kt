/*
 * Hosts the driver's drawer and a single fragment container, starting on Home or on the screen
 * named by the intent's redirect extra. It reads the saved driver record and rating from
 * HaHaCarsApplication preferences, starts the web socket and registers with NotificationCenter for
 * eight event ids, which onDestroy unregisters again. The status switch sends the online or
 * offline change through RetrofitService; on success it saves the returned driver and starts or
 * stops Home's location updates. Socket events, activity results and permission results are passed
 * on to Home, and the two kinds of result also go to the shown fragment when it is not Home.
 */
package com.caldedex.driver.activity

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.view.GravityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialog
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.NotificationCenter
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.extra.WebSocketController
import com.caldedex.driver.fragment.AboutUs
import com.caldedex.driver.fragment.ContactUs
import com.caldedex.driver.fragment.DriverInfo
import com.caldedex.driver.fragment.DriverPayout
import com.caldedex.driver.fragment.DrivingRequests
import com.caldedex.driver.fragment.Home
import com.caldedex.driver.fragment.MyAccount
import com.caldedex.driver.fragment.MyDocuments
import com.caldedex.driver.fragment.MyEarnings
import com.caldedex.driver.fragment.OutStationFragment
import com.caldedex.driver.fragment.RatingAndFeedback
import com.caldedex.driver.fragment.TripHistory
import com.caldedex.driver.fragment.VehicleListFragment
import com.caldedex.driver.model.apimodels.OnlineOfflineRESP
import com.caldedex.driver.model.apimodels.RegisterRESP
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DecimalFormat

/**
 * The driver's main screen: the drawer with the driver's name and rating, the online status and
 * the screens it leads to, Home first.
 */
class MainActivity : AppCompatActivity(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Replaced with the server's record after each successful status change and saved as JSON
     * under Keys.driver.
     */
    lateinit var driver: RegisterRESP.DriverData
    /**
     * Set in onCreate; the drawer's Home entry reopens this same instance.
     */
    lateinit var homeFragment: Home
    lateinit var tvRating: TextView
    lateinit var llHeader: LinearLayout
    lateinit var webSocketController: WebSocketController
    lateinit var dialogLoader: DialogLoader

    /**
     * The eight events this screen handles. onCreate adds and onDestroy removes exactly these ids,
     * so both loops must keep using this one array.
     */
    private val observed = intArrayOf(NotificationCenter.DRIVER_RATING, NotificationCenter.BLOCK_DRIVER, NotificationCenter.TRIP_REQUEST,
            NotificationCenter.TRIP_AVAILABLE, NotificationCenter.OTP_STATUS, NotificationCenter.TRIP_ENDED,
            NotificationCenter.TRIP_CANCELLED, NotificationCenter.PING)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        dialogLoader = DialogLoader(this)
        // The driver record saved as JSON under Keys.driver is parsed back into a DriverData with
        // Gson.
        OnCreateDriverRef(this).set(Gson().fromJson(HaHaCarsApplication.getString(this, Keys.driver), RegisterRESP.DriverData::class.java))
        OnCreateLlHeaderRef(this).set(ll_header)
        tvRating = tv_rating
        // The rating text last saved under Keys.driverRating; it is blank when none was saved.
        tvRating.text = HaHaCarsApplication.getString(this, Keys.driverRating)
        val driverData = OnCreateDriverRef3(this).get() as RegisterRESP.DriverData
        tv_driver_name.text = "${driverData.firstName} ${driverData.lastName}"
        // An isOnline of 1 means online; any other value shows offline.
        showStatus(driverData.isOnline == 1)

        webSocketController = WebSocketController.getInstance(this)
        // The socket comes from the controller's shared instance and is started here; its messages
        // reach this screen as NotificationCenter events.
        webSocketController.startWebSocket()
        for (id in observed) NotificationCenter.getInstance().addObserver(this, id)

        // a screen made again (a language chosen) keeps the fragment that the system restored
        homeFragment = supportFragmentManager.findFragmentById(R.id.frame_container) as? Home ?: Home()
        // This runs only on a first creation. The redirect extra picks the first screen, e.g.
        // "documents" opens MyDocuments, while no extra or any other value opens Home. On
        // re-creation the fragment the system restored stays.
        if (savedInstanceState == null) openFragment(when (intent.getStringExtra(Keys.redirect)) {
            "profile" -> MyAccount()
            "outstation" -> OutStationFragment()
            "documents" -> MyDocuments()
            "vehicleList" -> VehicleListFragment()
            else -> homeFragment
        })
        iv_menu.setOnClickListener { drawer_layout.openDrawer(GravityCompat.START) }
        // Home reuses one instance, while every other entry builds a new fragment on each tap;
        // openFragment also closes the drawer.
        tv_home.setOnClickListener { openFragment(homeFragment) }
        tv_my_account.setOnClickListener { openFragment(MyAccount()) }
        tv_outstation.setOnClickListener { openFragment(OutStationFragment()) }
        tv_trip_history.setOnClickListener { openFragment(TripHistory()) }
        tv_rating_and_feedback.setOnClickListener { openFragment(RatingAndFeedback()) }
        tv_about_us.setOnClickListener { openFragment(AboutUs()) }
        tv_contact_us.setOnClickListener { openFragment(ContactUs()) }
        tv_my_earnings.setOnClickListener { openFragment(MyEarnings()) }
        tv_driver_payout.setOnClickListener { openFragment(DriverPayout()) }
        tv_driver_info.setOnClickListener { openFragment(DriverInfo()) }
        tv_driving_requests.setOnClickListener { openFragment(DrivingRequests()) }
        tv_my_documents.setOnClickListener { openFragment(MyDocuments()) }
        tv_vehicle_list.setOnClickListener { openFragment(VehicleListFragment()) }
        // The drawer closes before the confirmation dialog appears; logging out happens only after
        // Yes.
        tv_logout.setOnClickListener { drawer_layout.closeDrawers(); showLogoutAlert() }
        // This is a click listener, not a checked-change one, so showStatus setting isChecked
        // sends no request. By the time it runs, isChecked already holds the new state.
        sw_status.setOnClickListener { changeDriverStatus(sw_status.isChecked) }
    }

    override fun onDestroy() {
        // Without this, the singleton NotificationCenter would keep this activity in its lists and
        // keep calling it after it is gone.
        for (id in observed) NotificationCenter.getInstance().removeObserver(this, id)
        super.onDestroy()
    }

    // results started from a fragment with the activity arrive here: the fragment shown, when it is not Home, gets them too
    private fun shownFragment() = supportFragmentManager.findFragmentById(R.id.frame_container)?.takeIf { it !is Home }

    private fun openFragment(fragment: android.support.v4.app.Fragment) {
        drawer_layout.closeDrawers()
        // replace leaves one fragment in frame_container. With no back stack entry, Back does not
        // return to the previous screen.
        supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit()
    }

    /**
     * Only the switch and the label change here; nothing is sent.
     */
    private fun showStatus(online: Boolean) {
        sw_status.isChecked = online
        tv_status.text = getString(if (online) R.string.online else R.string.offline)
    }

    /** Tells the server the driver is online or offline; location updates follow the status. */
    fun changeDriverStatus(online: Boolean) {
        // With no network, the switch, which the click already flipped, is set back to the state
        // it had, and nothing is sent.
        if (!Utils.isNetworkAvailable(this)) {
            showStatus(!online)
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            return
        }
        // Hidden again in both callbacks.
        dialogLoader.showProgressDialog()
        val body = JsonObject()
        body.addProperty(Keys.isOnline, if (online) 1 else 0)
        // getRetroAuthInstance ignores its argument; the token travels in this call's
        // Authorization header.
        RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                .changeDriverStatus(HaHaCarsApplication.getString(this, Keys.token), body)
                .enqueue(object : Callback<OnlineOfflineRESP> {
                    override fun onResponse(call: Call<OnlineOfflineRESP>, response: Response<OnlineOfflineRESP>) {
                        dialogLoader.hideProgressDialog()
                        val resp = response.body()
                        // Success needs a body with status true and non-null data. The driver is
                        // then replaced and saved, so the next onCreate shows the new status.
                        if (resp != null && resp.status == true && resp.data != null) {
                            driver = resp.data.driverData
                            HaHaCarsApplication.setString(this@MainActivity, Keys.driver, Gson().toJson(driver))
                            // The switch follows the server's isOnline, not the value that was
                            // requested.
                            showStatus(driver.isOnline == 1)
                            // the location goes on while Home is shown (it starts it again when it comes back)
                            if (driver.isOnline == 1) (ChangeDriverStatusHomeFragmentRef(this@MainActivity).get() as Home).takeIf { it.isAdded }?.getLocation()
                            else (ChangeDriverStatusHomeFragmentRef2(this@MainActivity).get() as Home).stopLocationUpdates()
                            // Shows the server's message in the custom popup.
                            showAlertDialog(resp.msg)
                        } else {
                            // On refusal the switch goes back. The message is the body's msg, else
                            // the error body's msg, else blank.
                            showStatus(!online)
                            showErrorAlert(resp?.msg ?: errorMessage(response))
                        }
                    }

                    // A network failure only resets the switch; no message is shown.
                    override fun onFailure(call: Call<OnlineOfflineRESP>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                        showStatus(!online)
                        t.printStackTrace()
                    }
                })
    }

    /**
     * Reads the error body, parses it as JSON and takes its Keys.msg field; no error body or no
     * such field gives "".
     */
    private fun errorMessage(response: Response<*>): String =
            response.errorBody()?.string()?.let { JSONObject(it).optString(Keys.msg) } ?: ""

    /**
     * All handling runs through Utils.runOnUIThread. For DRIVER_RATING, the JSON object's
     * Keys.rating is shown with two decimals, e.g. 4.5 becomes 4.50 and 3.456 becomes 3.46.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        Utils.runOnUIThread {
            when (id) {
                NotificationCenter.DRIVER_RATING -> (DidReceivedNotificationTvRatingRef(this).get() as TextView).text =
                        DecimalFormat("#0.00").format((args[0] as JSONObject).getDouble(Keys.rating))
                NotificationCenter.BLOCK_DRIVER -> Utils.checkDriverBlockApi(this)
                // A ping is answered at once over the socket with an event whose Keys.en is
                // Keys.PONG.
                NotificationCenter.PING -> emitSocketEvent(JSONObject().put(Keys.en, Keys.PONG))
                // Trip events are passed on unchanged, with all their arguments, to the Home
                // fragment.
                NotificationCenter.TRIP_REQUEST, NotificationCenter.TRIP_AVAILABLE ->
                    (DidReceivedNotificationHomeFragmentRef(this).get() as Home).didReceivedNotification(id, *args)
                NotificationCenter.OTP_STATUS, NotificationCenter.TRIP_ENDED ->
                    (DidReceivedNotificationHomeFragmentRef2(this).get() as Home).didReceivedNotification(id, *args)
                NotificationCenter.TRIP_CANCELLED ->
                    (DidReceivedNotificationHomeFragmentRef4(this).get() as Home).didReceivedNotification(id, *args)
            }
        }
    }

    /**
     * Sends a JSON message through the WebSocketController; the PING reply goes out this way.
     */
    fun emitSocketEvent(message: JSONObject) {
        (EmitSocketEventWebSocketRef(this).get() as WebSocketController).emitMessage(message)
    }

    /** Logs out at the server, closes the socket and goes back to the first screen. */
    fun logoutUser() {
        // The progress dialog stays up until the server answers or the call fails.
        dialogLoader.showProgressDialog()
        RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                .logOut(HaHaCarsApplication.getString(this, Keys.token))
                .enqueue(object : Callback<JsonObject> {
                    // Any answer, even an error status, disconnects the socket if one exists and
                    // calls Utils.logout; only a failed call keeps the driver signed in.
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        dialogLoader.hideProgressDialog()
                        (LogoutUserWebSocketRef(this@MainActivity).get() as WebSocketController).socket?.disconnect()
                        Utils.logout(this@MainActivity)
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                        // The failure's message is shown, or an empty dialog when it has none.
                        showErrorAlert(t.message ?: "")
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Home gets every result first; shownFragment skips Home, so Home is not told twice.
        super.onActivityResult(requestCode, resultCode, data)
        (OnActivityResultHomeFragmentRef(this).get() as Home).onActivityResult(requestCode, resultCode, data)
        shownFragment()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        (OnRequestPermissionsResultHomeFragmentRef(this).get() as Home).onRequestPermissionsResult(requestCode, permissions, grantResults)
        shownFragment()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This applies only to the GPS settings request code. Any refused permission opens the
        // settings prompt, while an empty result, as when the request is cancelled, shows nothing.
        if (requestCode == Keys.REQUEST_CHECK_SETTINGS_GPS && grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            buildAlertMessageNoPermission()
        }
    }

    /** The location permission was refused: the app's settings are where it can be given. */
    private fun buildAlertMessageNoPermission() {
        // Settings opens this app's details page, built from the package name.
        AlertDialog.Builder(this)
                .setMessage(R.string.location_permission_message)
                .setPositiveButton(R.string.settings) { _, _ ->
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
                }
                .setNegativeButton(R.string.cancel, NoPermissionDismissListener)
                .show()
    }

    /**
     * A title-less dialog with the custom message layout; the OK button and the whole view each
     * get a listener built with the dialog.
     */
    private fun showAlertDialog(message: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = layoutInflater.inflate(R.layout.item_alert_message_popup, null)
        dialog.setContentView(view)
        view.findViewById<TextView>(R.id.tv_error_message).text = message
        view.findViewById<Button>(R.id.btn_ok).setOnClickListener(ShowAlertDialogClickListener(dialog))
        view.setOnClickListener(ShowAlertDialogClickListener2(dialog))
        dialog.show()
    }

    private fun showErrorAlert(message: String) {
        // A plain AlertDialog with one OK button, used for server and network errors.
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, ShowErrorAlertListener).show()
    }

    /**
     * A title-less two-button dialog with its icon hidden; Yes dismisses it before logoutUser
     * starts the call.
     */
    private fun showLogoutAlert() {
        val dialog = AppCompatDialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = layoutInflater.inflate(R.layout.item_alert_two_buttons, null)
        dialog.setContentView(view)
        view.findViewById<TextView>(R.id.tv_error_message).text = getString(R.string.logout_message)
        view.findViewById<View>(R.id.iv_icon).visibility = View.GONE
        view.findViewById<Button>(R.id.btn_no).setOnClickListener(ShowLogoutAlertClickListener(dialog))
        view.findViewById<Button>(R.id.btn_yes).setOnClickListener { dialog.dismiss(); logoutUser() }
        dialog.show()
    }
}
