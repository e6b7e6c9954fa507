/*
 * Click handler that dismisses the dialog it was created with and ignores the clicked view.
 */
package com.caldedex.driver.activity

import android.app.Dialog
import android.view.View

class ShowAlertDialogClickListener(private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
