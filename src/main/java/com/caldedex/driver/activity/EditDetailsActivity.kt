/*
 * Lets a signed-in driver change email, mobile number or password, and lets a driver who forgot a
 * password set a new one, all on one screen whose mode comes from the launching intent's Keys.from
 * extra. onCreate reads the extras, shows only that mode's input groups, and wires the button to a
 * matching validator followed by one Retrofit call. Validators set field errors and then read them
 * back, relying on the text watchers to clear errors as the user types. Email and mobile changes
 * hand off to VerifyNumber once the server accepts; a password change closes the screen; the
 * forgot-password path logs in with the new password, stores the session and then offers a way to
 * MainActivity. The activity also observes BLOCK_DRIVER from onCreate to onDestroy and calls
 * Utils.checkDriverBlockApi on resume and on that notification.
 */
package com.caldedex.driver.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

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

import kotlinx.android.synthetic.main.activity_edit_details.*
import kotlinx.android.synthetic.main.item_alert_message_popup.view.*

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself as a NotificationCenter delegate in onCreate and unregisters in onDestroy, so
 * it receives BLOCK_DRIVER notifications only while it exists.
 */
class EditDetailsActivity : AppCompatActivity(), NotificationCenter.NotificationCenterDelegate {

    lateinit var dialogLoader: DialogLoader
    /**
     * Sent as "driverId" in the change-password and OTP requests and passed on to VerifyNumber;
     * stays 0 when the intent has no such int, since Bundle.getInt returns 0 for a missing key.
     */
    var driverId = 0
    /**
     * Selects the screen mode; onCreate and the button handler both compare it, ignoring case,
     * against "email", "password", "mobile" and "forgotPassword".
     */
    lateinit var isFrom: String
    /**
     * Each of these three flags records whether the matching password field is currently shown as
     * plain text; each flag is flipped only by its own eye icon.
     */
    var showConfirmPw = false
    var showNewPw = false
    var showOldPw = false
    /**
     * Stays empty unless the launching intent supplies a non-null Keys.otp string.
     */
    var otp = ""

