/*
 * Closes the dialog given at construction on each click; the clicked view is never read, so it may
 * be null.
 */
package com.caldedex.driver.fragment

import android.support.v7.app.AppCompatDialog
import android.view.View

internal class HomeShowCancelTripAlertClickListener(private val alertDialog: AppCompatDialog) : View.OnClickListener{
    override fun onClick(view: View?) {
        this.alertDialog
                .dismiss()
    }
}
