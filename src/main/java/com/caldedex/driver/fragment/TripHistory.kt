/*
 * Shows trip history as two swipeable pages, today and weekly, each a child fragment supplied by
 * the inner pager adapter. Tapping the today or weekly header row moves the pager to that page.
 * Swiping instead calls the page-change listener. Both paths show one of the two indicator views
 * and hide the other, keeping them in step with the page. On resume, the title text in the hosting
 * MainActivity is set to the trip history string.
 */
package com.caldedex.driver.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.caldedex.driver.R
import com.caldedex.driver.activity.MainActivity

class TripHistory : Fragment() {
    internal lateinit var view: View
    private lateinit var relToday: RelativeLayout
    private lateinit var relWeekly: RelativeLayout
    private lateinit var todayView: View
    private lateinit var weeklyView: View
    private lateinit var viewPager: ViewPager
    private lateinit var  pageradapter: MyPagerAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Every lateinit field is assigned in this method before any listener can use it, so the
        // listeners below always find them set.
        view = inflater.inflate(R.layout.fragment_trip_history, container, false)
        relToday = view.findViewById(R.id.rel_today)
        relWeekly = view.findViewById(R.id.rel_weekly)


        todayView = view.findViewById(R.id.today_view)
        weeklyView = view.findViewById(R.id.weekly_view)
        viewPager = view.findViewById(R.id.viewpager) as ViewPager
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        pageradapter = MyPagerAdapter(childFragmentManager)
        viewPager.adapter = pageradapter
        viewPager.setCurrentItem(0)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                Log.e("pagerPos", position.toString() + "")

            }


            // The adapter reports two pages, so positions 0 and 1 cover every page.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    todayView.visibility = View.VISIBLE
                    weeklyView.visibility = View.GONE
                } else if (position == 1) {
                    todayView.visibility = View.GONE
                    weeklyView.visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        relToday.setOnClickListener {
            todayView.visibility = View.VISIBLE
            weeklyView.visibility = View.GONE
            // Setting currentItem to a different page also fires onPageSelected, which repeats the
            // same visibility change.
            viewPager.currentItem = 0

        }

        relWeekly.setOnClickListener {
            todayView.visibility = View.GONE
            weeklyView.visibility = View.VISIBLE
            viewPager.currentItem = 1

        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onResume() {
        super.onResume()
        // The cast happens only when the host is MainActivity, and icon_text is looked up in that
        // activity's layout.
        if (activity is MainActivity) {
            val textView = (activity as MainActivity).findViewById(R.id.icon_text) as TextView
            textView.text = resources.getString(R.string.trip_history_str)
        }
    }

    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * A new fragment is built only when the adapter has none cached for that position.
         */
        override fun getItem(pos: Int): Fragment? {

            if (pos == 0)
                return TodayTripHistory()
            else if (pos == 1)
                return WeeklyTripHistory()

            return null

        }

        /**
         * This count must match the positions handled in getItem and onPageSelected.
         */
        override fun getCount(): Int {
            return 2
        }
    }
}
