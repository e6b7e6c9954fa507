/*
 * Screen that collects a new driver's first name, last name, mobile number and city, checks them
 * locally, and posts them with the stored token to the add-driver endpoint. A click on the add
 * button runs validations(), which puts an error on each bad field. Only when the four checked
 * fields have no error does addDriver() build a RegisterPOST and enqueue the call. A response with
 * a "msg" opens a popup whose OK button closes the screen, and an error body goes to the shared
 * Utils alert. The screen observes BLOCK_DRIVER from onCreate to onDestroy, and it reruns the
 * block check on each resume and on that notification.
 */
package com.caldedex.driver.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialog
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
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
import com.caldedex.driver.model.apimodels.RegisterPOST
import com.caldedex.driver.util.ValidationInputs

import kotlinx.android.synthetic.main.activity_add_driver.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements NotificationCenterDelegate so that didReceivedNotification receives the BLOCK_DRIVER
 * events it registers for.
 */
class AddDriverActivity : AppCompatActivity(), NotificationCenter.NotificationCenterDelegate {
    private var TAG: String = "AddDriverActivity"
    /**
     * Assigned in onCreate before any listener can fire; addDriver and its callbacks show and hide
     * it around the request.
     */
    lateinit var dialogLoader: DialogLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_driver)
        dialogLoader = DialogLoader(this)

        textChangeListeners()

        btn_add_driver.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // On failure nothing is sent, and the field errors stay visible until the user
                // edits those fields.
                if (validations())
                    addDriver()
            }
        })

        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        setPrivacyTermsText()

        // Paired with removeObserver in onDestroy, so the center holds this activity only while it
        // exists.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.BLOCK_DRIVER)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only the first time, so the block check is
        // redone whenever the user comes back to this screen.
        Utils.checkDriverBlockApi(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.BLOCK_DRIVER)
    }


    /**
     * Each of the four watched fields clears its own error on any change. validations() only ever
     * sets errors and reads them back, so this clearing is what lets a corrected field pass. For
     * example, "A" gets the length error, and typing "Al" clears it, so the next click passes that
     * field.
     */
    private fun textChangeListeners() {
        et_firstname.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_firstname.error = null
            }
        })

        et_lastname.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_lastname.error = null
            }
        })

        et_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

               et_email.error = null
            }
        })

        et_contact_no.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_contact_no.error = null

            }
        })
    }

    //method to initialize all validations before sending request
    private fun validations(): Boolean {

        // Rules run in order (empty, then length 2 to 25, then isValidName), and only the first
        // one that fails sets a message. For example, "A" is not empty but has length 1, so it
        // gets the minimum-length message.
        if (TextUtils.isEmpty(et_firstname.text.toString())) {
            et_firstname.error = resources.getString(R.string.please_enter_first_name)
        } else if (et_firstname.text.toString().length>25 || et_firstname.text.toString().length<2) {
            et_firstname.error = resources.getString(R.string.enter_minimum_2_first_name)
        }else if(!ValidationInputs.isValidName(et_firstname.text.toString())){
            et_firstname.error = resources.getString(R.string.first_name_space_error)
        }
        // Same three-step chain as the first name, with the last-name messages.
        if (TextUtils.isEmpty(et_lastname.text.toString())) {
            et_lastname.error = resources.getString(R.string.please_enter_last_name)
        } else if (et_lastname.text.toString().length >25 || et_lastname.text.toString().length<2) {
            et_lastname.error=resources.getString(R.string.enter_minimum_2_last_name)
        }else if(!ValidationInputs.isValidName(et_lastname.text.toString())){
            et_lastname.error = resources.getString(R.string.last_name_space_error)
        }

        // The number must be exactly 10 digits after trimming; 9 and 11 both get the same
        // message.
        if (et_contact_no.text.toString().trim().isEmpty()) {
            et_contact_no.error = resources.getString(R.string.enter_mobile_number)
        } else if (et_contact_no.text.toString().trim().length < 10
        ) {
            et_contact_no.error = resources.getString(R.string.enter_valid_mobile_number)
        } else if (!et_contact_no.text.toString().trim().matches("\\d{10}".toRegex())) {
            et_contact_no.error = resources.getString(R.string.enter_valid_mobile_number)
        }

        // City has no length bound; a non-empty value only has to pass isValidName.
        if (TextUtils.isEmpty(et_city.text.toString())) {
            et_city.error = getString(R.string.please_enter_city)
        } else if (!TextUtils.isEmpty(et_city.text.toString())){
            if (!ValidationInputs.isValidName(et_city.text.toString())){
                et_city.error = getString(R.string.city_error)
            }
        }

        // Only these four errors decide the result, so an email error never blocks submission. An
        // error set by an earlier click stays and keeps this false until it is cleared elsewhere.
        return TextUtils.isEmpty(et_firstname.error) && TextUtils.isEmpty(et_lastname.error)
                && TextUtils.isEmpty(et_contact_no.error)  && TextUtils.isEmpty(et_city.error)
    }


    /**
     * Method for add driver
     *
     */
    private fun addDriver() {
        // Everything, including the toLong conversion, sits inside this try, so a thrown exception
        // hides the loader instead of crashing the screen.
        try {
            if (Utils.isNetworkAvailable(this)) {
                // The loader is hidden again in onFailure, in onResponse, and in the outer catch.
                dialogLoader.showProgressDialog()

                val retrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                // The value stored under "token" is sent with the request as its first argument.
                val token = HaHaCarsApplication.getString(this,"token")

                val registerPOST = RegisterPOST()

                registerPOST.firstName = et_firstname.text.toString()
                registerPOST.lastName = et_lastname.text.toString()
                registerPOST.countryCode = 91
                // Non-digits throw here and end in the catch below before any request is sent.
                registerPOST.mobileNumber = et_contact_no.text.toString().trim().toLong()
                registerPOST.city = et_city.text.toString()

                val addDriverCall = retrofitService.addDriver(token,registerPOST)
                // enqueue is asynchronous, so addDriver returns at once and the result arrives
                // later in one of these callbacks.
                addDriverCall.enqueue(object : Callback<com.google.gson.JsonObject> {
                    override fun onFailure(call: Call<com.google.gson.JsonObject>, t: Throwable) {
                        // A transport failure only hides the loader and logs the trace; the user
                        // sees no message.
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<com.google.gson.JsonObject>, response: Response<com.google.gson.JsonObject>) {
                        dialogLoader.hideProgressDialog()
                        // Success needs exactly code 200 and a non-null body. Any other code,
                        // including other 2xx, goes to the else branch.
                        if (response.code() == 200 && response.body() != null) {

                            val responseBody = response.body()

                            //store data in json object
                            val jsonObject = JSONObject(responseBody.toString())
                            if (jsonObject.has("msg")) {
                                showAlert(this@AddDriverActivity,jsonObject.getString("msg"),false)
                            }
                        } else
                        {
                            try {
                                if (response.errorBody()!= null){
                                    // Missing JSON, a missing "msg", or a parse error all end in
                                    // the catch below, which only prints the trace.
                                    val jObjError = JSONObject(response.errorBody()!!.string())

                                    Utils.showAlert(this@AddDriverActivity, jObjError.getString("msg"), true)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })

            } else {
                // No request and no loader in this branch; only the short toast is shown.
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }

        } catch (e: java.lang.Exception) {
            // Called even when the exception came before showProgressDialog, so the call must
            // tolerate a loader that is not showing.
            dialogLoader.hideProgressDialog()

            e.printStackTrace()
        }
    }

    /**
     * Method for show Alert
     */
    fun showAlert(context: Context, message: String, isError: Boolean) {
        // The context must be an Activity, or the cast throws. setCancelable(false) means only OK
        // closes the dialog, and OK also calls finish() on this activity whatever context was
        // passed. isError picks the error or success icon.
        val alertDialog: AppCompatDialog
        val layoutInflater = (context as Activity).layoutInflater
        val convertView = layoutInflater.inflate(R.layout.item_alert_message_popup, null)
        alertDialog = AppCompatDialog(context)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(convertView)
        alertDialog.setCancelable(false)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        convertView.findViewById<TextView>(R.id.tv_error_message).text = message
        val imageView = convertView.findViewById<ImageView>(R.id.iv_icon)
        if (isError) {
            imageView.setImageDrawable(context.resources.getDrawable(R.drawable.error))
        } else {
            imageView.setImageDrawable(context.resources.getDrawable(R.drawable.success))
        }
        convertView.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            alertDialog.dismiss()
            finish()
        }

        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Full width, content height, centered; this must run after setContentView so the window
        // already has its layout.
        alertDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        alertDialog.window!!.setGravity(Gravity.CENTER)
        alertDialog.window!!.decorView.setLeft(20)
        alertDialog.window!!.decorView.setRight(20)
        alertDialog.window!!.attributes.windowAnimations = R.style.AlertDialogAnimation //style id

        alertDialog.show()
    }

    /**
     * Builds two agreement sentences, each with one clickable span that opens
     * PrivacyAndTermsActivity with Keys.type set to "terms_conditions" or "privacy_policy". Span
     * offsets are character indices chosen by the stored "language" value. They must fall inside
     * that locale's string, or setSpan throws.
     */
    fun setPrivacyTermsText() {

        //Terms and Conditions and Privacy Policy Keys

        val spannableString = SpannableString(resources.getString(R.string.agree_text1))
        val privacyTermsClick = object : ClickableSpan() {
            override fun onClick(textView: View) {
                startActivity(Intent(this@AddDriverActivity, PrivacyAndTermsActivity::class.java)
                        .putExtra(Keys.type, "terms_conditions"))

            }

            // Underline and the primary colour are applied on every draw so the span reads as a
            // link.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = resources.getColor(R.color.colorPrimary)
            }
        }
        if (HaHaCarsApplication.getString(this@AddDriverActivity, "language").equals("hi")) {
            // Span covers indices 27 to 43 (16 characters) of the text for language "hi"; "mr"
            // uses 23 to 32, and any other value uses 35 to 48.
            spannableString.setSpan(privacyTermsClick, 27, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (HaHaCarsApplication.getString(this@AddDriverActivity, "language").equals("mr")) {
            spannableString.setSpan(privacyTermsClick, 23, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            spannableString.setSpan(privacyTermsClick, 35, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tv_proceed_text1.setText(spannableString)
        // ClickableSpan.onClick fires only with LinkMovementMethod set, and the transparent
        // highlight stops a tap from tinting the text.
        tv_proceed_text1.movementMethod = LinkMovementMethod.getInstance()
        tv_proceed_text1.highlightColor = Color.TRANSPARENT

        //span for second text
        val spannableString2 = SpannableString(resources.getString(R.string.agree_text2))
        val privacyPolicyClick = object : ClickableSpan() {
            override fun onClick(textView: View) {
                startActivity(Intent(this@AddDriverActivity, PrivacyAndTermsActivity::class.java)
                        .putExtra(Keys.type, "privacy_policy"))

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = resources.getColor(R.color.colorPrimary)
            }
        }
        if (HaHaCarsApplication.getString(this@AddDriverActivity, "language").equals("hi")) {
            spannableString2.setSpan(privacyPolicyClick, 22, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (HaHaCarsApplication.getString(this@AddDriverActivity, "language").equals("mr")) {
            // For "mr" the link is indices 3 to 17, near the start of the text, unlike the other
            // locales.
            spannableString2.setSpan(privacyPolicyClick, 3, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            // The default end is the whole string length, so from index 33 the span always reaches
            // the last character, whatever the length of the string.
            spannableString2.setSpan(privacyPolicyClick, 33, resources.getString(R.string.agree_text2).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tv_proceed_text2.text = spannableString2
        tv_proceed_text2.movementMethod = LinkMovementMethod.getInstance()
        tv_proceed_text2.highlightColor = Color.TRANSPARENT
    }

    /**
     * Only BLOCK_DRIVER triggers the block check; other ids are ignored.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any) {
        if (id == NotificationCenter.BLOCK_DRIVER) {
            Utils.checkDriverBlockApi(this)
        }

    }
}
