/*
 * Lets a driver pick one of five partner types from a list and sends that choice, with a mobile
 * number, to the server. onCreate works out the mobile number from intent extras or stored values,
 * builds the option list and binds it to the adapter, which reports taps back through onItemClick.
 * onItemClick keeps the chosen option's id in select, and the continue button calls
 * changeDriverType only when select is above zero. On a 200 response the returned driver type and
 * token are stored, and DocumentUpload opens with that driver type.
 */
package com.caldedex.driver.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.widget.Toast

import com.google.gson.Gson
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.adapter.SelectOptionAdapter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.SelectOptionModel
import com.caldedex.driver.model.apimodels.DriverTypePOST
import com.caldedex.driver.model.apimodels.RegisterRESP
import com.caldedex.driver.model.apimodels.SelectOptionRESP

import kotlinx.android.synthetic.main.activity_select_option.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelectOption : AppCompatActivity(), SelectOptionAdapter.viewHolder.OnItemClickListener {
    private var optionList: ArrayList<SelectOptionModel> = arrayListOf()
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var selectOptionAdapter: SelectOptionAdapter
    lateinit var dialogLoader: DialogLoader
    /**
     * Holds a SelectOptionModel id from 1 to 5, not a list position; 0 means nothing is chosen,
     * which is what the continue button checks for.
     */
    var select: Int = 0
    var isFrom: String = ""
    var mobileNumber: String = ""
    lateinit var email: String

    /**
     * Keeps a single choice: the tapped row takes isExpand, every other row is cleared, and select
     * holds that row's id rather than its position (0 once the row is deselected).
     */
    override fun onItemClick(position: Int, isExpand: Boolean) {
        optionList[position].isSelected = isExpand
        select = if (isExpand) optionList[position].id else 0

        for (index in 0 until optionList.size) {
            if (index != position)
                optionList[index].isSelected = false
        }
        selectOptionAdapter.notifyDataSetChanged()
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_option)
        rec_option_view.setHasFixedSize(true)
        dialogLoader = DialogLoader(this@SelectOption)
        layoutManager = LinearLayoutManager(this@SelectOption)
        rec_option_view.layoutManager = layoutManager

        // Parses the stored "driver" JSON as RegisterRESP.DriverData; it is used here only as a
        // fallback for the mobile number, read through safe calls.
        var driverDetails = Gson().fromJson(HaHaCarsApplication.getString(this@SelectOption, "driver"), RegisterRESP.DriverData::class.java)

        if (intent != null) {
            if (intent?.extras != null) {
                // The mobile number comes first from a "mobileNumber" extra, then from the stored
                // driver, then from the stored "mobileNumber" string below. With no extras at all,
                // the driver fallback is skipped and the stored string is used directly.
                if (intent?.extras?.getString("mobileNumber") != null)
                    mobileNumber = intent?.extras!!.getString("mobileNumber");
                else
                    mobileNumber = driverDetails?.mobileNumber?.toString() ?: "";
                if (intent?.extras?.getString("from") != null)
                    isFrom = intent?.extras!!.getString("from")
            }
        }

        // Catches both an empty value from the driver record and the case where the intent carried
        // no extras.
        if (TextUtils.isEmpty(mobileNumber))
            mobileNumber = HaHaCarsApplication.getString(this@SelectOption, "mobileNumber");

        // The number is saved only when non-empty, so an empty result never overwrites a stored
        // one.
        HaHaCarsApplication.setString(this@SelectOption, "screen", "SelectOption")
        if (!TextUtils.isEmpty(mobileNumber))
            HaHaCarsApplication.setString(this@SelectOption, "mobileNumber", mobileNumber)

        // The ids 1 to 5 are what changeDriverType sends as driverType. They follow list order, so
        // position 0 holds id 1, and every row starts unselected.
        optionList = arrayListOf()
        optionList.add(SelectOptionModel(1, resources.getString(R.string.driver_cum_owner), resources.getString(R.string.driver_cum_owner_message), false, "DriverOwner"))
        optionList.add(SelectOptionModel(2, resources.getString(R.string.non_driving_partner), resources.getString(R.string.non_driving_partner_message), false, "NonDrivingPartner"))
        optionList.add(SelectOptionModel(3, resources.getString(R.string.bike_partner), resources.getString(R.string.bike_partner_message), false, "BikePartner"))
        optionList.add(SelectOptionModel(4, resources.getString(R.string.driver_only), resources.getString(R.string.driver_only_message), false, "DriverOnly"))
        optionList.add(SelectOptionModel(5, getString(R.string.prider), getString(R.string.prider_message), false, "Prider"))
        // Matches the all-unselected list, so continue shows the alert until a row is tapped.
        select = 0
        selectOptionAdapter = SelectOptionAdapter(optionList, this@SelectOption, this)
        rec_option_view.adapter = selectOptionAdapter

        btn_continue.setOnClickListener {
            if (select > 0) {
                changeDriverType();
            } else {
                Utils.showAlert(this@SelectOption, resources.getString(R.string.please_select_any_driver), true)
            }
        }
    }

    /**
     * Sends mobileNumber and select as a DriverTypePOST. Without a network it only shows a toast
     * and sends nothing. The progress dialog is hidden in both callbacks and in the catch.
     */
    private fun changeDriverType() {
        try {
            if (Utils.isNetworkAvailable(this@SelectOption)) {
                dialogLoader.showProgressDialog()
                val retrofitService: RetrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val request = DriverTypePOST()
                request.mobileNumber = mobileNumber
                request.driverType = select
                retrofitService.changeDriverType(request).enqueue(object : Callback<SelectOptionRESP> {
                    // A network failure only hides the loader and logs the error. The user sees no
                    // message and can press continue again.
                    override fun onFailure(call: Call<SelectOptionRESP>, error: Throwable) {
                        dialogLoader.hideProgressDialog()
                        error.printStackTrace()
                    }

                    override fun onResponse(call: Call<SelectOptionRESP>, response: Response<SelectOptionRESP>) {
                        dialogLoader.hideProgressDialog()
                        // Only 200 counts as success; any other code shows the "msg" field of a
                        // JSON error body.
                        if (response.code() == 200) {
                            // The try in changeDriverType does not cover this code, because the
                            // callback runs later. A 200 response with no body therefore throws
                            // here, outside that try.
                            val driver = response.body()!!.data
                            val driverDetails = driver.driverData
                            HaHaCarsApplication.setString(this@SelectOption, "driverType", driverDetails.driverType)
                            HaHaCarsApplication.setString(this@SelectOption, "token", driver.token)
                            val i = Intent(this@SelectOption, DocumentUpload::class.java);
                            i.putExtra("driverType", driverDetails.driverType)
                            startActivity(i)
                        } else {
                            try {
                                // A missing error body, a body that is not JSON, or one without a
                                // "msg" key ends in the catch and only logs, so no alert appears.
                                var jObjError = JSONObject(response.errorBody()!!.string())
                                Utils.showAlert(this@SelectOption, jObjError.getString("msg"), true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
            } else {
                Toast.makeText(this@SelectOption, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Catches exceptions raised while building or enqueueing the request, closing the
            // dialog if it was already shown.
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }
}
