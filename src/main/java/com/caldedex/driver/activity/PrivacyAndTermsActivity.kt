/*
 * Shows a content page, a title plus an HTML body, fetched from the server for the content type
 * given in the launch intent. The HTML is rendered in a WebView with JavaScript enabled. onCreate
 * reads the type and calls getPrivacyAndTermsDetails only when that type is non-empty. That method
 * shows a progress dialog and enqueues an authorized Retrofit call, whose callback fills the title
 * and WebView or shows the server's error message. The activity observes BLOCK_DRIVER from
 * onCreate until onDestroy, and that notification, like each resume while logged in, runs the
 * driver block check.
 */
package com.caldedex.driver.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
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
import com.caldedex.driver.model.apimodels.CMSDetailRESP
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PrivacyAndTermsActivity : AppCompatActivity(), NotificationCenter.NotificationCenterDelegate {


    lateinit var webView : WebView
    /**
     * Stays empty unless onCreate copies the type extra, and an empty value means no request is
     * sent.
     */
    var type : String= ""

    lateinit var dialogLoader: DialogLoader


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_and_terms)

        webView = findViewById(R.id.webview) as WebView
        val webSettings = webView.getSettings()
        webSettings.setJavaScriptEnabled(true)
        dialogLoader = DialogLoader(this)
        // The chained checks keep a launch without extras, or without the type key, from
        // dereferencing null.
        if(intent !=null && intent.extras != null && intent.extras.getString(Keys.type) != null){
            type = intent.extras.getString(Keys.type)
        }

        if(!TextUtils.isEmpty(type)){
            getPrivacyAndTermsDetails()
        }



        val back: ImageView = findViewById(R.id.iv_back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Paired with removeObserver in onDestroy, so notifications are delivered only between
        // these two callbacks.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.BLOCK_DRIVER)
    }

    fun getPrivacyAndTermsDetails() {
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()
                val retrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                // If no token is stored, !! throws here after the dialog is already showing, and
                // the outer catch hides it again.
                val authorization = HaHaCarsApplication.getString(this, "token")!!
                val cmsDetailsCall = retrofitService.getCMSDetails(authorization,type)
                cmsDetailsCall.enqueue(object : Callback<CMSDetailRESP> {
                    override fun onResponse(call: Call<CMSDetailRESP>, response: Response<CMSDetailRESP>) {
                        // Hiding the dialog first closes it for every response, successful or not.
                        dialogLoader.hideProgressDialog()
                        // Content appears only with HTTP 200, a body, status true and non-null
                        // data, so a 200 with status false or null data leaves the page blank with
                        // no message.
                        if (response.code() == 200 && response.body() != null) {
                            val cmsDetailRESP = response.body()!!
                            if (cmsDetailRESP.status == true) {
                                if(cmsDetailRESP.data != null){
                                    findViewById<TextView>(R.id.icon_text).text = cmsDetailRESP.data!!.title
                                    webView.loadDataWithBaseURL(null, cmsDetailRESP.data!!.cmsData, "text/html", "UTF-8", null)
                                }
                            }
                        } else {
                            if (response.errorBody() != null) {
                                try {
                                    val error = response.errorBody()!!.string()
                                    val jsonObject = JSONObject(error)
                                    // Expects a JSON error body with a "message" field, and a
                                    // parse failure or a missing key is only logged by the catch
                                    // below.
                                    Utils.showAlert(this@PrivacyAndTermsActivity, jsonObject.getString("message"), true)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }

                    // Network or conversion failures close the dialog and are only logged, with
                    // nothing shown to the user.
                    override fun onFailure(call: Call<CMSDetailRESP>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                    }
                })
            } else {
                // When offline, only a toast appears and the request is not retried.
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }



    override fun onResume() {
        super.onResume()

        // Runs the block check on every resume, but only while the stored isLoggedIn flag is true.
        if (HaHaCarsApplication.getBoolean(this, "isLoggedIn")) {
            Utils.checkDriverBlockApi(this)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.getInstance()
            .removeObserver(this, NotificationCenter.BLOCK_DRIVER)
    }

    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        // Unlike onResume, this path runs the block check without testing the login flag.
        if(id == NotificationCenter.BLOCK_DRIVER){
            Utils.checkDriverBlockApi(this)
        }
    }
}
