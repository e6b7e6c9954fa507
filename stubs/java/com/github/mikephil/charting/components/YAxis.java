// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting, not served here): the value axis;
// the stand-in chart scales its bars from the axis minimum to the highest value.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setSpaceTop(float percent) {
    }
}
