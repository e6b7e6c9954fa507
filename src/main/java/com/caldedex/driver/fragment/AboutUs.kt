/*
 * Shows the About Us page as HTML fetched from the backend. The fragment inflates a layout holding
 * a WebView with JavaScript enabled. On every resume it sets the MainActivity header text and
 * requests the CMS entry "about_as". A DialogLoader created in onCreateView covers the request and
 * is hidden on a response, a failure or a thrown exception. A body with status true and non-null
 * data is rendered in the WebView, while an error response shows its "message" field in an alert.
 */
package com.caldedex.driver.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast

import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.CMSDetailRESP

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AboutUs : Fragment() {
    internal lateinit var view: View
    lateinit var webView: WebView
    /**
     * Created in onCreateView, which runs before onResume, so getAboutUs can rely on it; calling
     * getAboutUs before the view exists would hit an uninitialised lateinit.
     */
    lateinit var dialogLoader: DialogLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_about_us, container, false)
        webView = view.findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true
        dialogLoader = DialogLoader(activity)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // The header TextView is looked up only when the host is MainActivity; the !! throws if
        // that layout has no icon_text view.
        if (activity is MainActivity)
            (activity as MainActivity).findViewById<TextView>(R.id.icon_text)!!.text =
                resources.getString(R.string.about_us_str)

        // Runs on each resume, so returning to this screen fetches and reloads the page again.
        getAboutUs()
    }

    fun getAboutUs() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                dialogLoader.showProgressDialog()

                val retrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(activity, "token")
                // The saved "token" preference is sent along with the fixed CMS key.
                retrofitService.getCMSDetails(token, "about_as")
                    .enqueue(object : Callback<CMSDetailRESP> {
                        override fun onFailure(call: Call<CMSDetailRESP>, t: Throwable) {
                            dialogLoader.hideProgressDialog()
                            t.printStackTrace()
                        }

                        override fun onResponse(call: Call<CMSDetailRESP>, response: Response<CMSDetailRESP>) {
                            dialogLoader.hideProgressDialog()
                            // Success needs HTTP 200 and a body, and then status true and non-null
                            // data before anything is loaded; in every other success case the
                            // WebView stays as it was.
                            if (response.code() == 200 && response.body() != null) {
                                // Parse the response to read the status and content
                                val cmsRESP = response.body()!!
                                if (cmsRESP.status != null && cmsRESP.status) {
                                    if (cmsRESP.data != null) {
                                        val htmlText = cmsRESP.data.cmsData
                                        // Handed over as it is, not as a data: URL, so a '#' or '%' in the
                                        // page does not cut or garble it.
                                        webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null)
                                    }
                                }
                            } else {
                                // An error body that is not JSON or has no "message" field shows
                                // nothing.
                                try {
                                    if (response.errorBody() != null) {
                                        // parsing the response body to handle errors
                                        val jsonObject = JSONObject(response.errorBody()!!.string())
                                        Utils.showAlert(activity, jsonObject.getString("message"), true)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
            } else
                Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // Hides the loader in case the exception came after showProgressDialog, for example
            // while building the call.
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }
}
