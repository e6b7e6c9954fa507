/*
 * Checks a four-digit one-time code typed by the user and sends it to one of four server calls,
 * chosen by the "from" extra: new-driver verification, mobile change, email change or
 * forgot-password. onCreate reads phone, email, driverId and the flow from the launching intent,
 * then wires the code field and buttons. The otp field is rewritten on every text change and read
 * when submit is pressed. Each call is an asynchronous Retrofit request that, on success, opens
 * the next screen or shows the server's message, and otherwise shows the msg from the error body.
 */
package com.caldedex.driver.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.widget.EditText
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.GenerateOtpPOST
import com.caldedex.driver.model.apimodels.GenerateOtpRESP
import com.caldedex.driver.model.apimodels.LoginRESP
import com.caldedex.driver.model.apimodels.VerifyOtpRESP

import java.math.BigInteger

import kotlinx.android.synthetic.main.activity_verify_number.*

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerifyNumber : AppCompatActivity() {
    /**
     * Mobile number from the intent. generateOtp, redirectForgotPassword and verifyOtp parse it
     * with BigInteger, so an empty or non-numeric value throws inside their outer try, which hides
     * the loader and prints the trace.
     */
    var phone: String = ""
    var email = ""
    /**
     * Sent only in the change-mobile and change-email bodies; stays 0 when the extra is absent,
     * because Bundle.getInt defaults to 0.
     */
    var driverId: Int = 0
    /**
     * Flow selector compared case-insensitively against driver, mobile, email and forgotPassword;
     * it is assigned only in getDataFromIntent, and only when the intent carries extras.
     */
    lateinit var isFrom: String
    lateinit var dialogLoader: DialogLoader
    /**
     * Holds whatever otp_view currently contains, partial input included, so typing "12" leaves
     * "12" here until more digits arrive.
     */
    var otp = ""
    lateinit var otpStr: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_number)
        dialogLoader = DialogLoader(this)
        initTextListeners()
        getDataFromIntent()
        iv_back.setOnClickListener { finish() }
        tx_resend_otp.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // The completion listener and the TextWatcher below both write otp; the watcher runs on
        // every edit, so deletions after completion are also reflected.
        otp_view.setOtpCompletionListener { otp = it }
        otp_view.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                otp = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        btn_submit.setOnClickListener {
            // Only the length is checked here: "123" or "12345" both raise the please-enter-otp
            // alert, and no request is sent.
            if (TextUtils.isEmpty(otp) || otp.length != 4) {
                Utils.showAlert(this@VerifyNumber, getString(R.string.please_enter_otp), true)
            } else {
                // Dispatch by flow, ignoring case: driver goes to verifyOtp, mobile to
                // changeMobileNo, email to changeEmail and forgotPassword to
                // redirectForgotPassword(false); any other value does nothing on submit.
                if (!TextUtils.isEmpty(isFrom) && isFrom.equals("driver", true)) {
                    verifyOtp()
                } else if (isFrom.equals("mobile", true)) {
                    changeMobileNo()
                } else if (isFrom.equals("email", true)) {
                    changeEmail()
                } else if (isFrom.equals("forgotPassword", true)) {
                    redirectForgotPassword(false)
                }
            }
        }

        tx_resend_otp.setOnClickListener {
            // Resend in the forgot-password flow calls the same endpoint without an otp, while
            // every other flow asks the generate-otp endpoint for a new code.
            if (isFrom.equals("forgotPassword", true)) {
                redirectForgotPassword(true)
            } else {
                generateOtp()
            }
        }
    }

    // Moves focus between the single-digit OTP fields as digits are typed or removed
    fun initTextListeners() {

        et_otp1.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The trim drops every character at or below a space, so a lone space counts as
                // empty and focus does not advance; a real digit moves focus to the next field.
                if (!TextUtils.isEmpty("$s") && "$s".trim { it <= ' ' }.length == 1)
                    et_otp2.requestFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {}
        })

        et_otp2.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any text that is not exactly one visible character moves focus back. For
                // example, deleting the digit from this field empties s, so focus returns to
                // et_otp1.
                if (!TextUtils.isEmpty("$s") && "$s".trim { it <= ' ' }.length == 1)
                    et_otp3.requestFocus()
                else
                    et_otp1.requestFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {}
        })


        et_otp3.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty("$s") && "$s".trim { it <= ' ' }.length == 1)
                    et_otp4.requestFocus()
                else
                    et_otp2.requestFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {}
        })

        et_otp4.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The last field only moves focus back when it is emptied; typing its digit keeps
                // focus here, since there is no next field.
                if (TextUtils.isEmpty("$s")) {
                    et_otp3.requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

    }


    /**
     * Returns true and clears the given field when keyCode is the delete key; for any other key it
     * returns false and leaves the field untouched.
     */
    private fun isKeyDel(etDigit: EditText, keyCode: Int): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            etDigit.setText(null)
            return true
        }
        return false
    }

    private fun generateOtp() {
        try {

            // The connectivity check comes before showProgressDialog, so when offline only a toast
            // appears and no loader is left showing.
            if (!Utils.isNetworkAvailable(this@VerifyNumber)) {
                Toast.makeText(this@VerifyNumber, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                return
            }
            dialogLoader.showProgressDialog()

            val service = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
            val post = GenerateOtpPOST()
            // Built before the request is enqueued, so a parse failure on phone never reaches the
            // network and lands in the catch below.
            post.mobileNumber = BigInteger(phone)
            service.generateOtp(post).enqueue(object : Callback<GenerateOtpRESP> {
                override fun onFailure(call: Call<GenerateOtpRESP>, t: Throwable) {
                    dialogLoader.hideProgressDialog()
                    t.printStackTrace()
                }

                override fun onResponse(call: Call<GenerateOtpRESP>, response: Response<GenerateOtpRESP>) {
                    dialogLoader.hideProgressDialog()
                    // Any success message from the server is shown as a non-error alert. Other
                    // status codes show the msg field of a JSON object error body.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            if (!TextUtils.isEmpty(response.body()!!.msg)) {
                                Utils.showAlert(this@VerifyNumber, response.body()!!.msg, false)
                            }
                        }
                    } else {
                        try {
                            // The error body is read once as a string and parsed as a JSON object;
                            // a body that is not JSON, or has no msg key, throws inside this try
                            // and is only printed.
                            val err = response.errorBody()!!.string()
                            val errMsg = JSONObject(err)
                            Utils.showAlert(this@VerifyNumber, errMsg.getString("msg"), true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })


        } catch (e: Exception) {
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }

    /**
     * With isResend false, sends mobileNumber and otp and opens EditDetailsActivity on success;
     * with isResend true, sends only mobileNumber and shows the returned msg.
     */
    private fun redirectForgotPassword(isResend: Boolean) {
        try {

            if (!Utils.isNetworkAvailable(this@VerifyNumber)) {
                Toast.makeText(this@VerifyNumber, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                return
            }
            dialogLoader.showProgressDialog()


            val service = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
            val jPost = JsonObject().apply {
                addProperty("mobileNumber", BigInteger(phone))
                if (!isResend) {
                    // Sent as an Int, so leading zeros are dropped: a typed "0123" goes out as
                    // 123. The resend path skips this line and never reads otp.
                    addProperty("otp", otp.toInt())
                }
            }

            service.forgotPassword(jPost).enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    t.printStackTrace()
                    dialogLoader.hideProgressDialog()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("Forgot Password", "onResponse")
                    dialogLoader.hideProgressDialog()
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            if (!isResend) {
                                val intent = Intent(this@VerifyNumber, EditDetailsActivity::class.java)
                                intent.putExtra("from", "forgotPassword")
                                intent.putExtra("mobileNumber", phone)
                                // The next screen receives the phone and the code as the original
                                // strings, so the leading zeros dropped from the request body are
                                // kept here.
                                intent.putExtra("otp", otp)
                                startActivity(intent)
                            } else {
                                // The Gson JsonObject body is serialised with toString and
                                // reparsed with org.json only to read msg; no alert appears when
                                // msg is absent.
                                val jsonObj = JSONObject(response.body().toString())
                                if (jsonObj.has("msg")) {
                                    Utils.showAlert(this@VerifyNumber, jsonObj.getString("msg"), false)
                                }
                            }
                        }
                    } else if (response.errorBody() != null && response.errorBody() != null) {
                        try {
                            val err = response.errorBody()!!.string()
                            val errMsg = JSONObject(err)
                            Utils.showAlert(this@VerifyNumber, errMsg.getString("msg"), true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        } catch (e: Exception) {
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }

    /**
     * Success is decided by the body's status flag rather than the HTTP code. True opens Verify
     * with the phone, and false shows the body's msg as an error.
     */
    private fun verifyOtp() {
        try {

            if (!Utils.isNetworkAvailable(this@VerifyNumber)) {
                Toast.makeText(this@VerifyNumber, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                return
            }
            dialogLoader.showProgressDialog()

            val service = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
            val post = GenerateOtpPOST()
            post.mobileNumber = BigInteger(phone)
            post.otp = otp.toInt()

            service.verifyOtp(post).enqueue(object : Callback<VerifyOtpRESP> {
                override fun onFailure(call: Call<VerifyOtpRESP>, t: Throwable) {
                    dialogLoader.hideProgressDialog()
                    t.printStackTrace()
                }

                override fun onResponse(call: Call<VerifyOtpRESP>, response: Response<VerifyOtpRESP>) {
                    dialogLoader.hideProgressDialog()
                    if (response.body() != null) {
                        // This activity is not finished after Verify starts, so back navigation
                        // returns to this screen.
                        if (response.body()!!.status!!) {
                            val intent = Intent(this@VerifyNumber, Verify::class.java)
                            intent.putExtra(Keys.phone, phone)
                            startActivity(intent)
                        } else {
                            Utils.showAlert(this@VerifyNumber, "${response.body()!!.msg}", true)
                        }
                    } else if (response.errorBody() != null) {
                        try {
                            val err = response.errorBody()!!.string()
                            val errMsg = JSONObject(err)
                            // optString returns an empty string when msg is missing, whereas the
                            // other handlers use getString, which throws and is caught.
                            Utils.showAlert(this@VerifyNumber, errMsg.optString("msg"), true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        } catch (e: Exception) {
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }

    /**
     * When the intent has no extras, every field keeps its initial value; each missing key falls
     * back to an empty string or 0.
     */
    private fun getDataFromIntent() {
        if (intent != null && intent.extras != null) {
            val bundle = intent.extras
            driverId = bundle?.getInt("driverId") ?: 0
            phone = bundle?.getString(Keys.phone, "") ?: ""
            email = bundle?.getString("email", "") ?: ""
            isFrom = bundle?.getString("from", "") ?: ""
        }
    }

    /**
     * Unlike the calls above, this one has no connectivity check and no loader. The stored token
     * is passed as the first service argument, and mobileNumber and otp go out as strings, so
     * leading zeros survive.
     */
    private fun changeMobileNo() {
        val service = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)

        val auth = HaHaCarsApplication.getString(this, "token")

        val changePhone = JsonObject().apply {
            addProperty("mobileNumber", phone)
            addProperty("otp", otp)
            addProperty("driverId", driverId)
        }

        service.changeMobileNo(auth, changePhone).enqueue(object : Callback<LoginRESP> {
            override fun onFailure(call: Call<LoginRESP>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(call: Call<LoginRESP>, response: Response<LoginRESP>) {
                Log.e("Change Mobile No", "onResponse")
                if (response.code() == 200) {
                    if (response.body() != null) {
                        // The new token and driver JSON replace the stored ones before
                        // MainActivity restarts, so the next screen already reads the updated
                        // profile.
                        HaHaCarsApplication.setString(this@VerifyNumber, "token", response.body()!!.token)
                        HaHaCarsApplication.setString(this@VerifyNumber, "driver", Gson().toJson(response.body()!!.driverData))

                        val intent = Intent(this@VerifyNumber, MainActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK clears the existing back stack, so
                        // MainActivity becomes the only screen, opened on its profile section via
                        // the redirect extra.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.putExtra(Keys.redirect, "profile")
                        startActivity(intent)
                        finish()
                    }
                } else if (response.errorBody() != null) {
                    try {
                        val err = response.errorBody()!!.string()
                        // Unlike the other handlers, this endpoint's error body is parsed as a
                        // JSON array, and only the msg of its first element is shown.
                        val errMsg = JSONArray(err).getJSONObject(0)
                        Utils.showAlert(this@VerifyNumber, errMsg.getString("msg"), true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Mirrors changeMobileNo, but sends email instead of mobileNumber and calls the change-email
     * endpoint; the success storage, navigation and array-style error handling are the same.
     */
    private fun changeEmail() {
        val service = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)

        val auth = HaHaCarsApplication.getString(this, "token")

        val changeEmailBody = JsonObject().apply {
            addProperty("email", email)
            addProperty("otp", otp)
            addProperty("driverId", driverId)
        }

        service.changeEmail(auth, changeEmailBody).enqueue(object : Callback<LoginRESP> {
            override fun onFailure(call: Call<LoginRESP>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(call: Call<LoginRESP>, response: Response<LoginRESP>) {
                Log.e("Change Email", "onResponse")
                if (response.code() == 200) {
                    if (response.body() != null) {
                        HaHaCarsApplication.setString(this@VerifyNumber, "token", response.body()!!.token)
                        HaHaCarsApplication.setString(this@VerifyNumber, "driver", Gson().toJson(response.body()!!.driverData))

                        val intent = Intent(this@VerifyNumber, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.putExtra(Keys.redirect, "profile")
                        startActivity(intent)
                        finish()
                    }
                } else if (response.errorBody() != null) {
                    try {
                        val err = response.errorBody()!!.string()
                        val errMsg = JSONArray(err).getJSONObject(0)
                        Utils.showAlert(this@VerifyNumber, errMsg.getString("msg"), true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }
}
