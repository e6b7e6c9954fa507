/*
 * Shows the driver's outstation trip requests fetched from the server and lets the driver accept
 * or reject each one. onViewCreated creates the loader and layout manager, then calls
 * getOutStationList, whose callback either builds a new adapter over outStationsList or shows the
 * empty-state text. Adapter clicks come back through onItemClick and onRejectOutStation, which
 * send the trip id to the accept or reject endpoint. An accepted trip triggers a full reload of
 * the list, while a rejected trip is removed locally by its position. All of these share
 * dialogLoader, outStationsList and outStationAdapter, so no request may start before
 * onViewCreated has run.
 */
package com.caldedex.driver.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.adapter.OutStationAdapter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.OutStationModel

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Outstation Trip requests
 */
class OutStationFragment : Fragment(), OutStationAdapter.OnItemClickInterface {

    /**
     * Filled from the arguments bundle in onCreate, under the keys that newInstance writes.
     */
    private var mParam1: String? = null
    private var mParam2: String? = null
    lateinit var rootView: View
    private val TAG = "OutStationFragment"
    lateinit var rvOutStation: RecyclerView
    lateinit var tvNoOutStation: TextView
    /**
     * Created in onViewCreated. Every request method shows and hides it, so those methods depend
     * on that lifecycle step having run first.
     */
    lateinit var dialogLoader: DialogLoader
    /**
     * Assigned only when a fetch returns a non-empty data list, which is why the reject callback
     * checks isInitialized before it uses the adapter.
     */
    lateinit var outStationAdapter: OutStationAdapter
    /**
     * Replaced by a fresh list on each fetch response. The reject path then removes rows from it
     * by adapter position.
     */
    var outStationsList = ArrayList<OutStationModel.Datum>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParam1 = arguments!!.getString(ARG_PARAM1);
            mParam2 = arguments!!.getString(ARG_PARAM2);
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false for attachToRoot leaves it to the fragment machinery to add the returned
        // view to the container.
        rootView = inflater.inflate(R.layout.fragment_out_station, container, false);
        rvOutStation = rootView.findViewById(R.id.rv_out_station);
        tvNoOutStation = rootView.findViewById(R.id.tv_no_outstation);
        return rootView;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must exist before getOutStationList runs, because that method shows the progress dialog
        // straight away.
        dialogLoader = DialogLoader(activity)
        rvOutStation.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Runs every time the view is created, so coming back to this fragment fetches the list
        // again.
        getOutStationList()
    }

    private fun getOutStationList() {
        try {
            // When offline, only a toast appears, and the list and empty text keep their current
            // visibility.
            if (Utils.isNetworkAvailable(activity)) {
                dialogLoader.showProgressDialog()
                val apiService = RetrofitExtra.getRetroAuthInstance("")
                        .create(RetrofitService::class.java)
                // The stored token is sent as-is here, with no isLoggedIn check, unlike the accept
                // and reject calls.
                val token = HaHaCarsApplication.getString(activity, Keys.token)
                val call = apiService.getOutstationList(token)
                call.enqueue(object : Callback<OutStationModel> {
                    override fun onResponse(call: Call<OutStationModel>, response: Response<OutStationModel>) {
                        dialogLoader.hideProgressDialog()
                        // The user may have left the screen meanwhile; a detached fragment has no
                        // activity to build the list with.
                        if (!isAdded) return
                        // Starts from an empty list so that a reload does not append rows onto the
                        // previous result.
                        outStationsList = arrayListOf()
                        Log.e(TAG, "getOutStationList : onResponse")
                        // Four cases fall back to the empty-state text: a null body, a false
                        // status, null data and empty data.
                        if (response.body() != null) {
                            val status = response.body()!!.status
                            if (status) {
                                if (response.body()!!.data != null) {
                                    if (response.body()!!.data.size > 0) {
                                        rvOutStation.visibility = View.VISIBLE
                                        tvNoOutStation.visibility = View.GONE

                                        outStationsList.addAll(response.body()!!.data)
                                        // A new adapter is built on each successful fetch, with
                                        // this fragment as its click listener.
                                        outStationAdapter = OutStationAdapter(activity!!, outStationsList, this@OutStationFragment)
                                        rvOutStation.adapter = outStationAdapter;

                                    } else {
                                        rvOutStation.visibility = View.GONE
                                        tvNoOutStation.visibility = View.VISIBLE
                                    }
                                } else {
                                    rvOutStation.visibility = View.GONE
                                    tvNoOutStation.visibility = View.VISIBLE
                                }
                            } else {
                                rvOutStation.visibility = View.GONE
                                tvNoOutStation.visibility = View.VISIBLE
                            }
                        } else {
                            rvOutStation.visibility = View.GONE
                            tvNoOutStation.visibility = View.VISIBLE
                        }
                    }

                    // On a network failure the empty-state text shows, with the no-connection
                    // message.
                    override fun onFailure(call: Call<OutStationModel>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                        rvOutStation.visibility = View.GONE
                        tvNoOutStation.visibility = View.VISIBLE
                        // Uses the root view's context to build the toast.
                        Toast.makeText(rootView.context, R.string.no_internet, Toast.LENGTH_SHORT).show()
                    }

                })
            } else {
                Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (e: Exception) {
            // Catches exceptions thrown while building or enqueuing the call, such as from the
            // loader or the service lookup. Code inside the callbacks runs later and is outside
            // this try.
            dialogLoader.hideProgressDialog();
            e.printStackTrace()
        }

    }


    private fun acceptOutStationApi(tripId: Int) {
        if (Utils.isNetworkAvailable(activity)) {
            dialogLoader.showProgressDialog()
            val apiService = RetrofitExtra.getRetroAuthInstance("")
                    .create(RetrofitService::class.java)

            // The request body is a single property: the trip id under the key Keys.tripId.
            val jsonObject = JsonObject()
            jsonObject.addProperty(Keys.tripId, tripId)

            val token: String
            // When the user is not logged in, an empty token is sent instead of the stored one.
            if (HaHaCarsApplication.getBoolean(activity, "isLoggedIn")) {
                token = HaHaCarsApplication.getString(activity, Keys.token);
            } else {
                token = ""
            }

            val call = apiService.acceptOutStationRequest(token, jsonObject)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    dialogLoader.hideProgressDialog()
                    Log.e(TAG, "acceptOutStationApi : onResponse: ");
                    if (response.body() != null) {
                        // The Gson JsonObject is written back to text and parsed into an org.json
                        // JSONObject so that optBoolean and optString can be used on it.
                        val responseJson = JSONObject(response.body().toString())
                        var internalError = true;
                        // A missing status counts as an error. Only a status that reads as true
                        // clears the flag.
                        if (Utils.contains(responseJson, "status") && responseJson.optBoolean("status")) {
                            internalError = false;
                        }

                        if (internalError) {
                            // A failed status with no message, or with an empty message, shows
                            // nothing to the user.
                            if (Utils.contains(responseJson, "msg") && !TextUtils.isEmpty(responseJson.optString("msg"))) {
                                Utils.showAlert(activity, responseJson.optString("msg"), true);
                            }
                        }
                        // The list is reloaded after any non-null body, whether the status was
                        // true or false, so the screen follows the server's state.
                        getOutStationList()
                    } else if (response.errorBody() != null) {
                        val errorString = response.errorBody()!!.string();
                        if (!TextUtils.isEmpty(errorString)) {
                            // Only text wrapped in braces is treated as a JSON object; any other
                            // error text, such as an HTML page, shows no alert.
                            if (errorString.startsWith("{") && errorString.endsWith("}")) {
                                val responseJson = JSONObject(errorString)
                                if (Utils.contains(responseJson, "msg") && !TextUtils.isEmpty(responseJson.optString("msg"))) {
                                    Utils.showAlert(activity, responseJson.optString("msg"), true);
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.e(TAG, "acceptOutStationApi : onFailure: ");
                    dialogLoader.hideProgressDialog()
                    t.printStackTrace();
                }
            })
        } else {
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike accept, reject does not refetch the list. It drops the row at the given position on
     * success.
     */
    private fun rejectOutStationApi(tripId: Int, position: Int) {
        if (Utils.isNetworkAvailable(activity)) {
            dialogLoader.showProgressDialog()
            val apiService = RetrofitExtra.getRetroAuthInstance("")
                    .create(RetrofitService::class.java)

            val jsonObject = JsonObject()
            jsonObject.addProperty(Keys.tripId, tripId)

            val token: String
            if (HaHaCarsApplication.getBoolean(activity, "isLoggedIn")) {
                token = HaHaCarsApplication.getString(activity, Keys.token);
            } else {
                token = ""
            }
            val call = apiService.rejectOutStationTrips(token, jsonObject)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    dialogLoader.hideProgressDialog()
                    Log.e(TAG, "rejectOutStationTrips : onResponse: ");
                    if (response.body() != null) {
                        val responseJson = JSONObject(response.body().toString())
                        var internalError = true;
                        if (Utils.contains(responseJson, "status") && responseJson.optBoolean("status")) {
                            internalError = false;
                        }

                        if (internalError) {
                            if (Utils.contains(responseJson, "msg") && !TextUtils.isEmpty(responseJson.optString("msg"))) {
                                Utils.showAlert(activity, responseJson.optString("msg"), true);
                            }
                        } else {
                            // Guards against a stale position. For example, with 3 rows and
                            // position 3, nothing is removed.
                            if (outStationsList.size > position) {
                                outStationsList.removeAt(position)
                            }

                            // The adapter is missing if no fetch has yet returned non-empty data.
                            if (this@OutStationFragment::outStationAdapter.isInitialized) {
                                outStationAdapter.notifyDataSetChanged()
                            }

                            // Removing the last row switches to the empty-state text. For example,
                            // a single row at position 0 is removed and the list becomes empty.
                            if (outStationsList.isEmpty()) {
                                rvOutStation.visibility = View.GONE
                                tvNoOutStation.visibility = View.VISIBLE
                            }
                        }
                    } else if (response.errorBody() != null) {
                        val errorString = response.errorBody()!!.string();
                        if (!TextUtils.isEmpty(errorString)) {
                            if (errorString.startsWith("{") && errorString.endsWith("}")) {
                                val responseJson = JSONObject(errorString)
                                if (Utils.contains(responseJson, "msg") && !TextUtils.isEmpty(responseJson.optString("msg"))) {
                                    Utils.showAlert(activity, responseJson.optString("msg"), true);
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.e(TAG, "rejectOutStationTrips : onFailure: ");
                    dialogLoader.hideProgressDialog()
                    t.printStackTrace();
                }
            })
        } else {
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Negative positions are ignored, so no request is sent for them.
     */
    override fun onItemClick(position: Int, model: OutStationModel.Datum) {
        if (position >= 0) {
            acceptOutStationApi(model.id)
        }
    }

    override fun onRejectOutStation(position: Int, model: OutStationModel.Datum) {
        // Same negative-position filter as accept. The position is passed along so the row can be
        // removed locally afterwards.
        if (position >= 0) {
            rejectOutStationApi(model.id, position)
        }
    }

    /**
     * Holds the argument keys shared by newInstance and onCreate.
     */
    companion object {
        private var ARG_PARAM1: String = "param1"
        private var ARG_PARAM2: String = "param2"
        /**
         * Stores both strings in the arguments bundle, which onCreate reads back when the fragment
         * is created.
         */
        fun newInstance(param1: String, param2: String): OutStationFragment {
            val fragment = OutStationFragment();
            val args = Bundle();
            args.putString(ARG_PARAM1, param1);
            args.putString(ARG_PARAM2, param2);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * The title is set on every resume, so coming back to this fragment restores the toolbar text.
     * This happens only when the host is a MainActivity.
     */
    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            // The toolbar text view belongs to the activity's layout, so it is looked up on the
            // activity rather than on rootView.
            val toolbarText = (activity as MainActivity).findViewById<TextView>(R.id.icon_text);
            toolbarText.setText(resources.getString(R.string.outstation_request));
        }
    }
}
