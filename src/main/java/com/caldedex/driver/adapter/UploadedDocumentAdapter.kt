/*
 * Shows the driver's documents as list rows, with each row's name, an upload prompt or success
 * message and a verification icon. The row count and all bound data come from documentList. The
 * upload prompt or success message is picked by the document's type and upload flag. An upload tap
 * on a driver-licence row starts DrivingLicenseUpload from the host activity with request code
 * 1001; for any other document the row index and document go to the caller's OnItemClickListener.
 * Tapping the status icon shows a tooltip with a rejection note or a pending-approval message.
 */
package com.caldedex.driver.adapter

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.caldedex.driver.R
import com.caldedex.driver.activity.DrivingLicenseUpload
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.model.DocumentUploadModel
import com.caldedex.driver.model.apimodels.GetDocumentRESP
import com.tooltip.Tooltip

/**
 * String lookups and activity launches below use context!!, so a null context throws as soon as
 * one of them runs.
 */
class UploadedDocumentAdapter(val uploadDocumentList: ArrayList<DocumentUploadModel>, val context: FragmentActivity?,
                              val onItemClickListener:viewHolder.OnItemClickListener, val documentList: List<GetDocumentRESP.Document>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Every row uses the item_document_status layout and the single viewHolder type, so viewType
     * is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_document_status, parent, false)
        return viewHolder(view)
    }

    /**
     * Only documentList sets the row count; uploadDocumentList plays no part in it.
     */
    override fun getItemCount(): Int {
        return documentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is viewHolder) {

             holder.txOptionName.setText(documentList[position].name)

            // isUploaded picks the message set. False shows a prompt to upload and true shows a
            // success message; for example, "panCard" with isUploaded false shows
            // please_upload_pan_card.
            if (!documentList[position].isUploaded) {

                // Type matching here is exact and case-sensitive. A type outside the eight listed
                // sets no text, so the detail view keeps whatever text it already held.
                when (documentList[position].type) {

                    "vehicleRegistration" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.please_upload_vehicle_registration))

                    "vehicleInsurance" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.please_upload_vehicle_insurance))

                    "profilePicture" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.please_upload_profile_picture))

                    "panCard" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.please_upload_pan_card))

                    "vehiclePermit" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.please_upload_vehicle_permit))

                    "driverLicense" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.please_upload_driving_licence))

                    "cancelCheque" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.please_upload_cancel_cheque))

                    "aadharCard" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.please_upload_aadhar_card))
                }
            } else {

                when (documentList[position].type) {

                    "vehicleRegistration" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.vehilce_registration_upload_success))

                    "vehicleInsurance" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.vehicle_insurance_upload_success))

                    "profilePicture" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.profile_picture_upload_success))

                    "panCard" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.pancard_upload_success))

                    "vehiclePermit" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.vehicle_permit_upload_success))

                    "driverLicense" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.driving_licence_upload_success))

                    "cancelCheque" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.cancel_cheque_uploaded_successfully))

                    "aadharCard" -> holder.txOptionDetail.setText(this.context!!.resources.getString(R.string.aadhare_card_upload_success))
                }
            }
            // This listener is set on every row whatever the document's status, unlike the
            // ivUpload listener below, which checks status first.
            holder.txUpload.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // equals with ignoreCase true also matches "DriverLicense" here, while the
                    // message blocks above need the exact case.
                    if(documentList[position].type.equals("driverLicense",true)){
                        val intent:Intent = Intent(context,DrivingLicenseUpload::class.java)
                        // The launch goes through the activity, so the result with request code
                        // 1001 comes back to that activity and not to this adapter. Unlike the
                        // ivUpload path, it sends no "from" or "data" extras.
                        context!!.startActivityForResult(intent,1001)
                    }else{
                        // Every other document type is handed to the caller with its row index and
                        // document.
                        onItemClickListener.OnImageUpload(position,documentList.get(position))
                    }

                }
            })

            // Status codes: 1 shows a tick, 2 a rejected mark, and any other value, such as 0, a
            // warning icon. The icon is made visible in all three branches.
            when(documentList[position].isDocVerified){
                1 -> {
                    holder.ivStatus.visibility = View.VISIBLE
                    holder.ivStatus.setImageResource(R.drawable.ic_tick)
                }
                2 -> {
                    holder.ivStatus.visibility = View.VISIBLE
                    holder.ivStatus.setImageResource(R.drawable.ic_rejected)
                }
                else->{
                    holder.ivStatus.setImageResource(R.drawable.ic_warning)
                    holder.ivStatus.visibility = View.VISIBLE
                }
            }

            holder.ivStatus.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The tooltip text depends on status: 2 uses the document's note, 1 gives an
                    // empty string, and any other value gives the pending_approval string.
                    val message: String = if (documentList[position].isDocVerified == 2) {
                        documentList[position].note
                    } else if (documentList[position].isDocVerified == 1) {
                        ""
                    } else {
                        context!!.resources.getString(R.string.pending_approval)
                    }

                    // Verified documents show no tooltip, so the empty message is never displayed.
                    if (documentList[position].isDocVerified != 1) {

                        //show pop-up
                        Tooltip.Builder(holder.ivStatus)
                                .setText(message)
                                .setCancelable(true)
                                .setDismissOnClick(true)
                                .setBackgroundColor(context!!.resources.getColor(R.color.colorPrimary))
                                .setTextColor(context.resources.getColor(R.color.white))
                                .show()

                    }
                }

            })

            holder.ivUpload.setOnClickListener(object : View.OnClickListener {

                override fun onClick(p0: View?) {
                    // A new upload is allowed only when the document was rejected (2) or never
                    // uploaded. For example, isUploaded true with isDocVerified 0 makes the tap do
                    // nothing.
                    if (documentList[position].isDocVerified == 2 || !documentList[position].isUploaded) {
                        if(documentList[position].type.equals("driverLicense",true)){
                            val intent:Intent = Intent(context,DrivingLicenseUpload::class.java)
                            intent.putExtra("from",Keys.documents)
                            // Gson turns the document into a JSON string so the licence screen
                            // receives it as the "data" extra, next to "from" set to
                            // Keys.documents.
                            intent.putExtra("data",Gson().toJson(documentList[position]))
                            context!!.startActivityForResult(intent,1001)
                        }else{
                            onItemClickListener.OnImageUpload(position, documentList.get(position))
                        }
                    }
                }
            })
        }

    }

    /**
     * Finds each row view once when the holder is created, so binding reuses these references
     * instead of searching the layout again.
     */
    class viewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val txOptionName: TextView = view.findViewById(R.id.tx_option_name)
        val txOptionDetail: TextView = view.findViewById(R.id.tx_option_detail)
        val ivStatus: ImageView = view.findViewById(R.id.iv_status)
        val ivUpload: ImageView = view.findViewById(R.id.iv_upload)
        val lineView: View = view.findViewById(R.id.line_view)
        val ivSuccess: ImageView = view.findViewById(R.id.iv_document_uploaded)
        val llTop: LinearLayout = view.findViewById(R.id.ll_top)
        val llBottom: RelativeLayout = view.findViewById(R.id.ll_bottom)
        val txUpload: TextView = view.findViewById(R.id.tx_upload)


        /**
         * Implemented by whoever creates the adapter. This adapter calls only OnImageUpload,
         * passing the row index and its document.
         */
        interface OnItemClickListener {
            fun onItemClick(position: Int, isExpand: Boolean)
            fun OnImageUpload(position: Int, model: GetDocumentRESP.Document)
        }
    }
}
