/*
 * Binds a list of driver documents into expandable RecyclerView rows. Each row shows the
 * document's name, a status message chosen by its type and upload flag, and either an upload link
 * or an uploaded icon. Row count and all bound data come from documentList. Tapping a row's top
 * area reports the opposite of its current isSelected to the listener, and the adapter never
 * changes isSelected itself. Upload taps for a driver licence start DrivingLicenseUpload on the
 * hosting activity, while every other type is handed to OnImageUpload.
 */
package com.caldedex.driver.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.activity.DrivingLicenseUpload
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.model.DocumentUploadModel
import com.caldedex.driver.model.apimodels.GetDocumentRESP

import java.util.ArrayList

/**
 * context is nullable, but binding a row whose type matches any case below, or tapping the licence
 * upload link, dereferences it with !!, which throws if it is null.
 */
class UploadDocumentAdapter(val uploadDocumentList: ArrayList<DocumentUploadModel>,
                            val context: FragmentActivity?,
                            val onItemClickListener: viewHolder.OnItemClickListener,
                            val documentList: List<GetDocumentRESP.Document>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row view itself, while the
        // parent still supplies layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_document_upload, parent, false)
        return viewHolder(view)
    }

    override fun getItemCount(): Int {
        // The count comes from documentList, not uploadDocumentList, so positions index
        // documentList only.
        return documentList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever returns viewHolder, so this check always passes for holders
        // made by this adapter.
        if (holder is viewHolder) {
            holder.txOptionName.text = documentList[position].name
            if (documentList[position].isUploaded) {
                // Type strings are matched exactly and case-sensitively, so an unknown type sets
                // no text and the recycled row keeps its previous txOptionDetail.
                when (documentList[position].type) {
                    "panCard" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.pancard_upload_success)
                    }
                    "aadharCard" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.aadhare_card_upload_success)
                    }
                    "driverLicense" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.driving_licence_upload_success)
                        // The icon and link set here and in the matching not-uploaded branch are
                        // overwritten by the isUploaded check at the end of binding, which runs
                        // later.
                        if (HaHaCarsApplication.getBoolean(context, Keys.license)) {
                            holder.ivUploaded.visibility = View.VISIBLE
                            holder.txUpload.visibility = View.GONE
                        } else {
                            holder.ivUploaded.visibility = View.GONE
                            holder.txUpload.visibility = View.VISIBLE
                        }
                    }
                    "vehiclePermit" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.vehicle_permit_upload_success)
                    }
                    "vehicleInsurance" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.vehicle_insurance_upload_success)
                    }
                    "vehicleRegistration" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.vehilce_registration_upload_success)
                    }
                    "cancelCheque" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.cancel_cheque_uploaded_successfully)
                    }
                    "profilePicture" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.profile_picture_upload_success)
                    }
                }
            } else {
                when (documentList[position].type) {
                    "panCard" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.please_upload_pan_card)
                    }
                    "aadharCard" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.please_upload_aadhar_card)
                    }
                    "vehiclePermit" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.please_upload_vehicle_permit)
                    }
                    "vehicleInsurance" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.please_upload_vehicle_insurance)
                    }
                    "vehicleRegistration" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.please_upload_vehicle_registration)
                    }
                    "driverLicense" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.please_upload_driving_licence)
                        if (HaHaCarsApplication.getBoolean(context, Keys.license)) {
                            holder.ivUploaded.visibility = View.VISIBLE
                            holder.txUpload.visibility = View.GONE
                        } else {
                            holder.ivUploaded.visibility = View.GONE
                            holder.txUpload.visibility = View.VISIBLE
                        }
                    }
                    "cancelCheque" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.please_upload_cancel_cheque)
                    }
                    "profilePicture" -> {
                        holder.txOptionDetail.text = context!!.resources.getString(R.string.please_upload_profile_picture)
                    }
                }
            }
            // Assigning the field replaces every existing paint flag with underline alone, rather
            // than adding it.
            holder.txUpload.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            // The lambda captures the bind-time position, so a click reads documentList at that
            // index even if the list has since shifted.
            holder.txUpload.setOnClickListener {
                // This comparison ignores case, unlike the when branches, so a type such as
                // "DriverLicense" opens the licence screen here but gets no status text above.
                if (documentList[position].type.equals("driverLicense", ignoreCase = true)) {
                    val intent = Intent(context, DrivingLicenseUpload::class.java)
                    // The result comes back to the activity's onActivityResult under request code
                    // 1001, not to this adapter.
                    context!!.startActivityForResult(intent, 1001)
                } else {
                    onItemClickListener.OnImageUpload(position, documentList[position])
                }
            }


            // isSelected drives the expanded look: an up arrow with the bottom panel and divider
            // shown, otherwise a down arrow with both hidden.
            if (documentList[position].isSelected) {
                holder.ivArrow.setImageResource(R.drawable.ic_up_arrow_grey)
                holder.llBottom.visibility = View.VISIBLE
                holder.lineView.visibility = View.VISIBLE
            } else {
                holder.ivArrow.setImageResource(R.drawable.ic_down_arrow_grey)
                holder.llBottom.visibility = View.GONE
                holder.lineView.visibility = View.GONE
            }

            // The listener receives the negated flag, so tapping a collapsed row (isSelected
            // false) sends isExpand = true. The row only changes once the list is updated and
            // rebound.
            holder.llTop.setOnClickListener { onItemClickListener.onItemClick(position, !documentList[position].isSelected) }

            // This runs last, so isUploaded alone decides whether the uploaded icon or the upload
            // link is visible, for every document type.
            if (documentList[position].isUploaded) {
                holder.ivUploaded.visibility = View.VISIBLE
                holder.txUpload.visibility = View.GONE
            } else {
                holder.ivUploaded.visibility = View.GONE
                holder.txUpload.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Looks up each row's views once when the holder is created, so binding only sets their
     * content and visibility.
     */
    class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txOptionName: TextView = itemView.findViewById(R.id.tx_option_name)
        val txOptionDetail: TextView = itemView.findViewById(R.id.tx_option_detail)
        val ivArrow: ImageView = itemView.findViewById(R.id.iv_arrow)
        val lineView: View = itemView.findViewById(R.id.line_view)
        val ivUploaded: ImageView = itemView.findViewById(R.id.iv_document_uploaded)
        val llTop: LinearLayout = itemView.findViewById(R.id.ll_top)
        val llBottom: RelativeLayout = itemView.findViewById(R.id.ll_bottom)
        val txUpload: TextView = itemView.findViewById(R.id.tx_upload)

        /**
         * Implemented by the adapter's owner: OnImageUpload receives non-licence upload taps with
         * the document, and onItemClick receives expand or collapse requests.
         */
        interface OnItemClickListener {
            fun OnImageUpload(position: Int, model: GetDocumentRESP.Document)
            fun onItemClick(position: Int, isExpand: Boolean)
        }
    }
}
