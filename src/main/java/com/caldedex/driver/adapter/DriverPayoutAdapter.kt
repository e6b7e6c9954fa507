/*
 * Shows payout summaries in a RecyclerView. onCreateViewHolder inflates item_driver_payout, and
 * the holder looks up its four TextViews once. onBindViewHolder fills them from the list entry at
 * that position and sends row taps to the caller's DriverPayoutInterface. The caller's ArrayList
 * is held as passed, so changes made to it show only after the caller notifies the adapter.
 */
package com.caldedex.driver.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.caldedex.driver.R
import com.caldedex.driver.model.apimodels.DriverPayoutRESP

import java.text.SimpleDateFormat
import java.util.Locale

class DriverPayoutAdapter(private val context: Context, private val driverPayoutModels: ArrayList<DriverPayoutRESP.AllPaymentDatum>, private val driverPayoutInterface: DriverPayoutInterface) : RecyclerView.Adapter<DriverPayoutAdapter.DriverPayoutHolder>(){

    /**
     * Output format: two-digit day, full month name in the device locale, four-digit year.
     */
    private val sdf = SimpleDateFormat("dd-MMMM-yyyy", Locale.getDefault())
    /**
     * Input format the payout date string is parsed with before being reformatted by sdf.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    class DriverPayoutHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        var tvPayoutDate: TextView
        var tvTripFare: TextView
        var tvCommunity: TextView
        var tvEarning: TextView

        init {
            tvTripFare = itemView.findViewById(R.id.tv_trip_fare)
            tvCommunity = itemView.findViewById(R.id.tv_haha_community)
            tvEarning = itemView.findViewById(R.id.tv_earning)
            tvPayoutDate = itemView.findViewById(R.id.tv_payout_date)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DriverPayoutHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_driver_payout, viewGroup, false)
        return DriverPayoutHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: DriverPayoutHolder, position: Int) {
        val driverPayoutModel = driverPayoutModels[position]

        holder.tvPayoutDate.text = sdf.format(simpleDateFormat.parse(driverPayoutModel.date))
        // Amounts are shown as received, prefixed with the rupee sign, with no rounding or
        // grouping.
        holder.tvTripFare.text = "₹ "+driverPayoutModel.fare
        holder.tvCommunity.text = "₹ "+driverPayoutModel.commission
        holder.tvEarning.text = "₹ "+driverPayoutModel.earning

        // The lambda captures this bind's position and model; rebinding the row replaces the
        // listener with new values.
        holder.itemView.setOnClickListener {
            driverPayoutInterface.onItemClick(position, driverPayoutModel)
        }
    }

    override fun getItemCount(): Int {
        return driverPayoutModels.size
    }

    /**
     * Implemented by the host to react when a payout row is tapped.
     */
    interface DriverPayoutInterface{
        fun onItemClick(position: Int, model: DriverPayoutRESP.AllPaymentDatum)
    }
}
