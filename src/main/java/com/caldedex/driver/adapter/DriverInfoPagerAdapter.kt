/*
 * Feeds a ViewPager two driver-info tabs. getItem builds a fresh MyDriverInfo or
 * CaldeDexDriverInfo fragment, and getPageTitle reads the matching string from the stored context.
 * getCount reports the tab count given at construction. FragmentPagerAdapter calls getItem only
 * when it holds no fragment for that position yet.
 */
package com.caldedex.driver.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.caldedex.driver.R
import com.caldedex.driver.fragment.CaldeDexDriverInfo
import com.caldedex.driver.fragment.MyDriverInfo

/**
 * Only positions 0 and 1 map to a fragment (MyDriverInfo, CaldeDexDriverInfo). Any other position
 * returns null, so totalTabs must be at most 2.
 */
class DriverInfoPagerAdapter(context: Context, fm: FragmentManager, totalTabs: Int) : FragmentPagerAdapter(fm) {
    /**
     * getCount reads this, so changing it needs notifyDataSetChanged on the adapter.
     */
    internal var totalTabs: Int = 0
    private val context : Context

    init {
        this.totalTabs = totalTabs
        this.context = context
    }

    override fun getItem(position: Int): Fragment? {
        when (position) {
            0 -> return MyDriverInfo()
            1 -> return CaldeDexDriverInfo()
        }
        return null
    }

    override fun getCount(): Int {
        return totalTabs
    }

    /**
     * Unlike getItem, unknown positions return an empty title, not null.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        when (position) {
            0 -> return context.getString(R.string.my_driver)
            1 -> return context.getString(R.string.zoffr_driver)
            else -> return ""
        }
    }
}