    /**
     * Filled only from the intent, never from et_mobile_number; forgotPassword sends it as
     * "mobileNumber" and login uses it as the user name, so the forgot-password flow needs this
     * extra to log in.
     */
    var mobileNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_details)
        dialogLoader = DialogLoader(this)

        if (intent != null) {
            if (intent.extras != null) {
                driverId = intent.extras.getInt("driverId")
                isFrom = intent.extras.getString(Keys.from)

                // Both optional extras are null-checked so that a missing key leaves the
                // empty-string default in place rather than storing null.
                if (intent.extras.getString(Keys.otp) != null) {
                    otp = intent.extras.getString(Keys.otp)
                }
                if (intent.extras.getString(Keys.mobileNumber) != null) {
                    mobileNumber = intent.extras.getString(Keys.mobileNumber)
                }


            }
        }
        // Watchers go on before any button press, because every validator decides pass or fail by
        // reading back the field errors that these watchers clear.
        textListeners()

        // Only one branch can match, and each shows its own section and hides the rest; a value
        // that matches none leaves the layout exactly as inflated. Matching ignores case, so
        // "Mobile" selects the mobile layout.
        if (!TextUtils.isEmpty(isFrom)) {
            if (isFrom.equals("email", true)) {
                tv_title.text = resources.getString(R.string.change_email)
                btn_change.text = resources.getString(R.string.change_email)
                ll_change_password.visibility = View.GONE
                ll_mobile_no.visibility = View.GONE
                ll_email.visibility = View.VISIBLE
            } else if (isFrom.equals("password", true)) {
                tv_title.text = resources.getString(R.string.change_password)
                btn_change.text = resources.getString(R.string.change_password)
                ll_change_password.visibility = View.VISIBLE
                ll_mobile_no.visibility = View.GONE
                ll_email.visibility = View.GONE
                // The old-password row and its separator show only in "password" mode, the one
                // mode whose validator and request read et_old_password.
                ll_old_password.visibility = View.VISIBLE
                view_old_pw.visibility = View.VISIBLE
            } else if (isFrom.equals("mobile", true)) {
                tv_title.text = resources.getString(R.string.change_mobile_number)
                btn_change.text = resources.getString(R.string.change_mobile_number)
                ll_change_password.visibility = View.GONE
                ll_mobile_no.visibility = View.VISIBLE
                ll_email.visibility = View.GONE
            } else if (isFrom.equals("forgotPassword", true)) {
                tv_title.text = resources.getString(R.string.change_password)
                btn_change.text = resources.getString(R.string.change_password)
                ll_change_password.visibility = View.VISIBLE
                ll_old_password.visibility = View.GONE
                ll_mobile_no.visibility = View.GONE
                ll_email.visibility = View.GONE
                view_old_pw.visibility = View.GONE
            }
        }

        iv_back.setOnClickListener {
            finish()
        }

        // Each eye icon works the same way: with non-blank text it swaps between hidden and plain
        // display, updates the icon and its flag, and moves the cursor to the trimmed text length.
        // With blank text a tap does nothing at all.
        ivOldPW.setOnClickListener {
            if (et_old_password.text.toString().trim().length > 0) {
                if (showOldPw) {
                    showOldPw = false
                    ivOldPW.setImageDrawable(resources.getDrawable(R.drawable.hide_password))
                    et_old_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    // Re-sets the cursor after the swap, using the trimmed length; for text
                    // "abc12345" that puts it at 8, the end of the field.
                    et_old_password.setSelection(et_old_password.text.toString().trim().length)
                } else {
                    showOldPw = true
                    ivOldPW.setImageDrawable(resources.getDrawable(R.drawable.view_password))
                    et_old_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    et_old_password.setSelection(et_old_password.text.toString().trim().length)
                }
            }
        }
        ivNewPW.setOnClickListener {
            if (et_new_password.text.toString().trim().length > 0) {
                if (showNewPw) {
                    showNewPw = false
                    ivNewPW.setImageDrawable(resources.getDrawable(R.drawable.hide_password))
                    et_new_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    et_new_password.setSelection(et_new_password.text.toString().trim().length)
                } else {
                    showNewPw = true
                    ivNewPW.setImageDrawable(resources.getDrawable(R.drawable.view_password))
                    et_new_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    et_new_password.setSelection(et_new_password.text.toString().trim().length)
                }
            }
        }
        ivConfirmPW.setOnClickListener {
            if (et_confirm_password.text.toString().trim().length > 0) {
                if (showConfirmPw) {
                    showConfirmPw = false
                    ivConfirmPW.setImageDrawable(resources.getDrawable(R.drawable.hide_password))
                    et_confirm_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    et_confirm_password.setSelection(et_confirm_password.text.toString().trim().length)
                } else {
                    showConfirmPw = true
                    ivConfirmPW.setImageDrawable(resources.getDrawable(R.drawable.view_password))
                    et_confirm_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    et_confirm_password.setSelection(et_confirm_password.text.toString().trim().length)
                }
            }
        }

        // Mirrors the mode chain in onCreate; each validator runs first and, if it returns false,
        // only the field errors appear and no request is sent.
        btn_change.setOnClickListener {
            if (!TextUtils.isEmpty(isFrom)) {
                if (isFrom.equals("email", true)) {
                    if (emailValidation()) {
                        generateEmailOtp()
                    }
                } else if (isFrom.equals("mobile", true)) {
                    if (mobileValidation()) {
                        generateMobileOtp()
                    }
                } else if (isFrom.equals("password", true)) {
                    if (passwordValidation()) {
                        changePassword()
                    }
                } else if (isFrom.equals("forgotPassword", true)) {
                    if (forgotPasswordValidation()) {
                        forgotPassword()
                    }
                }
            }
        }
        // Paired with removeObserver in onDestroy; without that removal the center would keep a
        // reference to the destroyed activity.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.BLOCK_DRIVER)

    }


    /**
     * Every watcher clears its field's error on any edit. Because the validators return true only
     * when the errors are empty, an error left from an earlier press would otherwise block the
     * next press even after the user fixes the field.
     */
    fun textListeners() {

        et_email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_email.error = null
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        et_mobile_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_mobile_number.error = null

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        et_old_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_old_password.error = null
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        et_new_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_new_password.error = null
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        et_confirm_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_confirm_password.error = null
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * The empty check uses untrimmed text while the regex runs on trimmed text, so input of only
     * spaces skips the "enter email" error and gets "enter valid email" instead.
     */
    fun emailValidation(): Boolean {
        if (TextUtils.isEmpty(et_email.text.toString())) {
            et_email.error = resources.getString(R.string.enter_email)
        } else {
            val email = et_email.text.toString().trim()
            val emailRegex = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+"
            if (!email.matches(emailRegex.toRegex())) {
                et_email.error = resources.getString(R.string.enter_valid_email)
            }
        }
        return TextUtils.isEmpty(et_email.error)
    }

    /**
     * Passes only when the trimmed text is exactly 10 characters: "9876543210" passes, while
     * "98765" and "98765432101" both get the valid-number error. The length is the only check
     * applied here.
     */
    fun mobileValidation(): Boolean {
        if (TextUtils.isEmpty(et_mobile_number.text.toString().trim())) {
            et_mobile_number.error = resources.getString(R.string.enter_mobile_number)
        } else {
            if (et_mobile_number.text.toString().trim().length >= 10) {
                if (et_mobile_number.text.toString().trim().length > 10) {
                    et_mobile_number.error =
                            resources.getString(R.string.enter_valid_mobile_number)
                }
            } else {
                et_mobile_number.error =
                        resources.getString(R.string.enter_valid_mobile_number)
            }
        }
        return TextUtils.isEmpty(et_mobile_number.error)
    }

    /**
     * All three fields are checked on each call, so every missing value shows its error at once
     * instead of one per press.
     */
    fun passwordValidation(): Boolean {
        if (TextUtils.isEmpty(et_old_password.text.toString().trim())) {
            et_old_password.error = resources.getString(R.string.enter_old_password)
        }
        if (TextUtils.isEmpty(et_new_password.text.toString().trim())) {
            et_new_password.error = resources.getString(R.string.enter_new_password)
        }
        if (TextUtils.isEmpty(et_confirm_password.text.toString().trim())) {
            et_confirm_password.error = getString(R.string.enter_confirm_password)
        }

        // Tests untrimmed text but measures trimmed length: "abc12345" passes with 8, "  abc123  "
        // fails with 6, and eight spaces first get "enter new password" and then have it replaced
        // by the minimum-length error.
        if (!TextUtils.isEmpty(et_new_password.text.toString())) {
            if (et_new_password.text.toString().trim().length < 8) {
                et_new_password.error = resources.getString(R.string.minimun_password_error)
            }
        }
        // Runs only when both fields are non-empty, so a mismatch error replaces an earlier "enter
        // confirm password" error only in that case. The comparison keeps case, so "Secret12"
        // and "secret12" differ.
        if (!TextUtils.isEmpty(et_new_password.text.toString()) && !TextUtils.isEmpty(et_confirm_password.text.toString())) {
            if (!et_new_password.text.toString()
                    .equals(et_confirm_password.text.toString())
            ) {
                et_confirm_password.error = resources.getString(R.string.password_moismatch_error)
            }
        }

        // Also fails on any error still set from an earlier call, since errors here are cleared
        // only by the text watchers.
        return if (TextUtils.isEmpty(et_old_password.error) && TextUtils.isEmpty(et_new_password.error) && TextUtils.isEmpty(
                et_confirm_password.error
            )
        ) {
            true
        } else false
    }

    /**
     * Same rules as passwordValidation without the old-password field, including the 8-character
     * trimmed minimum and the case-sensitive match of the untrimmed texts.
     */
    fun forgotPasswordValidation(): Boolean {
        if (TextUtils.isEmpty(et_new_password.text.toString().trim())) {
            et_new_password.error = resources.getString(R.string.enter_new_password)
        }
        if (TextUtils.isEmpty(et_confirm_password.text.toString().trim())) {
            et_confirm_password.error = resources.getString(R.string.enter_confirm_password)
        }

        if (!TextUtils.isEmpty(et_new_password.text.toString())) {
            if (et_new_password.text.toString().trim().length < 8) {
                et_new_password.error = resources.getString(R.string.minimun_password_error)
            }
        }
        if (!TextUtils.isEmpty(et_new_password.text.toString()) && !TextUtils.isEmpty(et_confirm_password.text.toString())) {
            if (!et_new_password.text.toString()
                    .equals(et_confirm_password.text.toString())
            ) {
                et_confirm_password.error = resources.getString(R.string.password_moismatch_error)
            }
        }

        return if (TextUtils.isEmpty(et_new_password.error) && TextUtils.isEmpty(et_confirm_password.error)) {
            true
        } else false
    }

    /**
     * Sends the intent's mobileNumber with the untrimmed new and confirm passwords. A 200 response
     * whose body holds "msg" goes on to login with that message; a 200 without "msg" only hides
     * the loader. Error bodies here are read as one JSON object, while the other calls in this
     * class read an array and take its first element.
     */
    fun forgotPassword() {
        try {
            if (Utils.isNetworkAvailable(this)) {
                // The loader is shown before enqueue and each callback path hides it; onFailure
                // only logs, so a network failure shows the user no message.
                dialogLoader.showProgressDialog()

                val service = RetrofitExtra.getRetroAuthInstance("")!!.create(
                    RetrofitService::class.java
                )
                val params = JsonObject()
                params.addProperty("mobileNumber", mobileNumber)
                params.addProperty(Keys.password, et_new_password.text.toString())
                params.addProperty("confirmPassword", et_confirm_password.text.toString())
                service.forgotPassword(params)
                    .enqueue(object : Callback<JsonObject> {
                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                            t.printStackTrace()
                            dialogLoader.hideProgressDialog()
                        }

                        override fun onResponse(
                            call: Call<JsonObject>,
                            response: Response<JsonObject>
                        ) {
                            Log.e("Forgot Password", "onResponse")
                            dialogLoader.hideProgressDialog()
                            if (response.code() == 200) {
                                if (response.body() != null) {
                                    val jsonObject =
                                        JSONObject(response.body().toString())
                                    if (jsonObject.has("msg")) {
                                        val msg = jsonObject.getString("msg")
                                        login(msg)
                                    }
                                }
                            } else {
                                if (response.errorBody() != null) {
                                    try {
                                        val errorBody = response.errorBody()!!.string()

                                        val msg = JSONObject(errorBody)
                                        Utils.showAlert(this@EditDetailsActivity, msg.getString("msg"), true)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                            }
                        }
                    })
            } else {
                // With no network the request is never built and only a toast appears; the outer
                // try catches errors thrown while the call is being set up, not those inside the
                // later callbacks.
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the stored "token" with old, new and confirm passwords and driverId. A 200 with a body
     * closes this screen; any other code shows the "msg" of the first entry in an error array
     * through Utils.showAlert.
     */
    fun changePassword() {
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()

                val service = RetrofitExtra.getRetroAuthInstance("")!!.create(
                    RetrofitService::class.java
                )
                val token = HaHaCarsApplication.getString(this, "token")
                val params = JsonObject()
                params.addProperty("oldPassword", et_old_password.text.toString())
                params.addProperty("newPassword", et_new_password.text.toString())
                params.addProperty("confirmPassword", et_confirm_password.text.toString())
                params.addProperty("driverId", driverId)
                service.changePassword(token, params)
                    .enqueue(object : Callback<JsonObject> {
                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                            t.printStackTrace()
                            dialogLoader.hideProgressDialog()
                        }

                        override fun onResponse(
                            call: Call<JsonObject>,
                            response: Response<JsonObject>
                        ) {
                            Log.e("Change Password", "onResponse")
                            dialogLoader.hideProgressDialog()
                            if (response.code() == 200) {
                                if (response.body() != null) {
                                    finish()
                                }
                            } else {
                                if (response.errorBody() != null) {
                                    try {
                                        val errorBody = response.errorBody()!!.string()
                                        // A body that is not a JSON array, or whose first entry
                                        // lacks "msg", throws here and is only printed, so no
                                        // alert appears.
                                        val jArray = JSONArray(errorBody)
                                        val msg = jArray.getJSONObject(0)
                                        Utils.showAlert(this@EditDetailsActivity, msg.getString("msg"), true)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                            }
                        }
                    })
            } else {
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the untrimmed field text, so " 9876543210" passes the trimmed length check and is sent
     * with its space. On a 200 with a body it opens VerifyNumber with the number, driverId and
     * mode, and this activity stays on the back stack.
     */
    fun generateMobileOtp() {
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()

                val service = RetrofitExtra.getRetroAuthInstance("")!!.create(
                    RetrofitService::class.java
                )
                val token = HaHaCarsApplication.getString(this, "token")
                val params = JsonObject()
                params.addProperty(Keys.mobileNumber, et_mobile_number.text.toString())
                params.addProperty("driverId", driverId)
                service.generateMobileOtp(token, params)
                    .enqueue(object : Callback<JsonObject> {
                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                            t.printStackTrace()
                            dialogLoader.hideProgressDialog()
                        }

                        override fun onResponse(
                            call: Call<JsonObject>,
                            response: Response<JsonObject>
                        ) {
                            Log.e("Change Mobile no", "onResponse")
                            dialogLoader.hideProgressDialog()
                            if (response.code() == 200) {
                                if (response.body() != null) {
                                    val intent =
                                        Intent(this@EditDetailsActivity, VerifyNumber::class.java)
                                    // The number travels under Keys.phone, while generateEmailOtp
                                    // uses an "email" extra; Keys.from carries the mode on both
                                    // paths.
                                    intent.putExtra(Keys.phone, et_mobile_number.text.toString())
                                    intent.putExtra("driverId", driverId)
                                    intent.putExtra(Keys.from, isFrom)
                                    startActivity(intent)
                                }
                            } else {
                                if (response.errorBody() != null) {
                                    try {
                                        val errorBody = response.errorBody()!!.string()
                                        val jArray = JSONArray(errorBody)
                                        val msg = jArray.getJSONObject(0)
                                        Utils.showAlert(this@EditDetailsActivity, msg.getString("msg"), true)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                            }
                        }
                    })
            } else {
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same request and response shape as generateMobileOtp, but it posts the email and opens
     * VerifyNumber with the email extra instead of a phone number.
     */
    fun generateEmailOtp() {
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()

                val service = RetrofitExtra.getRetroAuthInstance("")!!.create(
                    RetrofitService::class.java
                )
                val token = HaHaCarsApplication.getString(this, "token")
                val params = JsonObject()
                params.addProperty("email", et_email.text.toString())
                params.addProperty("driverId", driverId)
                service.generateEmailOtp(token, params)
                    .enqueue(object : Callback<JsonObject> {
                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                            t.printStackTrace()
                            dialogLoader.hideProgressDialog()
                        }

                        override fun onResponse(
                            call: Call<JsonObject>,
                            response: Response<JsonObject>
                        ) {
                            Log.e("Change Email", "onResponse")
                            dialogLoader.hideProgressDialog()
                            if (response.code() == 200) {
                                if (response.body() != null) {
                                    val intent =
                                        Intent(this@EditDetailsActivity, VerifyNumber::class.java)
                                    intent.putExtra("email", et_email.text.toString())
                                    intent.putExtra(Keys.from, isFrom)
                                    intent.putExtra("driverId", driverId)

                                    startActivity(intent)
                                }
                            } else {
                                if (response.errorBody() != null) {
                                    try {
                                        val errorBody = response.errorBody()!!.string()
                                        val jArray = JSONArray(errorBody)
                                        val msg = jArray.getJSONObject(0)
                                        Utils.showAlert(this@EditDetailsActivity, msg.getString("msg"), true)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                            }
                        }
                    })
            } else {
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Success dialog shown only from login's success path: it is not cancelable and uses the
     * success icon, and OK opens MainActivity with from "login". NEW_TASK with CLEAR_TASK clears
     * the existing task before MainActivity starts, then this activity finishes and the dialog
     * closes. The context is cast to Activity for its inflater, so only an Activity may be passed.
     */
    fun showAlert(context: Context, message: String) {
        val alertDialog = AppCompatDialog(context)
        val inflater = (context as Activity).layoutInflater
        val convertView = inflater.inflate(R.layout.item_alert_message_popup, null)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(convertView)
        alertDialog.setCancelable(false)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val tvErrorMessage = convertView.findViewById<TextView>(R.id.tv_error_message)
        tvErrorMessage.text = message
        convertView.iv_icon.setImageDrawable(context.resources.getDrawable(R.drawable.success))

        val ok = convertView.findViewById<Button>(R.id.btn_ok)
        ok.setOnClickListener {
            val intent = Intent(this@EditDetailsActivity, MainActivity::class.java)
            intent.putExtra(Keys.from, "login")
            // The two flags together start MainActivity as the root of a fresh task, so Back from
            // there does not return to this screen or the ones under it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
            alertDialog.dismiss()
        }

        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // Full width and content height, centered, with the custom animation style applied before
        // show.
        alertDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.window!!.setGravity(Gravity.CENTER)
        alertDialog.window!!.decorView.left = 20
        alertDialog.window!!.decorView.right = 20
        alertDialog.window!!.attributes.windowAnimations = R.style.AlertDialogAnimation
        alertDialog.show()
    }

    /**
     * Logs in with the intent's mobileNumber and the new password just set. On a 200 with a body
     * it saves the session and then shows the success dialog carrying the message from
     * forgotPassword; other codes show the first "msg" of an error array through Utils.showAlert.
     */
    fun login(message: String) {
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()
                val service = RetrofitExtra.getRetroAuthInstance("")!!.create(
                    RetrofitService::class.java
                )
                val loginPOST = LoginPOST()
                val webSocketController = WebSocketController.getInstance(this)
                // Uses the stored "socketId" first; only when that is empty does it read the live
                // socket's id, falling back to "" if that id is null. If the socket itself is
                // null, the stored value is kept.
                var socketId = HaHaCarsApplication.getString(this, "socketId")
                if (TextUtils.isEmpty(socketId)) {
                    if (webSocketController.socket != null) {
                        socketId = webSocketController.socket!!.id() ?: ""
                    }
                }
                Log.e("Login", "Socket Id : $socketId")
                loginPOST.user = mobileNumber
                loginPOST.password = et_new_password.text.toString()

                loginPOST.socketId = socketId
                service.login(loginPOST)
                    .enqueue(object : Callback<RegisterRESP?> {
                        override fun onFailure(call: Call<RegisterRESP?>, t: Throwable) {
                            t.printStackTrace()
                            dialogLoader.hideProgressDialog()
                        }

                        override fun onResponse(
                            call: Call<RegisterRESP?>,
                            response: Response<RegisterRESP?>
                        ) {
                            dialogLoader.hideProgressDialog()
                            if (response.code() == 200) {
                                if (response.body() != null) {
                                    // The login flag, token, driver JSON, "priderId" and
                                    // "driverType" are all saved before the dialog appears, so
                                    // they are already stored by the time OK starts MainActivity.
                                    HaHaCarsApplication.setBoolean(
                                        this@EditDetailsActivity,
                                        "isLoggedIn",
                                        true
                                    )
                                    HaHaCarsApplication.setString(
                                        this@EditDetailsActivity,
                                        "token",
                                        response.body()!!.token
                                    )
                                    HaHaCarsApplication.setString(
                                        this@EditDetailsActivity,
                                        "driver",
                                        Gson().toJson(response.body()!!.driverData)
                                    )
                                    HaHaCarsApplication.setInt(
                                        this@EditDetailsActivity,
                                        "priderId",
                                        response.body()!!.driverData.priderId
                                    )
                                    HaHaCarsApplication.setString(
                                        this@EditDetailsActivity,
                                        "driverType",
                                        response.body()!!.driverData.driverType
                                    )
                                    showAlert(this@EditDetailsActivity, message)
                                }

                            } else {
                                try {
                                    // The error body is forced with !! inside the try, so a
                                    // missing body or a non-array body is caught and printed, and
                                    // no alert appears.
                                    val errorBody = response.errorBody()!!.string()
                                    val jArray = JSONArray(errorBody)
                                    val msg = jArray.getJSONObject(0)
                                    Utils.showAlert(this@EditDetailsActivity,msg.getString("msg"),true)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
            } else {
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                    .show()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Hides the keyboard when the screen loses focus; when no view has focus, the token of a new,
     * detached View is used instead.
     */
    override fun onPause() {
        super.onPause()
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val windowToken =
            (currentFocus ?: View(this)).windowToken
        inputManager.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen from VerifyNumber or from the
        // background repeats the block check.
        Utils.checkDriverBlockApi(this)

    }


     /**
      * Undoes the addObserver from onCreate, so notifications stop reaching this instance once it
      * is destroyed.
      */
     override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.BLOCK_DRIVER)
    }

    /**
     * Only BLOCK_DRIVER is registered in onCreate, yet the id is still checked before acting.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        if (id == NotificationCenter.BLOCK_DRIVER) {
            // Runs the same check that onResume does, so a block notification that arrives while
            // this screen is open acts at once instead of waiting for the next resume.
            Utils.checkDriverBlockApi(this)

        }
    }
}
