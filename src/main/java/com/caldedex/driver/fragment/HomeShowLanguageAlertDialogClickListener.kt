/*
 * Dismisses the stored Dialog on every click; the view argument is ignored and may be null.
 */
package com.caldedex.driver.fragment

import android.app.Dialog
import android.view.View

internal class HomeShowLanguageAlertDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        this.dialog
                .dismiss()
    }
}
