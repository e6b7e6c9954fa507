/*
 * Clears any error shown on the OTP field whenever its text changes, so a validation message
 * disappears once the user edits; the before and after callbacks do nothing.
 */
package com.caldedex.driver.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class EnterOTPPopupTextWatcher(private val etOtp: EditText) : TextWatcher {

    override fun beforeTextChanged(charSequence:CharSequence?, start:Int, count:Int, after:Int) {

    }

    override fun onTextChanged(charSequence:CharSequence?, start:Int, before:Int, count:Int) {
        // Runs on every change, including deletions, so the error clears even when the text
        // becomes empty.
        etOtp.error = null
    }

    override fun afterTextChanged(editable:Editable?) {

    }
}
