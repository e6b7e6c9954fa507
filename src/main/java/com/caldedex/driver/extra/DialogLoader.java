package com.caldedex.driver.extra;

import android.app.ProgressDialog;
import android.content.Context;

import com.caldedex.driver.R;

/**
 * The progress dialog shown around the app's server calls.
 */
public class DialogLoader {

    private final ProgressDialog progressDialog;

    public DialogLoader(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    public void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** Safe to call when nothing is showing. */
    public void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
