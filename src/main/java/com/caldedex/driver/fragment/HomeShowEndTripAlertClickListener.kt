/*
 * Dismisses the held AppCompatDialog whenever the attached view is clicked, whichever view it was,
 * including a null view.
 */
package com.caldedex.driver.fragment

import android.support.v7.app.AppCompatDialog
import android.view.View

internal class HomeShowEndTripAlertClickListener(private val alertDialog: AppCompatDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        this.alertDialog
                .dismiss()
    }
}
