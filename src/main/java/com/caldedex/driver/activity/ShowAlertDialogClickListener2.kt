/*
 * Closes its own dialog when the view it is attached to is clicked.
 */
package com.caldedex.driver.activity

import android.app.Dialog
import android.view.View

class ShowAlertDialogClickListener2(private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
