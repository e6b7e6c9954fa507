/*
 * Implements a password-reset screen: it takes a phone number, checks it locally, posts it to a
 * reset endpoint and, on success, opens VerifyNumber with the entered number and a "from" marker.
 * onCreate creates the shared DialogLoader, wires the text watcher and click listeners, then
 * raises the keyboard on the input field. Validation state lives in the field's error property:
 * validations writes it and reads it back as its result, and the text watcher clears it on every
 * edit. Each network path shows the loader before its request and hides it in every response,
 * failure or exception branch.
 */
package com.caldedex.driver.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.google.gson.JsonObject
import com.caldedex.driver.R
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.GenerateOtpPOST
import com.caldedex.driver.model.apimodels.GenerateOtpRESP
import java.math.BigInteger
import kotlinx.android.synthetic.main.activity_forgot_password.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPassword : AppCompatActivity() {

    /**
     * Assigned in onCreate; both request methods use it, so they must not run before onCreate or
     * they throw UninitializedPropertyAccessException.
     */
    lateinit var dialogLoader: DialogLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        // Created before the listeners are wired, so a click can never reach a request method
        // while the loader is unassigned.
        dialogLoader = DialogLoader(this)
        textChangeListeners()
        initClickListeners()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
                InputMethodManager.SHOW_FORCED, 0)
        // Gives the field focus so the keyboard forced open just above types into it.
        et_email.requestFocus()
    }

    override fun onPause() {
        super.onPause()
        // Any exception from hiding the keyboard is swallowed, so onPause always finishes.
        try {
            Utils.hideSoftKeyboard(this)
        }catch (e:Exception){
        }
    }

    fun initClickListeners() {
        iv_back.setOnClickListener {
            finish()
        }

        // Only input that passes validations reaches forgotPassword, which relies on the text
        // parsing as a BigInteger.
        btn_reset_pwd.setOnClickListener {
            if (validations()) {
                forgotPassword()
            }
        }
    }

    fun textChangeListeners(){
        et_email.addTextChangedListener(object :TextWatcher
        {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Clearing the error on each edit matters because validations returns false while
                // any error is set, so a stale error would block a corrected number.
                et_email.error = null
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })
    }

    /**
     * Checks run in order and the first failure sets the error: empty, then any space ("98765
     * 43210" fails here), then Patterns.PHONE, then exactly ten digits (an 11-digit "12345678901"
     * cannot pass the last check). "9876543210" passes every check, leaves the error null and
     * returns true.
     */
    fun validations(): Boolean {

        if (TextUtils.isEmpty(et_email.text.toString())) {
            // The empty case sets the error and falls through to the final return, which then
            // yields false.
            et_email.error = getString(R.string.please_enter_phone)
        } else if (!TextUtils.isEmpty(et_email.text.toString()) && et_email.text.toString().contains(" ")) {
            et_email.error = getString(R.string.enter_valid_phone_number)
            return TextUtils.isEmpty(et_email.error)
        } else if (!TextUtils.isEmpty(et_email.text.toString()) && !Patterns.PHONE.matcher(et_email.text.toString()).matches()) {
            et_email.error = getString(R.string.enter_valid_phone_number)
            return TextUtils.isEmpty(et_email.error)
        } else if (!TextUtils.isEmpty(et_email.text.toString())&&!et_email.text.toString().trim().matches("\\d{10}".toRegex())) {
            et_email.error = getString(R.string.enter_valid_phone_number)
            return TextUtils.isEmpty(et_email.error)
        }
        // True only when no branch set an error and no earlier error remains.
        return TextUtils.isEmpty(et_email.error)
    }

    /*Forgot password api calling*/
    private fun forgotPassword(){
        try {
            // When the network is unavailable, only a toast appears and the loader is never shown.
            if (Utils.isNetworkAvailable(this)) {

                dialogLoader.showProgressDialog()
                val retrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)

                val postData = JsonObject()
                // The text is sent as a JSON number, so leading zeros vanish: "0123456789" goes
                // out as 123456789. A parse failure throws NumberFormatException, which the outer
                // catch handles.
                postData.addProperty("mobileNumber",BigInteger(et_email.text.toString()))

                val forgotPasswordCall = retrofitService.forgotPassword(postData)
                forgotPasswordCall.enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Log.e("Forgot Password", "onResponse")
                        // Hidden first, so every response code clears the loader.
                        dialogLoader.hideProgressDialog()
                        if (response.code() == 200){
                            // A 200 response with a null body leaves the user on this screen with
                            // no message.
                            if(response.body()!=null){
                                val intent = Intent(this@ForgotPassword, VerifyNumber::class.java)
                                // Passes the entered text, not the numeric form sent to the
                                // server.
                                intent.putExtra(Keys.phone, et_email.text.toString())
                                intent.putExtra("from", "forgotPassword")
                                startActivity(intent)
                            }
                        }else{
                            if(response.errorBody()!=null) {
                                if (response.errorBody() != null) {
                                    try {
                                        // The error body is read once and must be JSON with a
                                        // "msg" key; otherwise the exception is printed and no
                                        // alert appears.
                                        val jsonObj = JSONObject(response.errorBody()!!.string())
                                        val errMsg = jsonObj.getString("msg")
                                        Utils.showAlert(this@ForgotPassword, errMsg, true)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        // A transport failure only logs and hides the loader; no message is shown.
                        t.printStackTrace()
                        dialogLoader.hideProgressDialog()

                    }
                })
            } else {
                Toast.makeText(this@ForgotPassword, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Covers exceptions thrown before enqueue returns, such as the BigInteger parse.
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }

    /**
     * Does the same request flow with a typed GenerateOtpPOST body and GenerateOtpRESP response,
     * and opens VerifyNumber on any 200 response without checking the body.
     */
    private fun generateOtp(){
        try {

            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()

                val retrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)

                val postData = GenerateOtpPOST()
                postData.mobileNumber = BigInteger(et_email.text.toString())

                val generateOtpCall = retrofitService.generateOtp(postData)

                generateOtpCall.enqueue(object : Callback<GenerateOtpRESP> {
                    override fun onResponse(call: Call<GenerateOtpRESP>, response: Response<GenerateOtpRESP>) {
                        dialogLoader.hideProgressDialog()

                        if (response.code() == 200) {

                            val intent = Intent(this@ForgotPassword, VerifyNumber::class.java)
                            intent.putExtra(Keys.phone, et_email.text.toString())
                            intent.putExtra("from", "forgotPassword")
                            startActivity(intent)
                        } else {

                            // Expects the error body as JSON carrying a "msg" string, which is
                            // shown in an alert.
                            val jsonObj = JSONObject(response.errorBody()!!.string())
                            val errMsg = jsonObj.getString("msg")

                            Utils.showAlert(this@ForgotPassword, errMsg, true)
                        }
                    }

                    override fun onFailure(call: Call<GenerateOtpRESP>, t: Throwable) {
                        // Hides the loader on transport failure, and the stack trace is the only
                        // other output.
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                    }
                })
            } else {
                Toast.makeText(this@ForgotPassword, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }

}
