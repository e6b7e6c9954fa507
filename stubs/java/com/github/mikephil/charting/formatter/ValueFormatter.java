// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting, not served here): turns an
// axis value into its label; a subclass gives getFormattedValue, and may give getAxisLabel.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
