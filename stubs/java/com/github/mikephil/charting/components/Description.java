// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting, not served here): the chart's
// caption, which the stand-in chart does not draw.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
