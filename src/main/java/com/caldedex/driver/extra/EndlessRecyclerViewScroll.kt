/*
 * A scroll listener that calls onLoadMore with a rising page number when a downward scroll fully
 * shows the last item. A loading flag blocks further calls until the adapter's item count grows.
 * An optional bottom bar fades out while scrolling down and fades back in while scrolling up.
 */
package com.caldedex.driver.extra

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

abstract class EndlessRecyclerViewScroll : RecyclerView.OnScrollListener {

    private var previousTotal = 0 // The total number of items in the dataset after the last load
    private var loading = true // True if we are still waiting for the last set of data to load.
    private var visibleThreshold = 0
    private var firstVisibleItem:Int = 0
    private var visibleItemCount:Int = 0
    private var totalItemCount:Int = 0
    private var current_page:Int = 0
    private var bottomBar:View? = null

    constructor()

    constructor(bottomBar:View) {
        this.bottomBar = bottomBar
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy > 0) {
            visibleItemCount = recyclerView.childCount
            // Throws if the RecyclerView has no layout manager, and the casts below throw
            // ClassCastException unless it is a LinearLayoutManager.
            totalItemCount = recyclerView.layoutManager!!.itemCount
            visibleThreshold = 1
            firstVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val lastCompletelyVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
            // The flag clears only when the item count has grown past the last recorded total. For
            // example, 20 items against a previousTotal of 0 clears it and records 20. A load that
            // adds nothing therefore blocks any further onLoadMore.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false
                    previousTotal = totalItemCount
                }
            }

            // With 20 items, this fires once index 19 is completely visible.
            if (!loading && lastCompletelyVisibleItem == totalItemCount - 1) {
                // End has been reached
                loading = true
                // Starts at 0, so the first call receives page 1.
                current_page++
                recyclerView.scrollToPosition(lastCompletelyVisibleItem)

                onLoadMore(current_page)
            }

            // Runs on every downward scroll event, restarting the fade and hiding the bar once it
            // ends.
            bottomBar?.animate()?.alpha(0f)?.setDuration(200)?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    bottomBar!!.visibility = View.GONE
                }
            })
        } else if (dy < 0) {
            // Scrolling up shows the bottom bar again and fades it in.
            if(bottomBar != null){
                bottomBar!!.alpha = 0.0f
                bottomBar!!.visibility = View.VISIBLE
                bottomBar!!.animate().alpha(1.0f).setDuration(200).setListener(null)
            }


        }

    }

    /**
     * Implementations append the next page; the larger item count is what lets the next bottom hit
     * trigger another call.
     */
    abstract fun onLoadMore(current_page: Int)
}
