/*
 * Lists the signed-in user's drivers and lets them add or remove one. Each time the fragment
 * resumes, getMyDrivers fetches the list with the stored token and either fills the RecyclerView
 * through MyDriverInfoDetailAdapter or shows the empty-state text instead. removeDriver posts a
 * driver id, and a vehicle id when it is positive, and reloads the list once the server reports
 * success. Both requests share one DialogLoader. It is created in onViewCreated, which the
 * fragment lifecycle runs before onResume, so the loader exists when the first load starts.
 */
package com.caldedex.driver.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.activity.AddDriverActivity
import com.caldedex.driver.adapter.MyDriverInfoDetailAdapter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.MyDriverRESP

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyDriverInfo : Fragment()
{
    lateinit var rootView : View
    /**
     * Set in onViewCreated; both network methods show it before a request and hide it in every
     * callback branch that ends the work.
     */
    lateinit var dialogLoader : DialogLoader
    /**
     * Both views are bound in onCreateView, and the response handlers switch them between GONE and
     * VISIBLE so that only one is on screen after a load.
     */
    lateinit var tv_no_driver : TextView
    lateinit var rv_driver_info : RecyclerView

    var driverType = ""

    override fun onCreate(savedInstanceState : Bundle?)
    {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View?
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_my_driver_info, container, false)

        tv_no_driver = rootView.findViewById(R.id.tv_no_driver)
        rv_driver_info = rootView.findViewById(R.id.rv_driver_info)

        return rootView
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?)
    {
        dialogLoader = DialogLoader(activity as Context)

        // The button only opens AddDriverActivity. When the user comes back, onResume runs again
        // and reloads the list, so a newly added driver appears without any extra wiring here.
        view.findViewById<FloatingActionButton>(R.id.fab_add_driver).setOnClickListener(object :
                                                                                            View.OnClickListener
                                                                                        {
                                                                                            override fun onClick(
                                                                                                    view : View
                                                                                            )
                                                                                            {
                                                                                                val intent : Intent = Intent(
                                                                                                        activity as Context,
                                                                                                        AddDriverActivity::class.java
                                                                                                )
                                                                                                startActivity(intent)
                                                                                            }
                                                                                        })
    }

    /**
     * Loads the driver list asynchronously. The result is shown through the two bound views, and
     * this method returns nothing.
     */
    private fun getMyDrivers()
    {
        try
        {
            // When there is no network, only a short toast is shown and no request or loader is
            // started.
            if (Utils.isNetworkAvailable(activity as Context))
            {
                dialogLoader.showProgressDialog()
                val service = RetrofitExtra.getRetroAuthInstance("")
                        .create(RetrofitService::class.java)
                // The token saved in application storage under the key "token" is passed to the
                // service call.
                val token = HaHaCarsApplication.getString(activity as Context, "token")

                // enqueue returns at once. Retrofit on Android delivers the callbacks on the main
                // thread, so the view updates inside them need no thread switch.
                service.getMyDriversList(token)
                        .enqueue(object : Callback<MyDriverRESP>
                                 {
                                     override fun onFailure(
                                             call : Call<MyDriverRESP>,
                                             t : Throwable
                                     )
                                     {
                                         Log.e("", "onFailure")
                                         // A failed call only hides the loader. The views keep
                                         // whatever state the previous load left them in.
                                         dialogLoader.hideProgressDialog()
                                     }

                                     override fun onResponse(
                                             call : Call<MyDriverRESP>,
                                             response : Response<MyDriverRESP>
                                     )
                                     {
                                         Log.e("", "onResponse")
                                         dialogLoader.hideProgressDialog()
                                         // The user may have left the screen meanwhile; a detached
                                         // fragment has no activity to build the list with.
                                         if (!isAdded) return
                                         // If the body is null or status is false, the views are
                                         // left untouched, so stale data from an earlier load can
                                         // stay visible.
                                         if (response.body() != null)
                                         {
                                             if (response.body()!!.status)
                                             {
                                                 if (response.body()!!.data.requestList != null)
                                                 {
                                                     // For example, an empty requestList shows the "no
                                                     // driver" text, while a list of three entries hides
                                                     // the text and shows three rows.
                                                     if (response.body()!!.data.requestList.size > 0)
                                                     {
                                                         tv_no_driver.visibility = View.GONE
                                                         rv_driver_info.visibility = View.VISIBLE
                                                         // The fragment itself is handed to the adapter along
                                                         // with the list.
                                                         val adapter = MyDriverInfoDetailAdapter(
                                                                 activity as Context,
                                                                 response.body()!!.data.requestList,
                                                                 this@MyDriverInfo
                                                         )
                                                         // A new layout manager and adapter are attached on
                                                         // every successful load, replacing the previous ones
                                                         // instead of updating them.
                                                         rv_driver_info.layoutManager = LinearLayoutManager(
                                                                 activity as Context,
                                                                 LinearLayoutManager.VERTICAL,
                                                                 false
                                                         )
                                                         rv_driver_info.adapter = adapter
                                                     }
                                                     else
                                                     {
                                                         tv_no_driver.visibility = View.VISIBLE
                                                         rv_driver_info.visibility = View.GONE
                                                     }
                                                 }
                                                 else
                                                 {
                                                     tv_no_driver.visibility = View.VISIBLE
                                                     rv_driver_info.visibility = View.GONE
                                                 }
                                             }
                                         }
                                     }
                                 })
            }
            else
            {
                Toast.makeText(
                        activity as Context,
                        getString(R.string.no_internet),
                        Toast.LENGTH_SHORT
                ).show()
            }
        }
        catch (e : Exception)
        {
            // Exceptions thrown while starting the request, such as casting a null activity to
            // Context, are printed here. Exceptions raised later inside the callbacks are not
            // caught by this block.
            e.printStackTrace()
        }
    }

    /**
     * Asks the server to remove a driver and then refreshes the list. For example, driverId 12
     * with vehicleId 0 sends {"driverId":12}, and vehicleId 5 also adds 5 under Keys.vehicleId.
     */
    fun removeDriver(driverId : Int, position : Int, vehicleId : Int)
    {
        try
        {
            if (Utils.isNetworkAvailable(activity as Context))
            {
                dialogLoader.showProgressDialog()
                val service = RetrofitExtra.getRetroAuthInstance("")
                        .create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(activity as Context, "token")

                val json = JsonObject()
                json.addProperty("driverId", driverId)

                // A vehicle id of zero or less is left out of the request body entirely.
                if (vehicleId > 0)
                {
                    json.addProperty(Keys.vehicleId, vehicleId)
                }

                service.removeDriver(token, json)
                        .enqueue(object : Callback<JsonObject>
                                 {
                                     override fun onFailure(call : Call<JsonObject>, t : Throwable)
                                     {
                                         Log.e("", "onFailure")
                                         dialogLoader.hideProgressDialog()
                                     }

                                     override fun onResponse(
                                             call : Call<JsonObject>,
                                             response : Response<JsonObject>
                                     )
                                     {
                                         Log.e("", "onResponse")
                                         // The user may have left the screen meanwhile; a detached
                                         // fragment has no activity to show the answer on.
                                         if (!isAdded)
                                         {
                                             // The loader is still hidden on this early return,
                                             // because nothing else would dismiss it once the
                                             // fragment is detached.
                                             dialogLoader.hideProgressDialog()
                                             return
                                         }
                                         // Success needs both a non-null body and HTTP 200. Any
                                         // other response goes to the error branch, which reads
                                         // the error body instead.
                                         if (response.body() != null && response.code() == 200)
                                         {
                                             val responseString = response.body().toString()
                                             // The Gson JsonObject is turned into text and parsed
                                             // again with org.json so that status and msg can be
                                             // read as typed values.
                                             val responseJson = JSONObject(responseString)

                                             if (responseJson.getBoolean("status"))
                                             {
                                                 Utils.showAlert(
                                                         activity as Context,
                                                         responseJson.getString("msg"),
                                                         false
                                                 )
                                                 // The loader is not hidden here. getMyDrivers shows
                                                 // it again and hides it when the list response
                                                 // arrives, so the spinner covers both the delete and
                                                 // the reload.
                                                 getMyDrivers()
                                             }
                                             else
                                             {
                                                 // A false status hides the loader without showing
                                                 // the user any message.
                                                 dialogLoader.hideProgressDialog()
                                             }
                                         }
                                         else
                                         {
                                             dialogLoader.hideProgressDialog()
                                             try
                                             {
                                                 // The error body is expected to be JSON with a "msg"
                                                 // field, and it is shown with true as the alert's
                                                 // third argument. Any read or parse failure is
                                                 // swallowed by the empty catch, leaving only the
                                                 // hidden loader.
                                                 if (response.errorBody() != null)
                                                 {
                                                     val errorBody : ResponseBody? = response.errorBody()
                                                     val json : JSONObject =
                                                             JSONObject(errorBody!!.string())
                                                     Utils.showAlert(
                                                             activity as Context,
                                                             json.getString("msg"),
                                                             true
                                                     )
                                                 }
                                             }
                                             catch (ex : Exception)
                                             {

                                             }
                                         }
                                     }
                                 })
            }
            else
            {
                Toast.makeText(
                        activity as Context,
                        getString(R.string.no_internet),
                        Toast.LENGTH_SHORT
                ).show()
            }
        }
        catch (e : Exception)
        {
            e.printStackTrace()
        }
    }

    override fun onResume()
    {
        super.onResume()
        // The list is reloaded on every resume, including the first display and each return from
        // AddDriverActivity.
        getMyDrivers()
    }
}
