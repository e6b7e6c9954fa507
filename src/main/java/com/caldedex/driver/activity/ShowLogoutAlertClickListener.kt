/*
 * Click handler that dismisses the AppCompatDialog it holds, whichever view was clicked, so one
 * instance serves every button it is set on.
 */
package com.caldedex.driver.activity

import android.support.v7.app.AppCompatDialog
import android.view.View

class ShowLogoutAlertClickListener(private val alertDialog: AppCompatDialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
