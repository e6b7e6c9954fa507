/*
 * Shows one payout's passbook entries as rows. Each row holds the trip end date, payment method,
 * from and to addresses, fare, commission and earning. onBindViewHolder reads the PassBook at that
 * position and uses default texts when the date, trip or address list is missing. Every text view
 * is set on every bind, so a recycled holder never keeps an earlier row's values. The two date
 * formats are public fields shared by all rows.
 */
package com.caldedex.driver.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.caldedex.driver.R
import com.caldedex.driver.model.apimodels.DriverPayoutDetailRESP

import java.text.SimpleDateFormat
import java.util.Locale

class DriverPayoutDetailsAdapter(private val context: Context, private val payoutList: ArrayList<DriverPayoutDetailRESP.PassBook>) : RecyclerView.Adapter<DriverPayoutDetailsAdapter.DriverPayoutDetailsHolder>(){

    /**
     * Parses endTrip, which carries a time part that the shown date drops.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    /**
     * Output format with the abbreviated month name in the device locale.
     */
    val simpleDateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())

    class DriverPayoutDetailsHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        var tvDate: TextView
        var tvPayment: TextView
        var tvFrom: TextView
        var tvTo: TextView
        var tvTripFare: TextView
        var tvCommission: TextView
        var tvEarning: TextView

        init {
            tvDate = itemView.findViewById(R.id.tv_date)
            tvPayment = itemView.findViewById(R.id.tv_payment)
            tvFrom = itemView.findViewById(R.id.tv_from)
            tvTo = itemView.findViewById(R.id.tv_to)
            tvTripFare = itemView.findViewById(R.id.tv_trip_fare)
            tvCommission = itemView.findViewById(R.id.tv_commission)
            tvEarning = itemView.findViewById(R.id.tv_your_earning)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DriverPayoutDetailsHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_driver_payout_detail, viewGroup, false)
        return DriverPayoutDetailsHolder(view)
    }

    override fun onBindViewHolder(holder: DriverPayoutDetailsHolder, position: Int) {
        val payoutModel = payoutList[position]
        // endTrip comes as yyyy-MM-dd HH:mm:ss
        if (!TextUtils.isEmpty(payoutModel.endTrip)){
            holder.tvDate.text = simpleDateFormat.format(sdf.parse(payoutModel.endTrip))
        }else{
            // TextUtils.isEmpty is true for both null and empty, and either case shows the pattern
            // text itself as a placeholder date.
            holder.tvDate.text =  "dd-MMM-yyyy"
        }

        if (payoutModel.trip != null){
            // Codes 1, 2 and 3 map to cash, wallet and pass. Any other code, like a null trip
            // below, shows cash.
            when (payoutModel.trip.paymentType){
                1 -> holder.tvPayment.text = context.resources.getString(R.string.cash)
                2 -> holder.tvPayment.text = context.resources.getString(R.string.wallet)
                3 -> holder.tvPayment.text = context.resources.getString(R.string.pass)
                else ->holder.tvPayment.text = context.resources.getString(R.string.cash)
            }
            // A null address list and an empty one are handled alike: both texts are cleared so a
            // recycled row does not show the previous trip's addresses.
            if (payoutModel.trip.tripAddress != null){
                // The first entry with addressType 1 (from) and the first with 2 (to) are shown; a
                // list without one of them leaves that text empty.
                if (payoutModel.trip.tripAddress.size > 0){
                    holder.tvFrom.text = payoutModel.trip.tripAddress.firstOrNull { it.addressType == 1 }?.address ?: ""
                    holder.tvTo.text = payoutModel.trip.tripAddress.firstOrNull { it.addressType == 2 }?.address ?: ""
                }else{
                    holder.tvFrom.text = ""
                    holder.tvTo.text = ""
                }
            }else{
                holder.tvFrom.text = ""
                holder.tvTo.text = ""
            }
        }else{
            // With no trip at all, the payment falls back to cash and both address texts are
            // cleared.
            holder.tvPayment.text = context.resources.getString(R.string.cash)
            holder.tvFrom.text = ""
            holder.tvTo.text = ""
        }


        holder.tvTripFare.text = "₹ " + payoutModel.totalPrice
        // The leading minus marks the commission as a deduction from the fare.
        holder.tvCommission.text = "-₹ " + payoutModel.commissionAmount
        // Earning is totalPrice minus commissionAmount, worked out in decimal (so 2.3 - 0.3 is 2,
        // not 1.999...) and truncated toward zero: 250.5 - 30.25 = 220.25 shows "₹ 220". Fare and
        // commission are shown unrounded.
        holder.tvEarning.text = "₹ " + (payoutModel.totalPrice.toBigDecimal() - (payoutModel.commissionAmount.toBigDecimal())).toInt()

    }

    /**
     * One row per passbook entry; an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return payoutList.size
    }
}
