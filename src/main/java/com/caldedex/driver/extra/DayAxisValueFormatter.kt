package com.caldedex.driver.extra

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * Labels the earnings chart's x axis: bar i (at x = i) gets labels[i], the day ("dd MMM") the caller
 * put there; a value between bars or past the list gets no label. The chart is not needed: the
 * labels are fixed per data set.
 */
@Suppress("UNUSED_PARAMETER")
class DayAxisValueFormatter(chart: BarChart?, private val labels: ArrayList<String>) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        val index = value.toInt()
        return if (index.toFloat() == value && index in labels.indices) labels[index] else ""
    }
}
