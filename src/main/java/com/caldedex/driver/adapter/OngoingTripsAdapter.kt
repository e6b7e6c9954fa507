/*
 * Binds a list of trips to recycled rows. Each row shows the rider's name, the boarding and
 * destination addresses, a main trip button and a cancel button. The buttons' widths, labels and
 * visibility depend on the trip's status. The next, previous, trip and cancel controls report the
 * row's position to the caller's OnGoingTripInterface, and the two buttons also pass the trip
 * itself. The contact controls open the phone dialer directly. The three LayoutParams fields are
 * single instances shared by every bound row.
 */
package com.caldedex.driver.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.caldedex.driver.R
import com.caldedex.driver.model.apimodels.TripAvailableRESP

/**
 * getItemCount reads tripsList directly, so changes the caller makes to the list appear only after
 * the adapter is notified in the usual RecyclerView way.
 */
class OngoingTripsAdapter(var context: Context, var tripsList: ArrayList<TripAvailableRESP.Trip>,
                          var onGoingTripInterface: OnGoingTripInterface) : RecyclerView.Adapter<OngoingTripsAdapter.OngoinTripsHolder>() {

    /**
     * The main button uses a MATCH_PARENT width with weight 1, so in the status-4 layout it fills
     * the row while the cancel button is gone.
     */
    private val endTripParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
    /**
     * Start and cancel each use weight 0.5, so the two buttons split the row evenly.
     */
    private val startTripParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f)
    private val cancelTripParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): OngoinTripsHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_ongoing_trips, viewGroup, false)
        return OngoinTripsHolder(view)
    }

    override fun onBindViewHolder(holder: OngoinTripsHolder, position: Int) {
        // This is reset on every bind, and because the params object is shared, the margin applies
        // to every row's cancel button.
        cancelTripParam.leftMargin = context.resources.getDimension(R.dimen._4sdp).toInt()
        var trip: TripAvailableRESP.Trip = tripsList.get(position)
        var rider = trip.rider
        // If no address of a type is found, the empty string stays and the row shows only the
        // label; if several addresses share a type, the last one in the list wins.
        var source = ""
        var destination = ""
        if (trip.tripAddress != null && trip.tripAddress!!.size > 0) {
            // address type 1 is the boarding point, 2 the destination
            for (addresses in trip.tripAddress) {
                // A type-1 address with a null address throws here and aborts the bind.
                if (addresses.addressType != null && addresses.addressType == 1) {
                    source = addresses.address!!
                } else if (addresses.addressType != null && addresses.addressType == 2) {
                    destination = addresses.address!!
                }
            }
        }
        // The rider is unwrapped with !!, so a trip without a rider throws during the bind.
        holder.tvRiderName.text = "${rider!!.firstName} ${rider.lastName}"
        // The number is hidden but still filled in and given a click listener, so the dialer stays
        // reachable through ivContactNo.
        holder.tvContactNo.visibility = View.GONE
        holder.tvContactNo.text = "" + rider.mobileNumber
        holder.tvContactNo.paintFlags = holder.tvContactNo.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        val sourceString = "Boarding - " + source
        val spannableSource = SpannableString(sourceString)
        // The span covers the first 10 characters, "Boarding -", so the trailing space and the
        // address keep the default style.
        spannableSource.setSpan(ForegroundColorSpan(Color.GRAY), 0, 10, 0)
        spannableSource.setSpan(StyleSpan(Typeface.BOLD), 0, 10, 0)
        holder.tvSource.text = spannableSource

        val destinationString = "Destination - " + destination
        val spannableDestination = SpannableString(destinationString)
        // The span covers 13 characters, "Destination -", out of the 14-character prefix.
        spannableDestination.setSpan(ForegroundColorSpan(Color.GRAY), 0, 13, 0)
        spannableDestination.setSpan(StyleSpan(Typeface.BOLD), 0, 13, 0)
        holder.tvDestination.text = spannableDestination
        // Status 1 and every other non-null value show the start label with two half-width buttons
        // and the destination hidden; status 4 shows one full-width button with the destination
        // visible.
        if (trip.status != null) {
            when {
                trip.status == 1 -> {
                    holder.btnTrip.layoutParams = startTripParam
                    holder.btnCancelTrip.layoutParams = cancelTripParam
                    holder.btnTrip.text = context.resources.getString(R.string.start_trip_btn)
                    holder.tvDestination.visibility = View.INVISIBLE
                    holder.btnCancelTrip.visibility = View.VISIBLE
                }
                trip.status == 4 -> {
                    holder.btnTrip.layoutParams = endTripParam
                    holder.btnCancelTrip.visibility = View.GONE
                    // A value of 1 selects the stop label, and any other value, including null,
                    // selects the end label.
                    if (trip.isReturnTrip == 1) {
                        holder.btnTrip.text = context.resources.getString(R.string.stop_trip_btn)
                    } else {
                        holder.btnTrip.text = context.resources.getString(R.string.end_trip_btn)
                    }
                    holder.tvDestination.visibility = View.VISIBLE
                }
                else -> {
                    holder.btnTrip.layoutParams = startTripParam
                    holder.btnCancelTrip.layoutParams = cancelTripParam
                    holder.btnTrip.text = context.resources.getString(R.string.start_trip_btn)
                    holder.tvDestination.visibility = View.INVISIBLE
                    holder.btnCancelTrip.visibility = View.VISIBLE
                }
            }
        } else {
            // With a null status only the label is set, so button widths and visibility stay as
            // the recycled holder last had them.
            holder.btnTrip.text = context.resources.getString(R.string.start_trip_btn)
        }
        try {
            holder.ivNext.setOnClickListener {
                // The lambda passes the position this row had when it was bound.
                onGoingTripInterface.onMoveNext(position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            holder.ivPrevious.setOnClickListener {
                onGoingTripInterface.onMovePrevious(position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        holder.btnTrip.setOnClickListener {
            try {
                // The trip is looked up in tripsList at click time using the bound position, and
                // any exception from the lookup or the callback is printed, not rethrown.
                onGoingTripInterface.onStartEndTrip(tripsList.get(position), position)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        holder.btnCancelTrip.setOnClickListener {
            try {
                onGoingTripInterface.onCancelTrip(tripsList.get(position), position)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        holder.tvContactNo.setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${rider.mobileNumber}"))
            context.startActivity(intent)
        }
        holder.ivContactNo.setOnClickListener {
            // performClick runs tvContactNo's listener, so both controls dial the same number.
            holder.tvContactNo.performClick()
        }
    }

    override fun getItemCount(): Int {
        return tripsList.size
    }

    /**
     * All nine views are looked up once when the holder is created, and each later bind reuses
     * them.
     */
    class OngoinTripsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivNext: ImageView = itemView.findViewById(R.id.iv_next)
        var ivPrevious: ImageView = itemView.findViewById(R.id.iv_previous)
        var tvRiderName: TextView = itemView.findViewById(R.id.tv_name)
        var tvContactNo: TextView = itemView.findViewById(R.id.tv_contact_no)
        var tvSource: TextView = itemView.findViewById(R.id.tv_source)
        var tvDestination: TextView = itemView.findViewById(R.id.tv_destination)
        var btnTrip: Button = itemView.findViewById(R.id.btn_trip)
        var ivContactNo: ImageView = itemView.findViewById(R.id.iv_contact_no)
        var btnCancelTrip: Button = itemView.findViewById(R.id.btn_cancel_trip)
    }

    /**
     * The implementer receives positions as captured at bind time.
     */
    interface OnGoingTripInterface {
        fun onStartEndTrip(tripData: TripAvailableRESP.Trip, position: Int)

        fun onCancelTrip(tripData: TripAvailableRESP.Trip, position: Int)

        fun onMoveNext(position: Int)

        fun onMovePrevious(position: Int)
    }
}
