/*
 * Signs a driver in and sends them to the right next screen. The login button first checks the two
 * fields, then fetches a Firebase instance ID token and calls login(). On success, login() saves
 * the session token and driver profile through HaHaCarsApplication, which reconnectSocket() and
 * getOnGoingTrip() read back later. Each path leaves through goToHome(). The MainActivity path
 * goes there only after the ongoing-trip request has finished and its result is stored.
 */
package com.caldedex.driver.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.NotificationCenter
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.extra.WebSocketController
import com.caldedex.driver.model.apimodels.LoginPOST
import com.caldedex.driver.model.apimodels.RegisterRESP
import com.caldedex.driver.model.apimodels.TripAvailableRESP

import java.text.DecimalFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Login : AppCompatActivity()  {
    /**
     * Created in onCreate; getOnGoingTrip still checks isInitialized before hiding it from an
     * async callback.
     */
    lateinit var dialogLoader: DialogLoader
    /**
     * True while the password shows as plain text; starts false, so the field opens masked.
     */
    var showPw: Boolean = false
    val TAG = "Login"
    lateinit var webSocketController: WebSocketController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val locale: Locale
        // Uses the stored "language" code, or English when none is saved, and writes it into the
        // resources configuration so later string lookups on this resources object use that
        // locale.
        if (!TextUtils.isEmpty(HaHaCarsApplication.getString(this, "language")))
            locale = Locale(HaHaCarsApplication.getString(this, "language"))
        else
            locale = Locale("en")
        val res = resources
        val conf = res.configuration
        conf.locale = locale
        val metrics = res.displayMetrics
        res.updateConfiguration(conf, metrics)
        dialogLoader = DialogLoader(this)
        val regText = findViewById<TextView>(R.id.tx_register)
        regText.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        initClickListeners()
        textChangeListeners()
        // Kept so login() can read the live socket's id when no "socketId" has been stored yet.
        webSocketController = WebSocketController.getInstance(this)
        ivHideShowPW.setOnClickListener {
            val pass = et_password.text.toString()
            // A blank or all-space password leaves the toggle and icon unchanged.
            if (pass.trim().isNotEmpty()) {
                if (showPw) {
                    showPw = false
                    ivHideShowPW.setImageDrawable(resources.getDrawable(R.drawable.hide_password))
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    // Swapping the transformation method resets the cursor, so it is moved back to
                    // the end. The trimmed length is used, so with trailing spaces the cursor
                    // lands before them.
                    et_password.setSelection(et_password.text.toString().trim().length)
                } else {
                    showPw = true
                    ivHideShowPW.setImageDrawable(resources.getDrawable(R.drawable.view_password))
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    et_password.setSelection(et_password.text.toString().trim().length)
                }

            }
        }
    }

    fun initClickListeners() {
        iv_back.setOnClickListener { finish() }

        tx_forgot_pwd.setOnClickListener {
            val intent = Intent(this, ForgotPassword::class.java)
            startActivity(intent)
        }

        btn_login.setOnClickListener {
            if (validations()) {
                val instanceId = FirebaseInstanceId.getInstance()
                // The token arrives asynchronously. If the task fails, it is only logged, login()
                // is never called and the user sees no message.
                instanceId.instanceId.addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.e("", "getInstanceId failed", task.exception)
                        return@OnCompleteListener
                    }
                    val result = task.result
                    val refreshToken = result?.token
                    Log.e("Token", refreshToken)
                    // A null token becomes the text "null" here, and that is what is sent as
                    // deviceId.
                    login(refreshToken.toString())
                })
            }
        }
        tx_register.setOnClickListener {
            val intent = Intent(this, Register::class.java)
            startActivity(intent)
        }
    }

    fun textChangeListeners() {
        // Typing in a field clears its error, which validations() relies on: it never clears
        // errors itself, so an error from an earlier tap stays until that field is edited.
        et_email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_email.error = null
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        et_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_password.error = null
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    internal fun validations(): Boolean {
        if (TextUtils.isEmpty(et_email.text.toString())){
            et_email.error = resources.getString(R.string.enter_email_phone_number)
        }else if (!TextUtils.isEmpty(et_email.text.toString())){
            // Input made of digits is treated as a phone number and must be exactly 10 characters
            // after trimming. For example, "9876543210" passes and "12345" gets an error. The
            // pattern also accepts a sign and decimals, so "-12.5" reaches the length check and
            // fails it.
            if (et_email.text.toString().trim().matches("-?\\d+(\\.\\d+)?".toRegex())){
                if (et_email.text.toString().trim().length < 10 || et_email.text.toString().trim().length > 10){
                    et_email.error = resources.getString(R.string.enter_valid_phone_number)
                }
            }else if (!et_email.text.toString().trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+".toRegex())){
                et_email.error = resources.getString(R.string.enter_valid_phone_number)
            }

        }
        // The password is judged after trimming, so "abc 1234 " counts as 8 characters and passes.
        if (TextUtils.isEmpty(et_password.text.toString().trim())){
            et_password.error = resources.getString(R.string.enter_password)
        }else if (et_password.text.toString().trim().length < 8){
            et_password.error = resources.getString(R.string.enter_minimum_8_password_error)
        }
        // The result comes from the error fields rather than from local flags, so any error still
        // showing blocks login.
        return TextUtils.isEmpty(et_email.error) && TextUtils.isEmpty(et_password.error)
    }

    internal fun login(token: String) {
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()
                val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val loginPOST = LoginPOST()
                // The stored socket id is preferred. Without one, the live socket's id is used
                // when a socket exists, with "" if that id is null. With no socket, the empty
                // stored value is sent.
                var socketId = HaHaCarsApplication.getString(this, "socketId")
                if (TextUtils.isEmpty(socketId))
                    if (webSocketController.socket != null)
                        socketId = webSocketController.socket.id() ?: ""
                Log.e("Login","Socket Id : "+socketId)
                loginPOST.user = et_email.text.toString()
                loginPOST.password = et_password.text.toString()
                loginPOST.socketId = socketId
                loginPOST.deviceId = token
                // Marks the device platform in the request together with the Firebase token from
                // the login button.
                loginPOST.deviceType = "ADR"
                apiService.login(loginPOST).enqueue(object : Callback<RegisterRESP> {
                    override fun onResponse(call: Call<RegisterRESP>, response: Response<RegisterRESP>) {
                        dialogLoader.hideProgressDialog()
                        // A 2xx response with a body can still be refused: isStatus false shows
                        // the server's msg instead.
                        if (response.body() != null){
                            if (response.body()!!.isStatus){
                                // The token must be saved first, because reconnectSocket() and
                                // getOnGoingTrip() both read "token" back from storage rather than
                                // taking it as a parameter.
                                HaHaCarsApplication.setString(this@Login, "token", response.body()!!.token)
                                HaHaCarsApplication.setString(this@Login, "driver", Gson().toJson(response.body()!!.driverData))
                                HaHaCarsApplication.setString(this@Login, "driverType", response.body()!!.driverData.driverType)
                                reconnectSocket(socketId)
                                HaHaCarsApplication.setInt(this@Login, Keys.carPoolStatus, response.body()!!.driverData.carPoolStatus)
                                HaHaCarsApplication.setInt(this@Login, Keys.adminCarpoolStatus, response.body()!!.driverData.adminCarpoolStatus)
                                HaHaCarsApplication.setInt(this@Login, "priderId", response.body()!!.driverData.priderId)
                                // The rating is stored as text with two decimals; for example, 4.5
                                // becomes "4.50" and 3.456 becomes "3.46".
                                HaHaCarsApplication.setString(this@Login, "driverRating", DecimalFormat("#0.00").format(response.body()!!.driverData.driverRating).toString())
                                // An empty picture leaves any value saved earlier in place.
                                if (!TextUtils.isEmpty(response.body()!!.driverData.profilePicture))
                                    HaHaCarsApplication.setString(this@Login, "profilePicture", response.body()!!.driverData.profilePicture)
                                val intent = Intent()
                                // Routing order: with no driver type, the driver picks one in
                                // SelectOption. With a type but no documents, they go to
                                // DocumentUpload. Only a driver with documents uploaded is marked
                                // logged in and reaches MainActivity, after the ongoing-trip
                                // lookup.
                                if (TextUtils.isEmpty(response.body()!!.driverData.driverType)){
                                    intent.setClass(this@Login, SelectOption::class.java)
                                    intent.putExtra("from", "login")
                                    intent.putExtra("mobileNumber", response.body()!!.driverData.mobileNumber)
                                    HaHaCarsApplication.setBoolean(this@Login, "isLoggedIn", false)
                                    goToHome(intent)
                                }else{
                                    if (!response.body()!!.driverData.isDocumentUploaded){
                                        intent.setClass(this@Login, DocumentUpload::class.java)
                                        intent.putExtra("driverType", response.body()!!.driverData.driverType)
                                        HaHaCarsApplication.setBoolean(this@Login, "isLoggedIn", false)
                                        goToHome(intent)
                                    }else{
                                        intent.setClass(this@Login, MainActivity::class.java)
                                        HaHaCarsApplication.setBoolean(this@Login, "isLoggedIn", true)
                                        getOnGoingTrip(intent)
                                    }
                                }
                            }else{
                                Utils.showAlert(this@Login, response.body()!!.msg, true)
                            }
                        }else{
                            // This callback runs after login() has returned, so its try/catch does
                            // not cover a non-JSON error body or a missing "msg": a try of its own does.
                            try {
                                // An error body is expected to be a JSON array whose first object
                                // carries "msg".
                                val responseError = response.errorBody()!!.string()
                                val error = JSONArray(responseError).getJSONObject(0)
                                Utils.showAlert(
                                    this@Login,
                                    error.getString("msg"), true
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    // A network failure only hides the loader; no message is shown and the user
                    // stays on this screen.
                    override fun onFailure(call: Call<RegisterRESP>, t: Throwable) {
                        t.printStackTrace()
                        dialogLoader.hideProgressDialog()
                    }
                })
            }else{
                // With no connection, nothing is sent and only a toast appears.
                Toast.makeText(this@Login, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Hides the keyboard whenever this screen loses focus, including the moment the next activity
     * starts; any failure doing so is only logged.
     */
    override fun onPause() {
        super.onPause()
        try {
            Utils.hideSoftKeyboard(this)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Called only for fully set-up drivers. It keeps the loader showing while it looks up a trip
     * already in progress, stores what it finds, and only then opens the given intent.
     */
    private fun getOnGoingTrip(intent: Intent){
        dialogLoader.showProgressDialog()
        val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
        val token = HaHaCarsApplication.getString(this, "token")
        apiService.getOnGoingTrip(token).enqueue(object :Callback<TripAvailableRESP>{
            override fun onResponse(call: Call<TripAvailableRESP>, response: Response<TripAvailableRESP>) {
                Log.e(TAG, "onResponse: ")
                if(::dialogLoader.isInitialized)
                    dialogLoader.hideProgressDialog()
                // goToHome() below runs after every response, whatever its code or body. When the
                // body is null or the code is not 200, the trip keys are left as they were.
                if (response.body() != null && response.code() == 200) {
                    if (response.body()!!.data != null) {
                        // The whole response body is saved as JSON under "onGoingTrip" for later
                        // screens.
                        HaHaCarsApplication.setString(this@Login,"onGoingTrip",Gson().toJson(response.body()))
                        if (response.body()!!.data != null) {
                            // Only the first trip counts; a missing or empty list gives status 0.
                            // For example, a list whose first trip has status 4 stores
                            // "trip_start".
                            val status = if (response.body()!!.data.trips != null) {
                                if (response.body()!!.data.trips.size > 0)
                                response.body()!!.data.trips[0].status
                            else 0
                        }else 0
                        // Only statuses 0 to 5 are written; any other value leaves
                        // "onGoingTripStatus" unchanged.
                        when (status) {
                            0 -> HaHaCarsApplication.setString(this@Login,"onGoingTripStatus","non")
                            1 -> HaHaCarsApplication.setString(this@Login,"onGoingTripStatus","driver accepted")
                            2 -> HaHaCarsApplication.setString(this@Login,"onGoingTripStatus","driver_cancle")
                            3 -> HaHaCarsApplication.setString(this@Login,"onGoingTripStatus","rider_cancle")
                            4 -> HaHaCarsApplication.setString(this@Login,"onGoingTripStatus","trip_start")
                            5 -> HaHaCarsApplication.setString(this@Login,"onGoingTripStatus","trip_finish")
                        }
                    } else {
                        HaHaCarsApplication.setString(this@Login,"onGoingTripStatus","non")
                        HaHaCarsApplication.setString(this@Login,"onGoingTrip","")
                    }
                } else {
                    HaHaCarsApplication.setString(this@Login,"onGoingTripStatus","non")
                    HaHaCarsApplication.setString(this@Login,"onGoingTrip","")
                }
            }
            goToHome(intent)
            }

            // On failure the trip keys are reset to "non" and an empty trip, and navigation still
            // goes ahead.
            override fun onFailure(call: Call<TripAvailableRESP>, t: Throwable) {
                if(::dialogLoader.isInitialized)
                    dialogLoader.hideProgressDialog()
                Log.e(TAG, "onFailure: ")
                HaHaCarsApplication.setString(applicationContext,"onGoingTripStatus","non")
                HaHaCarsApplication.setString(this@Login,"onGoingTrip","")
                goToHome(intent)
                t.printStackTrace()
            }
        })
    }

    // Starts the target in a new task, clearing the back stack
    fun goToHome(intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * Sends the socket id to the server with the stored token, using its own Retrofit client with
     * a fixed base URL rather than RetrofitExtra. Its result does not delay navigation; it only
     * refreshes the rating.
     */
    private fun reconnectSocket(socketId: String){
        Log.e(TAG,"reconnectSocket: Socket Id : $socketId")
        val builder = Retrofit.Builder().baseUrl("https://api.ridesample.example:4002/api/v1/")
            .addConverterFactory(GsonConverterFactory.create())
        val retrofit = builder.build()
        val apiService = retrofit.create(RetrofitService::class.java)
        val token = HaHaCarsApplication.getString(this, "token")
        val `object` = JsonObject()
        `object`.addProperty("socketId",socketId)
        apiService.socketReconnect(token,`object`).enqueue(object : Callback<JsonObject>{
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                Log.e(TAG,"onResponse: "+" Socket"+Gson().toJson(response.body()))
                if (response.body() != null) {
                    try {
                        // The Gson body is turned into text and reparsed with org.json so that a
                        // missing or null "data" field can be checked before mapping it.
                        val mainObject = JSONObject(response.body()!!.toString())
                        if (mainObject.has("data") && !mainObject.isNull("data")) {
                            val respData = Gson().fromJson<RegisterRESP>(
                                mainObject.optString("data"),
                                RegisterRESP::class.java
                            )
                            // Overwrites the rating that login() just stored, using the same
                            // two-decimal format.
                            HaHaCarsApplication.setString(
                                this@Login,
                                "driverRating",
                                DecimalFormat("#0.00").format(respData.driverData.driverRating)
                            )
                            // The object is built from text with an unquoted key, which org.json
                            // parses leniently. A rating of 4.5 gives {"rating":4.5}, which is
                            // posted to DRIVER_RATING listeners.
                            val ratingJson =
                                JSONObject("{rating:" + respData.driverData.driverRating + "}")
                            NotificationCenter.getInstance().postNotificationName(
                                NotificationCenter.DRIVER_RATING,
                                ratingJson
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.e(TAG,"onFailure: "+" Socket")
                t.printStackTrace()
            }
        })
    }
}
