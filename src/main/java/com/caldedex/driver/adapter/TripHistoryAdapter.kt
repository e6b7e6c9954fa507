package com.caldedex.driver.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldedex.driver.R
import com.caldedex.driver.model.apimodels.TripHistoryRESP
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.StringTokenizer

class TripHistoryAdapter(val tripHistoryList: List<TripHistoryRESP.Row>, val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     *
     * [onCreateViewHolder] inflates item_trip_history for the recyclerview
     * */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself. Passing parent still
        // applies the item's layout params.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_trip_history, parent, false)
        return viewHolder(v)
    }

    /**
     *
     * used to get recyclerview size
     * */
    override fun getItemCount(): Int {
        return tripHistoryList.size
    }

    /**
     *
     * [onBindViewHolder] used to bind data to holder
     * */
    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is viewHolder) {
            holder.txUserName.text = tripHistoryList[position].rider.firstName.toString() + " " + tripHistoryList[position].rider.lastName
            // At least one integer digit and exactly two decimals, e.g. 5 -> "₹5.00" and 0.5 ->
            // "₹0.50".
            holder.txFarePrice.text = "₹" + DecimalFormat("#0.00").format(tripHistoryList[position].totalPrice)
            val strDateTime = tripHistoryList[position].trip.startTripDateTime
            // cleared first, so a recycled row shows no other trip's times
            holder.txFareStatus.text = ""
            try {
                // StringTokenizer splits on whitespace, so the value must read "<date> <time>". A
                // missing time token throws NoSuchElementException, caught below, and txFareStatus
                // then stays empty.
                val tokenizer = StringTokenizer(strDateTime)
                // skip the date part, keep the time part
                tokenizer.nextToken()
                val strStartTime = tokenizer.nextToken()
                // HH is the 24-hour field. For example, "12:15:00" parses and sdf2 shows it as
                // "12:15 PM", with the AM/PM marker from the default locale.
                val sdf = SimpleDateFormat("HH:mm:ss")
                val sdf2 = SimpleDateFormat("hh:mm a")
                val strEndDateTime = tripHistoryList[position].trip.endTripDateTime
                val st = StringTokenizer(strEndDateTime)
                st.nextToken()
                val strEndTime = st.nextToken()
                var start: Date? = null
                var end: Date? = null
                try {
                    start = sdf.parse(strStartTime)
                    end = sdf.parse(strEndTime)
                    holder.txFareStatus.text = sdf2.format(start) + " To " + sdf2.format(end)
                    println("Time Display: " + sdf2.format(start))
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Only status 5 shows green with the price and fare type. INVISIBLE hides them but
            // keeps their space, so the row layout doesn't shift. Both branches set colour and
            // visibility, so a reused holder never keeps the previous row's state.
            if (tripHistoryList[position].trip.status != null && tripHistoryList[position].trip.status == 5) {
                holder.txFareStatus.setTextColor(context.resources.getColor(R.color.light_green))
                holder.txFarePrice.visibility = View.VISIBLE
                holder.txFareType.visibility = View.VISIBLE
            } else {
                holder.txFareStatus.setTextColor(context.resources.getColor(R.color.dark_red))
                holder.txFarePrice.visibility = View.INVISIBLE
                holder.txFareType.visibility = View.INVISIBLE
            }

            // A non-empty corporate company name is shown; otherwise the fare type falls back to
            // the cash label.
            if (tripHistoryList[position].trip != null && tripHistoryList[position].trip.corporate != null && !TextUtils.isEmpty(tripHistoryList[position].trip.corporate.companyName))
                holder.txFareType.text = tripHistoryList[position].trip.corporate.companyName
            else
                holder.txFareType.text = context.resources.getString(R.string.cash)
        }
    }


    /***
     *  holds the views of one trip history item
     */
    class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txUserName: TextView = itemView.findViewById(R.id.tx_user_name)
        val txFarePrice: TextView = itemView.findViewById(R.id.tx_price)
        val txFareStatus: TextView = itemView.findViewById(R.id.tx_time)
        val txFareType: TextView = itemView.findViewById(R.id.tx_fare_type)
    }
}
