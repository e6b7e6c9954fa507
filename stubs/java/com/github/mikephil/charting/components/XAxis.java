// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting, not served here): the stand-in chart
// writes its labels under the bars.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }
}
