// Stand-in for MPAndroidChart's IBarDataSet (com.github.mikephil.charting, not served here): what the
// stand-in chart reads of a set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The fill of the bars (the first gradient's start colour). */
    int getColor();
}
