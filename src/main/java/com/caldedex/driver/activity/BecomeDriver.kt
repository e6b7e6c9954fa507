/*
 * Collects a mobile number, checks that it is exactly ten characters after trimming, and asks the
 * server to send an OTP to it. The verify button calls generateOtp only when validations returns
 * true. A 200 reply opens VerifyNumber with the number, and any other reply shows the server's
 * message.
 */
package com.caldedex.driver.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.widget.Toast

import com.caldedex.driver.R
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.GenerateOtpPOST
import com.caldedex.driver.model.apimodels.GenerateOtpRESP

import java.math.BigInteger

import kotlinx.android.synthetic.main.activity_become_driver.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BecomeDriver : AppCompatActivity() {
    /**
     * This is created in onCreate, before any click can reach generateOtp. generateOtp shows it
     * before the request and hides it in each failure or response path.
     */
    lateinit var dialogLoader: DialogLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_become_driver)
        dialogLoader = DialogLoader(this)
        textChangeListeners()
        btn_verify.setOnClickListener {
            if (validations())
                generateOtp()
        }
        iv_back.setOnClickListener {
            finish()
        }

    }




    fun textChangeListeners() {
        et_contact_no.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the error on every edit lets validations read an empty error as a pass
                // after an earlier failure.
                et_contact_no.error = null
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }


    /**
     * The field's error text doubles as the result: each failing check sets it, and the return
     * reads it back. For example, "12345" has length 5, so the error is set and false is returned,
     * while "9876543210" sets nothing and passes. Only the length is checked, not whether the
     * characters are digits.
     */
    fun validations(): Boolean {
        if (TextUtils.isEmpty(et_contact_no.text.toString().trim()))
            et_contact_no.error = getString(R.string.enter_mobile_number)
        else if ((et_contact_no.text.toString().trim().length < 10))
            et_contact_no.error = getString(R.string.enter_valid_mobile_number)
        else if (et_contact_no.text.toString().trim().length > 10)
            et_contact_no.error = getString(R.string.enter_valid_mobile_number)

        return TextUtils.isEmpty(et_contact_no.error)

    }

    private fun generateOtp() {
        try {
            // With no network, only a toast is shown and no request is made.
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()
                val retrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val generateOtpPOST = GenerateOtpPOST()
                // Text that is not a number makes BigInteger throw, and the outer catch then hides
                // the loader.
                generateOtpPOST.mobileNumber = BigInteger("" + et_contact_no.text.toString())

                // The call runs asynchronously, so each callback hides the loader itself.
                retrofitService.generateOtp(generateOtpPOST).enqueue(object : Callback<GenerateOtpRESP> {
                    override fun onFailure(call: Call<GenerateOtpRESP>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<GenerateOtpRESP>, response: Response<GenerateOtpRESP>) {
                        dialogLoader.hideProgressDialog()
                        if (response.code() == 200) {
                            val generateOtpRESP = response.body()!!
                            try {
                                // The !! only checks that data is present. A missing value is
                                // logged through the catch, and the flow still moves on to
                                // VerifyNumber.
                                generateOtpRESP.data!!
                                Log.e("onResponse : ", "otp received")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            val intent = Intent(this@BecomeDriver, VerifyNumber::class.java)
                            // The number is passed as typed, without trimming, together with a
                            // fixed "from" value of "driver".
                            intent.putExtra(Keys.phone, et_contact_no.text.toString())
                            intent.putExtra("from", "driver")
                            startActivity(intent)

                        } else {
                            try {
                                // A non-200 reply is read as JSON with a "msg" field. If reading
                                // or parsing fails, the error is only printed.
                                val errorBody = JSONObject(response.errorBody()!!.string())
                                Utils.showAlert(this@BecomeDriver, errorBody.getString("msg"), true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    }

                })
            } else {
                Toast.makeText(this@BecomeDriver, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }


}
