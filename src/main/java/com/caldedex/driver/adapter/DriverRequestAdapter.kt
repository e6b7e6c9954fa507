/*
 * Binds each driving request to an item_driving_request row that shows the requester's first and
 * last name and city. The accept and reject buttons are routed back to the DrivingRequests
 * fragment, which makes the server calls.
 */
package com.caldedex.driver.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.caldedex.driver.R
import com.caldedex.driver.fragment.DrivingRequests
import com.caldedex.driver.model.apimodels.DrivingRequestRESP

/**
 * Requests owners sent to this driver: the owner's name and city, accept or reject.
 */
class DriverRequestAdapter(var activity: FragmentActivity?, private var requestList: List<DrivingRequestRESP.RequestList>,
                           private var fragment: DrivingRequests) : RecyclerView.Adapter<DriverRequestAdapter.RequestHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RequestHolder =
            RequestHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_driving_request, viewGroup, false))

    override fun onBindViewHolder(holder: RequestHolder, position: Int) {
        val request = requestList[position]
        // With no requestedBy, the name and city stay blank rather than showing "null".
        holder.tvOwnerName.text = request.requestedBy?.let { "${it.firstName} ${it.lastName}" } ?: ""
        holder.tvOwnerCity.text = request.requestedBy?.city ?: ""
        // Both buttons pass the request id for the server and the row position as it was when the
        // row was bound.
        holder.btnAccept.setOnClickListener { fragment.acceptDriverRequest(request.id, position) }
        holder.btnReject.setOnClickListener { fragment.rejectDriverRequest(request.id, position) }
    }

    override fun getItemCount(): Int = requestList.size

    /**
     * Finds the four views once per row, so binding only sets text and listeners.
     */
    class RequestHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvOwnerName: TextView = itemView.findViewById(R.id.tv_owner_name)
        var tvOwnerCity: TextView = itemView.findViewById(R.id.tv_owner_city)
        var btnAccept: Button = itemView.findViewById(R.id.btn_accept)
        var btnReject: Button = itemView.findViewById(R.id.btn_reject)
    }
}
