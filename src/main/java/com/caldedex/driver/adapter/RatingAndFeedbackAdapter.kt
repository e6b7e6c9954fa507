/*
 * Lists the ratings riders gave the driver, one row per DriverRating, showing the rider's full
 * name, a star bar and an optional comment. Rows are built by the nested viewHolder, and binding
 * only runs when the holder is of that type.
 */
package com.caldedex.driver.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatRatingBar
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldedex.driver.R
import com.caldedex.driver.model.apimodels.DriverRatingRESP

class RatingAndFeedbackAdapter(val ratingList: List<DriverRatingRESP.DriverRating>, val context: FragmentActivity?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return viewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_rating_feedback, parent, false))
    }

    override fun getItemCount(): Int {
        return ratingList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is viewHolder) {
            val ratingModel = ratingList[position]
            holder.tvUserName.text = ratingModel.rider.firstName + " " + ratingModel.rider.lastName
            // The value passes through Int before reaching the bar, so only whole stars are shown.
            holder.ratingBar.rating = ratingModel.rating.toInt().toFloat()
            // isEmpty treats both a null comment and an empty one as absent. Visibility is set in
            // both branches so a recycled row never keeps the comment view from another rating.
            if (!TextUtils.isEmpty(ratingModel.comment)) {
                holder.tvComments.visibility = View.VISIBLE
                holder.tvComments.text = ratingModel.comment
            } else {
                holder.tvComments.visibility = View.GONE
            }
        }
    }

    class viewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvUserName = view.findViewById<TextView>(R.id.tv_user_name)
        var ratingBar = view.findViewById<AppCompatRatingBar>(R.id.ratingbar)
        var tvDate = view.findViewById<TextView>(R.id.tv_date)
        var tvComments = view.findViewById<TextView>(R.id.tv_comments)
    }
}
