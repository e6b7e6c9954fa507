// Stand-in for the android-otpview-pinview library's OnOtpCompletionListener (com.mukesh), which can't be
// had here: told the code once the stand-in OtpView holds as many characters as it has boxes.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
