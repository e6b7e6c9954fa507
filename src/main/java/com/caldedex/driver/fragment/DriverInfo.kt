/*
 * Hosts two pages of drivers behind tabs and, when hosted by MainActivity, sets the toolbar title
 * text.
 */
package com.caldedex.driver.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldedex.driver.R
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.adapter.DriverInfoPagerAdapter

/**
 * The owner's drivers in two tabs: my drivers and the drivers who drive for others.
 */
class DriverInfo : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_driver_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        // childFragmentManager ties the pages to this fragment, and the count 2 is passed to the
        // adapter. context!! requires the fragment to be attached.
        viewPager.adapter = DriverInfoPagerAdapter(context!!, childFragmentManager, 2)
        view.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
        // The title view is looked up only when the host is MainActivity.
        if (activity is MainActivity) {
            (activity as MainActivity).findViewById<TextView>(R.id.icon_text).text = getString(R.string.driver_info)
        }
    }
}
