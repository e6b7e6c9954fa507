/*
 * Dismisses the given dialog when run, but only if it is still showing, so a late or repeated run
 * does nothing.
 */
package com.caldedex.driver.fragment

import android.app.Dialog

internal class OpenPickUpRequestDismissTask(private val dialog: Dialog) : Runnable {

    override fun run() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
