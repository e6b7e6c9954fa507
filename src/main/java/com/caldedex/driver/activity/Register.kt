/*
 * Collects a new driver's sign-up details, checks them on the device, fetches a Firebase
 * instance-ID token and posts everything as a RegisterPOST. The continue button drives this path.
 * validations() marks each bad field through its error property. Only when the checked fields are
 * clean does the token request start, and its completion calls register(). On a 200 response the
 * driver data, auth token and a screen marker are stored through HaHaCarsApplication and
 * SelectOption opens; other responses show the server's first message. Per-field text watchers
 * clear errors as the user edits. setPrivacyTermsText() makes part of two consent lines open the
 * terms and privacy pages.
 */
package com.caldedex.driver.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.Toast

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.Gson
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.RegisterPOST
import com.caldedex.driver.model.apimodels.RegisterRESP
import com.caldedex.driver.util.ValidationInputs

import kotlinx.android.synthetic.main.activity_register.*

import org.json.JSONArray

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Register : AppCompatActivity()
{
    lateinit var dialogLoader: DialogLoader
    /**
     * Phone number handed in through the Keys.phone extra, or empty. This value, not the possibly
     * edited et_contact_no, is what SelectOption receives as mobileNumber.
     */
    var phone = ""

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        // Must be set before initListeners(), because the continue button's path ends in
        // register(), which uses this lateinit loader.
        dialogLoader = DialogLoader(this)

        initListeners()

        textChangeListeners()

        // When the caller passes a phone number, it fills the contact field. Without the extra,
        // phone stays empty and the field is left as laid out.
        if (intent.getStringExtra(Keys.phone)!=null)
        {
            phone = intent.getStringExtra(Keys.phone)
            et_contact_no.setText(phone)
        }

        // Asks the keyboard to capitalise names and city; this is only an input hint, and
        // validations() still checks the text itself.
        et_firstname.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        et_lastname.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        et_city.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

        ivHideShowPW.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val pass: String = et_password.text.toString()
                // A blank password leaves the toggle untouched, so the icon and masking stay as
                // they were.
                if (!pass.trim().isEmpty()) {
                    if (showPw) {
                        showPw = false
                        ivHideShowPW.setImageDrawable(resources.getDrawable(R.drawable.hide_password))
                        et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                        // Puts the cursor at the length of the trimmed text: for "abc  " (length
                        // 5) it lands at 3, before the trailing spaces.
                        et_password.setSelection(et_password.text.toString().trim().length)
                    } else {
                        showPw = true
                        ivHideShowPW.setImageDrawable(resources.getDrawable(R.drawable.view_password))
                        et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                        et_password.setSelection(et_password.text.toString().trim().length)
                    }
                }
            }
        })

        setPrivacyTermsText()
    }

    /**
     * Each watcher clears its own field's error on any edit, so a field marked by validations()
     * stops blocking the next check once it changes. et_contact_no gets no watcher here.
     */
    private fun textChangeListeners()
    {
        et_firstname.addTextChangedListener(object : TextWatcher
        {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_firstname.error=null
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        et_lastname.addTextChangedListener(object : TextWatcher
        {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_lastname.error=null
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        et_email.addTextChangedListener(object : TextWatcher
        {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_email.error=null
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        et_password.addTextChangedListener(object : TextWatcher
        {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_password.error=null
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        et_city.addTextChangedListener(object : TextWatcher
        {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_city.error=null
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        et_referal_code.addTextChangedListener(object : TextWatcher
        {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_referal_code.error=null
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })
    }

    /**
     * True while the password is shown as plain text; it starts false, matching the masked state.
     */
    var showPw = false

    /**
     * Sets an error on each failing field instead of returning early, so every problem is marked
     * in one pass. It never clears an error itself, and et_email is never checked.
     */
    fun validations(): Boolean
    {
        var isValidate = false

        // Each name runs through three checks in order: empty, then a length outside 2..25 (for
        // example "A" or a 26-letter name), then ValidationInputs.isValidName. Only the first
        // failing check sets its message.
        if (TextUtils.isEmpty(et_firstname.text.toString()))
        {
            et_firstname.error = resources.getString(R.string.please_enter_first_name)
        }
        else if (et_firstname.text.toString().length>25 || et_firstname.text.toString().length<2)
        {
            et_firstname.error = resources.getString(R.string.enter_minimum_2_first_name)
        } else if (!ValidationInputs.isValidName(et_firstname.text.toString())) {
            et_firstname.error = resources.getString(R.string.first_name_space_error)
        }

        if (TextUtils.isEmpty(et_lastname.text.toString()))
        {
            et_lastname.error = resources.getString(R.string.please_enter_last_name)
        }
        else if (et_lastname.text.toString().length>25 || et_lastname.text.toString().length<2)
        {
            et_lastname.error = resources.getString(R.string.enter_minimum_2_last_name)
        } else if (!ValidationInputs.isValidName(et_lastname.text.toString())) {
            et_lastname.error = resources.getString(R.string.last_name_space_error)
        }

        // Length is measured after trimming, so "  abc1234  " (11 chars, 7 after trim) fails the
        // 8-character minimum, while register() sends the untrimmed text.
        if (et_password.text.toString().trim().isEmpty()) {
            et_password.error = resources.getString(R.string.enter_password)
        } else if (et_password.text.toString().trim().length < 8) {
            et_password.error = resources.getString(R.string.enter_minimum_8_password_error)
        }

        // Exactly ten digits and nothing else: "9876543210" passes, while "98765 43210" or an
        // 11-digit number fails.
        if (!et_contact_no.text.toString().matches("\\d{10}".toRegex()))
        {
            et_contact_no.error = resources.getString(R.string.enter_valid_mobile_number)
        }

        // City is required, and a non-empty city must also pass isValidName, so at most one of the
        // two city messages is set.
        if (TextUtils.isEmpty(et_city.text.toString()))
        {
            et_city.error = resources.getString(R.string.please_enter_city)
        }

        if (!TextUtils.isEmpty(et_city.text.toString()))
        {
            if (!ValidationInputs.isValidName(et_city.text.toString())) {
                et_city.error = resources.getString(R.string.city_error)
            }
        }
        // The referral code is optional, but any space in it, such as "AB 12", marks it invalid.
        if (!TextUtils.isEmpty(et_referal_code.text.toString())) {
            if (et_referal_code.text.toString().contains(" ")) {
                et_referal_code.error = getString(R.string.referal_code_error)
            }
        }


        // Valid only when none of the six checked fields carries an error.
        if (TextUtils.isEmpty(et_firstname.error) &&
            TextUtils.isEmpty(et_lastname.error) &&
            TextUtils.isEmpty(et_contact_no.error) &&
            TextUtils.isEmpty(et_password.error) &&
            TextUtils.isEmpty(et_city.error) &&
            TextUtils.isEmpty(et_referal_code.error))
        {
            isValidate = true
        }

        return isValidate
    }

    fun initListeners()
    {
        // Only way to leave this screen by hand, since onBackPressed() does nothing.
        iv_back.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View?)
            {
                finish()
            }
        })

        btn_continue.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View?)
            {
                // Registration waits for the Firebase instance-ID token. If that task fails, the
                // error is logged and nothing else happens: the user stays here with no message.
                if (validations())
                {
                    FirebaseInstanceId.getInstance().instanceId
                        .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                            override fun onComplete(task: Task<InstanceIdResult>) {
                                if (!task.isSuccessful) {
                                    Log.e("", "getInstanceId failed", task.exception)
                                    return
                                }
                                // A null token becomes the text "null" through toString() and is
                                // still sent as deviceId.
                                val token = task.result?.token
                                register(token.toString())
                            }
                        })
                }
            }
        })
    }

    /**
     * The loader is shown before the request is built. The catch block hides it again if building
     * throws. Exceptions thrown inside the Retrofit callbacks run later and are not caught here.
     */
    internal fun register(token: String)
    {
        try {
            // Without a network only a toast is shown, and the loader is never opened.
            if (Utils.isNetworkAvailable(this@Register))
            {
                dialogLoader.showProgressDialog()
                val service = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)

                val registerPOST = RegisterPOST()
                registerPOST.firstName = et_firstname.text.toString()
                registerPOST.lastName = et_lastname.text.toString()
                registerPOST.email = et_email.text.toString()
                registerPOST.countryCode = 91
                // validations() lets only 10 digits through, so toLong() does not throw here.
                registerPOST.mobileNumber = et_contact_no.text.toString().toLong()
                registerPOST.city = et_city.text.toString()
                registerPOST.password= et_password.text.toString()
                // Confirm password is filled from the same field, so the two always match.
                registerPOST.confirmPassword= et_password.text.toString()
                registerPOST.referralCode= et_referal_code.text.toString()
                registerPOST.deviceId= token
                registerPOST.deviceType= "ADR"

                service.register(registerPOST).enqueue(object : Callback<RegisterRESP> {
                    // Called when no HTTP response was obtained. The loader closes and the stack
                    // trace is printed, with no message for the user.
                    override fun onFailure(call: Call<RegisterRESP>, t: Throwable)
                    {
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<RegisterRESP>, response: Response<RegisterRESP>)
                    {
                        dialogLoader.hideProgressDialog()
                        // Only exactly 200 counts as success; any other code, 201 included, goes
                        // to the error branch.
                        if (response.code() == 200)
                        {
                            // Saves the driver data as JSON, the auth token and "SelectOption" as
                            // the screen value before navigating.
                            HaHaCarsApplication.setString(this@Register,"driver",Gson().toJson(response.body()!!.driverData))
                            HaHaCarsApplication.setString(this@Register,"token",response.body()!!.token)
                            HaHaCarsApplication.setString(this@Register,"screen","SelectOption")



                            val intent = Intent(this@Register, SelectOption::class.java)
                            // SelectOption receives "from" = "register", the email as typed and
                            // the phone from the launching intent.
                            intent.putExtra("from", "register")
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            intent.putExtra("email",et_email.text.toString())
                            intent.putExtra("mobileNumber",phone)
                            startActivity(intent)

                        }
                        else
                        {
                            var errorBody: JSONArray? = null
                            // The error body is expected to be a JSON array. Only the "msg" of its
                            // first element is shown; any other body shows nothing.
                            try {
                                errorBody = JSONArray(response.errorBody()!!.string())
                                Utils.showAlert(this@Register, errorBody.getJSONObject(0).getString("msg"), true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
            }
            else
            {
                Toast.makeText(this@Register, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (ex: Exception) {
            dialogLoader.hideProgressDialog()
            ex.printStackTrace()
        }
    }

    fun setPrivacyTermsText() {
        // The first span opens the terms page and the second opens the privacy page. Their offsets
        // must fit the matching string resource, since setSpan throws when an end passes the
        // text's length.
        var ssb = SpannableString(resources.getString(R.string.agree_text1))
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(textView: View) {
                startActivity(Intent(this@Register, PrivacyAndTermsActivity::class.java)
                    .putExtra(Keys.type,"terms_conditions"))
            }

            // Draws the link underlined in the primary color instead of the default link style.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = resources.getColor(R.color.colorPrimary)
            }
        }
        // The link text sits at different positions in each app language
        if (HaHaCarsApplication.getString(this@Register,"language") == "hi")
            ssb.setSpan(clickableSpan1, 27, 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        else if (HaHaCarsApplication.getString(this@Register,"language") == "mr")
            ssb.setSpan(clickableSpan1, 23, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        else
            ssb.setSpan(clickableSpan1, 35, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_proceed_text1.text = ssb
        // LinkMovementMethod lets the span receive taps, and the transparent highlight hides the
        // tap color.
        tv_proceed_text1.movementMethod = LinkMovementMethod.getInstance()
        tv_proceed_text1.highlightColor = Color.TRANSPARENT

        ssb = SpannableString(resources.getString(R.string.agree_text2))
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(textView: View) {
                startActivity(Intent(this@Register, PrivacyAndTermsActivity::class.java)
                    .putExtra(Keys.type,"privacy_policy"))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = resources.getColor(R.color.colorPrimary)
            }
        }
        // Same per-language choice for the privacy line. The default case runs from offset 33 to
        // the end of agree_text2, so only its start is fixed.
        if (HaHaCarsApplication.getString(this@Register,"language") == "hi")
            ssb.setSpan(clickableSpan2, 22, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        else if (HaHaCarsApplication.getString(this@Register,"language") == "mr")
            ssb.setSpan(clickableSpan2, 3, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        else
            ssb.setSpan(clickableSpan2, 33, resources.getString(R.string.agree_text2).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_proceed_text2.text = ssb
        tv_proceed_text2.movementMethod = LinkMovementMethod.getInstance()
        tv_proceed_text2.highlightColor = Color.TRANSPARENT
    }

    /**
     * Left empty, so the back key does nothing on this screen.
     */
    override fun onBackPressed() {
    }
}
