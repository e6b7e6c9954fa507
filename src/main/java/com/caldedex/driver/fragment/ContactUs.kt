/*
 * Shows a server-provided page in a WebView and reloads it each time the screen resumes.
 * onCreateView inflates the layout, keeps the WebView with JavaScript turned on and creates the
 * progress loader. onResume sets the host's title text and calls getContactUs. getContactUs checks
 * the network and requests the CMS entry with the stored token, then loads the returned HTML into
 * the WebView. Because webView and dialogLoader are set in onCreateView, getContactUs must not run
 * before it.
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

class ContactUs : Fragment() {

    internal lateinit var view: View
    /**
     * Created in onCreateView and shared by getContactUs and both Retrofit callbacks to show and
     * hide the progress dialog.
     */
    lateinit var dialogLoader: DialogLoader
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment adds no items to the host's options menu.
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_contact_us, container, false)
        webView = view.findViewById<WebView>(R.id.webview)

        val webSettings = webView.settings
        // Scripts in the loaded page only run because this is turned on.
        webSettings.javaScriptEnabled = true

        // The lifecycle calls onResume after onCreateView, so the loader exists before the first
        // getContactUs call.
        dialogLoader = DialogLoader(activity)

        return view
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // The title is only set when the host is MainActivity, and any other host keeps its own
        // text.
        if (activity is MainActivity) {
            (activity as MainActivity).findViewById<TextView>(R.id.icon_text).text = resources.getString(R.string.contact_us_str)
        }

        // This runs on every resume, so coming back to the screen shows the loader again and
        // reloads the page.
        getContactUs()
    }

    fun getContactUs() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                dialogLoader.showProgressDialog()
                val retrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(activity, "token")
                // The entry is requested under the literal key "contact_as", with the token read
                // from the app's stored "token" string.
                val call = retrofitService.getCMSDetails(token,"contact_as")
                call.enqueue(object : Callback<CMSDetailRESP>{
                    // A network failure only hides the loader. The WebView keeps whatever it
                    // showed before, and the user gets no message.
                    override fun onFailure(call: Call<CMSDetailRESP>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<CMSDetailRESP>, response: Response<CMSDetailRESP>) {
                        dialogLoader.hideProgressDialog()
                        // Only a 200 with a body loads the page. Retrofit gives no error body for
                        // other 2xx codes, so a 204 falls through both branches and nothing is
                        // shown.
                        if (response.code() == 200 && response.body() != null) {
                            // A status that is null or false leaves the WebView unchanged, with no
                            // alert.
                            if (response.body()!!.status != null && response.body()!!.status!!) {
                                if (response.body()!!.data != null) {
                                    val data = response.body()!!.data
                                    // Handed over as it is, not as a data: URL, so a '#' or '%' in the
                                    // page does not cut or garble it.
                                    webView.loadDataWithBaseURL(null, data!!.cmsData, "text/html", "UTF-8", null)
                                }
                            }
                        } else if (response.errorBody() != null) {
                            // This callback runs after getContactUs has returned, so the
                            // surrounding try/catch does not cover this parsing; an error body
                            // that is not JSON or has no "message" field shows nothing.
                            try {
                                val str = response.errorBody()!!.string()
                                val json = JSONObject(str)
                                Utils.showAlert(activity,json.getString("message"),true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })

            } else {
                Toast.makeText(activity, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // This only catches failures from the network check, service creation and enqueue.
            // Errors in the callbacks happen later, outside this try.
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }

}
