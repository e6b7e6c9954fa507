/*
 * Entry screen that applies the saved language, clears the stored mobile number, checks with the
 * server whether this build is current, and sends the user to login or to a registration step.
 * onCreate inflates the layout, then sets the locale and starts the asynchronous version check in
 * getAppDetails, whose callback may show an update alert. The "from" intent extra decides whether
 * the login button is clicked automatically at the end of onCreate. The stored "screen" preference
 * picks which registration activity the register button opens.
 */
package com.caldedex.driver.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.AppDetailsRESP

import java.io.IOException
import java.util.Locale

import kotlinx.android.synthetic.main.activity_login_or_sign_up.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginOrSignUp : AppCompatActivity() {

    /**
     * Holds the launching intent's "from" extra; a value of "login", in any case, opens Login once
     * and is then reset to empty.
     */
    var from: String =""
    /**
     * Set to the server's forceUpdate flag only when the installed version name differs from the
     * server's.
     */
    private var isForceUpdateApp: Boolean = false
    private var TAG = "LoginOrSignUp"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_or_sign_up)

        // apply the saved app language, falling back to English
        var locale: Locale?
        if (!TextUtils.isEmpty(HaHaCarsApplication.getString(this, "language"))) {
            // The stored value is used directly as the language code, so "fr" becomes
            // Locale("fr").
            locale = Locale(HaHaCarsApplication.getString(this, "language")!!)
        } else {
            locale = Locale("en")
        }
        val config = resources.configuration
        config.locale = locale
        // Updates the configuration after setContentView, so the layout already inflated above
        // keeps the strings it resolved.
        resources.updateConfiguration(config, resources.displayMetrics)
        // Runs on every creation of this screen, so any mobile number kept from an earlier visit
        // is cleared.
        HaHaCarsApplication.setString(this, "mobileNumber", "")
        //call on update app details
        getAppDetails()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // currentFocus can be null when nothing has focus yet, so a new detached View supplies the
        // window token instead.
        imm.hideSoftInputFromWindow((currentFocus ?: View(this)).getWindowToken(), 0)
        if (intent != null) {
            if (intent.extras != null) {
                if (intent.extras.getString("from") != null) {
                    from = intent.extras.getString("from")
                }
            }
        }

        btn_login.setOnClickListener {
            val i = Intent(this@LoginOrSignUp, Login::class.java)
            startActivity(i)
        }

        btn_register.setOnClickListener {
            var i: Intent
            // Routing: "SelectOption" (case-insensitive) opens SelectOption tagged with
            // from=loginsignup, "DocumentUpload" opens DocumentUpload, and an empty or any other
            // value opens BecomeDriver.
            if (!TextUtils.isEmpty(HaHaCarsApplication.getString(this, "screen"))) {
                if (HaHaCarsApplication.getString(this, "screen").equals("SelectOption", true)) {
                    i = Intent(this@LoginOrSignUp, SelectOption::class.java)
                    i = i.putExtra("from", "loginsignup")

                } else if (HaHaCarsApplication.getString(this, "screen").equals("DocumentUpload", true)) {
                    i = Intent(this@LoginOrSignUp, DocumentUpload::class.java)
                }else{
                    i = Intent(this@LoginOrSignUp, BecomeDriver::class.java)
                }
            } else {
                i = Intent(this@LoginOrSignUp, BecomeDriver::class.java)
            }
            startActivity(i)
        }
        // performClick runs the login listener right away, so Login is started before onCreate
        // returns.
        if(!TextUtils.isEmpty(from) && from.equals("login",true)){
            btn_login.performClick()
            from=""
        }
    }

    //update app details
    private fun getAppDetails() {
        if (Utils.isNetworkAvailable(this@LoginOrSignUp)) {
            val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
            val jsonAppDetails = JsonObject()
            jsonAppDetails.addProperty("appName", "driver")
            jsonAppDetails.addProperty("appType", "adr")
            // The token stays empty unless the isLoggedIn flag is set, so logged-out users send an
            // empty token.
            var token = ""
            if (HaHaCarsApplication.getBoolean(this@LoginOrSignUp, "isLoggedIn")) {
                token = HaHaCarsApplication.getString(this@LoginOrSignUp, "token")
            }
            // Retrofit runs the request in the background and delivers these callbacks on the main
            // thread, so the alert can be shown directly.
            apiService.getUpdateAppDetails(token, jsonAppDetails).enqueue(object : Callback<AppDetailsRESP> {
                override fun onResponse(call: Call<AppDetailsRESP>, response: Response<AppDetailsRESP>) {
                    // Gson writes a missing body as "null", so this log line also appears for
                    // error responses.
                    Log.e(TAG, "onResponse: " + Gson().toJson(response.body()).toString())
                    if (response.body() != null) {
                        if (response.body()!!.status) {
                            if (response.body()!!.data!=null) {
                                val data=response.body()!!.data
                                if (data.appVersionData!=null) {
                                    //condition for update
                                    val version: String = packageManager.getPackageInfo(packageName, 0).versionName
                                    // This is a case-insensitive equality check, not an ordering.
                                    // Installed "1.2" against server "1.3" shows the alert, and so
                                    // would installed "1.4".
                                    if (!version.equals(response.body()!!.data!!.appVersionData!!.appVersion, true)){
                                        isForceUpdateApp=response.body()!!.data!!.appVersionData!!.forceUpdate
                                        Utils.showForceUpdateAlert(this@LoginOrSignUp, response.body()!!.msg,response.body()!!.data!!.appVersionData!!.forceUpdate)
                                    }
                                }
                            }
                        }
                    } else if (response.errorBody() != null) {
                        // Parsing errors in the error body are only printed, and no message is
                        // shown to the user.
                        try {
                            val errorBodyString = response.errorBody()!!.string()
                            val errorObject = JSONObject(errorBodyString)
                            if (errorObject.has("msg") && !errorObject.isNull("msg")) {
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

                override fun onFailure(call: Call<AppDetailsRESP>, t: Throwable) {
                    // Network failures are only logged, and the user can keep using the screen.
                    Log.e(TAG, "onFailure: ")
                }
            })
        } else {
            // Without a connection no request is made, so no update alert can appear on this
            // visit.
            Toast.makeText(this@LoginOrSignUp, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
    }
}
