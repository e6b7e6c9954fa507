// Stand-in for MPAndroidChart's GradientColor (com.github.mikephil.charting, not served here): the start
// and end colour of a bar; the stand-in chart fills bars with the start colour alone.
package com.github.mikephil.charting.model;

public class GradientColor {
    private final int startColor;

    public GradientColor(int startColor, int endColor) {
        this.startColor = startColor;
    }

    public int getStartColor() {
        return startColor;
    }
}
