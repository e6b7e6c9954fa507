/*
 * Dismisses the dialog whose button was clicked, whichever button it was.
 */
package com.caldedex.driver.activity

import android.content.DialogInterface

internal object NoPermissionDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        di!!.dismiss()
    }
}
