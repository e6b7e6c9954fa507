// Stand-in for the android-otpview-pinview library's OtpView (com.mukesh), which can't be had here: a plain
// EditText (no drawn boxes) limited to itemCount characters (4 unless the layout's app:itemCount says
// otherwise); when the text reaches that length the completion listener gets it.
package com.mukesh;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Caps the text at itemCount characters (read from any attribute of that name, at least 1), picks
 * numeric input unless the layout gives an inputType, and calls the listener whenever an edit
 * leaves exactly that many.
 */
public class OtpView extends EditText {
    private int itemCount = 4;
    private OnOtpCompletionListener completionListener;

    public OtpView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        boolean inputTypeGiven = false;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("itemCount".equals(name)) {
                    itemCount = Math.max(1, attrs.getAttributeIntValue(i, itemCount));
                } else if ("inputType".equals(name)) {
                    inputTypeGiven = true;
                }
            }
        }
        if (!inputTypeGiven) setInputType(InputType.TYPE_CLASS_NUMBER);
        applyLength();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (completionListener != null && s.length() == itemCount) {
                    completionListener.onOtpCompleted(s.toString());
                }
            }
        });
    }

    private void applyLength() {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        completionListener = listener;
    }
}
