/*
 * Shows outstation trip offers in a RecyclerView, one row per OutStationModel.Datum from the list
 * given at construction. Each row shows the first trip address as pickup, the last as drop and the
 * schedule text as pickup time. The Accept and Reject buttons do no work themselves: they pass the
 * row's position and item to the OnItemClickInterface supplied by the caller, which decides what
 * happens next.
 */
package com.caldedex.driver.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.caldedex.driver.R
import com.caldedex.driver.model.OutStationModel

class OutStationAdapter(var context: Context, private var outStationsList: ArrayList<OutStationModel.Datum>, private var onItemClickInterface: OnItemClickInterface) : RecyclerView.Adapter<OutStationAdapter.OutStationHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): OutStationHolder =
            OutStationHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_out_station, viewGroup, false))

    override fun onBindViewHolder(holder: OutStationHolder, position: Int) {
        val outStationTripsModel = outStationsList[position]
        val addresses = outStationTripsModel.tripAddress
        // A trip with a single address shows it as both pickup and drop. With three addresses,
        // index 0 is the pickup and index 2 is the drop.
        if (addresses != null && addresses.size > 0) {
            holder.tvPickup.text = addresses[0].address
            holder.tvDrop.text = addresses[addresses.size - 1].address
        } else {
            // Text is cleared rather than left alone because holders are recycled and would
            // otherwise keep the addresses of an earlier trip.
            holder.tvPickup.text = ""
            holder.tvDrop.text = ""
        }
        val schedule = outStationTripsModel.tripSchedule
        if (schedule != null) {
            if (!TextUtils.isEmpty(schedule.tripSchedule)) {
                holder.tvPickupTime.text = schedule.tripSchedule
            } else {
                holder.tvPickupTime.text = ""
            }
        } else {
            holder.tvPickupTime.text = ""
        }

        // The position is the one captured when this row was bound. The listener is replaced on
        // every bind, so it refers to the item most recently bound to this holder.
        holder.btnAccept.setOnClickListener {
            onItemClickInterface.onItemClick(position, outStationTripsModel)
        }

        holder.btnReject.setOnClickListener {
            onItemClickInterface.onRejectOutStation(position, outStationTripsModel)
        }

    }

    override fun getItemCount(): Int {
        return outStationsList.size
    }

    interface OnItemClickInterface {
        fun onItemClick(position: Int, model: OutStationModel.Datum)
        fun onRejectOutStation(position: Int, model: OutStationModel.Datum)
    }

    class OutStationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDrop: TextView = itemView.findViewById(R.id.tv_drop)
        var tvPickup: TextView = itemView.findViewById(R.id.tv_pickup)
        var btnAccept: Button = itemView.findViewById(R.id.btn_accept)
        var tvPickupTime: TextView = itemView.findViewById(R.id.tv_pickup_time)
        var btnReject: Button = itemView.findViewById(R.id.btn_reject)
    }
}
