/*
 * A single shared handler that dismisses whichever dialog reports the click; a null dialog throws.
 */
package com.caldedex.driver.activity

import android.content.DialogInterface

object ShowErrorAlertListener : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface?, id: Int) {
            di!!.dismiss()
    }
}
