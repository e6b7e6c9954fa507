/*
 * Lists the vehicles a driver can pick, loading them from the server each time the screen resumes
 * and keeping only verified vehicles with no driver. It also removes or assigns a driver through
 * two POST-style calls. Each call follows the same path: check the network, show the shared
 * loader, send the stored token, then hide the loader in the callback and show any server message.
 * After a successful removal the list is fetched again, and after a successful assignment a
 * confirmation dialog closes the screen. The driver block check runs on every resume and again
 * whenever a BLOCK_DRIVER notification arrives.
 */
package com.caldedex.driver.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.adapter.VehicleListAdapter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.NotificationCenter
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.VehicleRESP
import kotlinx.android.synthetic.main.activity_vehicles_list.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the adapter's remove-driver callback and as a NotificationCenter observer for
 * BLOCK_DRIVER, which is added in onCreate and removed in onDestroy.
 */
class VehiclesList : AppCompatActivity(),VehicleListAdapter.RemoveDriverInterface, NotificationCenter.NotificationCenterDelegate {

    /**
     * Created in onCreate and shared by all three requests, so none of them may run before
     * onCreate. Each request shows it before sending and closes it in its callbacks.
     */
    lateinit var dialogLoader: DialogLoader
    /**
     * Read from the launching intent and handed to every adapter built in getVehicleList. Both
     * stay 0 when the intent has no extras, and Bundle.getInt also gives 0 for a missing key.
     */
    var driverId = 0
    var id = 0
    /**
     * The adapter passes (driverId, vehicleId, position), but removeDriver takes (driverId,
     * position, vehicleId), so the order changes here by design.
     */
    override fun removeDriverOfVehicle(driverId: Int, vehicleId: Int, position: Int) {
        removeDriver(driverId,position,vehicleId)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicles_list)
        dialogLoader = DialogLoader(this)
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        // Both values must be set here before onResume first runs, because the first list load
        // passes them to the adapter.
        if (intent.extras != null) {
            driverId = intent.extras!!.getInt("driverId")
            id = intent.extras!!.getInt("id")

        }

