/*
 * Shows a list of selectable options, each with a name and detail, and highlights those whose
 * isSelected flag is set. Taps are handed to the OnItemClickListener nested in viewHolder. The
 * adapter never changes isSelected itself, so the highlight only moves once the listener updates
 * optionList and the row is bound again.
 */
package com.caldedex.driver.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.caldedex.driver.R
import com.caldedex.driver.model.SelectOptionModel

class SelectOptionAdapter(val optionList: ArrayList<SelectOptionModel>, val context: FragmentActivity?, val onItemClickListener: viewHolder.OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var pos = 0
    var isClicked = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return viewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_select_option, parent, false))
    }

    override fun getItemCount(): Int {
        return optionList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is viewHolder) {
            holder.txOptionName.text = optionList[position].optionName
            holder.txOptionDetail.text = optionList[position].optionDetail
            // Both backgrounds are set explicitly because recycled holders would otherwise keep
            // the previous row's highlight.
            if (optionList[position].isSelected){
                holder.llMain.setBackgroundResource(R.drawable.white_bg_corner_selected)
            }else{
                holder.llMain.setBackgroundResource(R.drawable.white_bg_corner)
            }
            holder.itemView.setOnClickListener {
                // The listener receives the opposite of the current flag, so tapping a selected
                // option passes false and tapping an unselected one passes true.
                onItemClickListener.onItemClick(position,!optionList[position].isSelected)
            }
        }
    }

    class viewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txOptionName = view.findViewById<TextView>(R.id.tx_option_name)
        val txOptionDetail = view.findViewById<TextView>(R.id.tx_option_detail)
        val llMain = view.findViewById<LinearLayout>(R.id.ll_main)

        interface OnItemClickListener {
            fun onItemClick(position: Int, isExpand: Boolean)
        }
    }
}