        // Registration here is matched by removal in onDestroy, so notifications reach the
        // activity only while it exists.
        NotificationCenter.getInstance().addObserver(this,NotificationCenter.BLOCK_DRIVER)
    }

    /**
     * Fetches the token-authorised vehicle list, filters it, and either fills the RecyclerView or
     * shows the empty-state text. Network and parsing failures never reach the caller; they are
     * only printed or logged.
     */
    private fun getVehicleList() {
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()
                val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                var apiKey = HaHaCarsApplication.getString(this,"token")
                val call = apiService.getDriverVehicleList(apiKey)
                call.enqueue(object : Callback<VehicleRESP> {

                    override fun onFailure(call: Call<VehicleRESP>, t: Throwable) {
                        Log.e("", "onFailure")
                        dialogLoader.hideProgressDialog()
                    }

                    override fun onResponse(call: Call<VehicleRESP>, response: Response<VehicleRESP?>) {
                        Log.e("", "onResponse")
                        dialogLoader.hideProgressDialog()
                        // A response counts as successful only with a non-null body whose status
                        // flag is true. Anything else goes to the error branch below.
                        if (response.body() != null && response.body()!!.status) {
                            if (response.body()!!.data != null && response.body()!!.data.vehicles!=null) {
                                tv_no_vehicle.visibility = View.GONE
                                rvVehicleList.visibility = View.VISIBLE

                                // Only verified vehicles without an assigned driver are listed
                                var vehicleList:MutableList<VehicleRESP.Vehicle> = ArrayList()
                                for (vehicle in response.body()!!.data.vehicles){
                                    // The match ignores case and needs the exact text "1", so "0"
                                    // or any other value drops the vehicle. For example, 3
                                    // vehicles of which 2 are verified and 1 of those has a driver
                                    // leaves a list of 1.
                                    if(vehicle.isVerified.equals("1",true) && vehicle.driver==null)
                                    {
                                        vehicleList.add(vehicle)
                                    }
                                }

                                // With an empty filtered list, the empty-state text replaces the
                                // RecyclerView even though the server reported success.
                                if(vehicleList.size>0)
                                {
                                    // Each successful load builds a new adapter and layout
                                    // manager, so a reload after a removal replaces the whole list
                                    // instead of updating rows.
                                    val vehicleListAdapter = VehicleListAdapter(this@VehiclesList, vehicleList,driverId,id,this@VehiclesList)
                                    rvVehicleList.layoutManager = LinearLayoutManager(this@VehiclesList, LinearLayoutManager.VERTICAL, false)
                                    rvVehicleList.adapter = vehicleListAdapter
                                }
                                else
                                {
                                    tv_no_vehicle.visibility = View.VISIBLE
                                    rvVehicleList.visibility = View.GONE
                                }

                            }
                            else
                            {
                                // The body was successful but held no data or no vehicles, so the
                                // server's msg is shown along with the empty state.
                                Utils.showAlert(this@VehiclesList, response.body()!!.msg, true)
                                tv_no_vehicle.visibility = View.VISIBLE
                                rvVehicleList.visibility = View.GONE
                            }

                        } else {
                            // For a 2xx response whose status is false, Retrofit gives no error
                            // body, so only the empty state appears. Error bodies are read for the
                            // "message" key, and parse failures are only printed.
                            tv_no_vehicle.visibility = View.VISIBLE
                            rvVehicleList.visibility = View.GONE
                            if (response.errorBody() != null) {
                                try {
                                    val jsonObject = JSONObject(response.errorBody()!!.string())
                                    Utils.showAlert(this@VehiclesList, jsonObject.getString("message"), true)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }

                })
            } else {
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The list reloads on every return to the foreground, so changes made on other screens appear
     * here.
     */
    override fun onResume() {
        super.onResume()
        getVehicleList()
        Utils.checkDriverBlockApi(this)

    }

    /**
     * Sends assignId, vehicleId and requestId with the token. It counts as successful only with
     * HTTP 200, a non-null body and status true, and only then does the confirmation dialog
     * appear.
     */
    fun assignDriver(assignId: Int, vehicleId: Int, requestId: Int,position: Int) {
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()
                val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                var apiKey = HaHaCarsApplication.getString(this,"token")
                val jsonObject = JsonObject()
                jsonObject.addProperty(Keys.assignId,assignId)
                jsonObject.addProperty(Keys.vehicleId,vehicleId)
                jsonObject.addProperty(Keys.requestId,requestId)
                val call = apiService.assignDriver(apiKey,jsonObject)
                call.enqueue(object : Callback<JsonObject> {

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.e("", "onFailure")
                        dialogLoader.hideProgressDialog()
                    }

                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject?>) {
                        Log.e("", "onResponse")
                        if (response.body() != null && response.code()==200) {
                            // The Gson body is turned back into text and parsed as org.json so
                            // that status and msg can be read by name.
                            val jsonObject = JSONObject(response.body().toString())
                            if (jsonObject.getBoolean("status")) {
                                // On success the loader closes and a confirmation is shown; its OK
                                // button closes this screen.
                                dialogLoader.hideProgressDialog()
                                showSingleAlert(jsonObject.getString("msg"))
                            } else {
                                // When status is false the loader closes and no message is shown.
                                dialogLoader.hideProgressDialog()
                            }
                        } else {
                            dialogLoader.hideProgressDialog()
                            try{
                                if (response.errorBody() != null) {
                                    val jsonObject = JSONObject(response.errorBody()!!.string())
                                    // This endpoint's error body is read for "msg", while the list
                                    // endpoint uses "message".
                                    Utils.showAlert(this@VehiclesList, jsonObject.getString("msg"), true)
                                }
                            }catch (e:Exception){}

                        }
                    }
                })
            } else {
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the server to detach a driver. vehicleId goes in only when it is positive, so 0 sends
     * the driver id alone. For example, 7 and 0 give {"driverId":7}, while 7 and 12 add the
     * vehicle id too.
     */
    private fun removeDriver(driverId: Int, position: Int, vehicleId: Int) {
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()
                val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                var apiKey = HaHaCarsApplication.getString(this,"token")
                val jsonObject = JsonObject()
                jsonObject.addProperty("driverId",driverId)
                if(vehicleId>0)
                {
                    jsonObject.addProperty(Keys.vehicleId,vehicleId)
                }

                val call = apiService.removeDriver(apiKey,jsonObject)
                call.enqueue(object : Callback<JsonObject> {

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.e("", "onFailure")
                        dialogLoader.hideProgressDialog()
                    }

                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject?>) {
                        Log.e("", "onResponse")
                        if (response.body() != null && response.code()==200) {
                            val jsonObject = JSONObject(response.body().toString())
                            if (jsonObject.getBoolean("status")) {
                                // The loader is not hidden on this path. getVehicleList shows it
                                // again and hides it in its own callbacks.
                                Utils.showAlert(this@VehiclesList, jsonObject.getString("msg"), false)
                                getVehicleList()
                            } else {
                                // When status is false the loader closes without any message.
                                dialogLoader.hideProgressDialog()
                            }
                        } else {
                            dialogLoader.hideProgressDialog()
                            try{
                                if (response.errorBody() != null) {
                                    val jsonObject = JSONObject(response.errorBody()!!.string())
                                    Utils.showAlert(this@VehiclesList, jsonObject.getString("msg"), true)
                                }
                            }catch (e:Exception){}

                        }
                    }
                })
            } else {
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a success dialog with the given text. Its OK button is the only way to leave it, and
     * pressing OK also finishes the activity.
     */
    fun showSingleAlert(message: String) {
        val alertDialog = AppCompatDialog(this)
        val view = layoutInflater.inflate(R.layout.item_alert_message_popup, null)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(view)
        // With the dialog non-cancelable, back presses and outside taps do nothing, so OK is the
        // only way to close it.
        alertDialog.setCancelable(false)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        view.findViewById<TextView>(R.id.tv_error_message).setText(message)
        view.findViewById<ImageView>(R.id.iv_icon).setImageDrawable(resources.getDrawable(R.drawable.success))
        var btn_ok = view.findViewById<Button>(R.id.btn_ok)
        btn_ok.text = getString(R.string.ok)
        btn_ok.textSize = 16f
        btn_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                alertDialog.dismiss()
                finish()
            }

        })
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window is set to full width and content height, centred, after the content view has
        // been set.
        alertDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        alertDialog.window!!.setGravity(Gravity.CENTER)
        alertDialog.window!!.decorView.setLeft(20)
        alertDialog.window!!.decorView.setRight(20)
        alertDialog.window!!.attributes.windowAnimations = R.style.AlertDialogAnimation

        alertDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.getInstance().removeObserver(this,NotificationCenter.BLOCK_DRIVER)
    }
    /**
     * Only BLOCK_DRIVER is handled and other ids are ignored. Here the block check repeats the one
     * done in onResume.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any) {
        if(id == NotificationCenter.BLOCK_DRIVER){
            Utils.checkDriverBlockApi(this@VehiclesList)
        }
    }
}
