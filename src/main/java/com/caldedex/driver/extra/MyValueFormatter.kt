package com.caldedex.driver.extra

import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.DecimalFormat

/** Labels a value axis: the amount with one decimal and the caller's suffix (e.g. " km", or none). */
class MyValueFormatter(private val suffix: String) : ValueFormatter() {
    private val format = DecimalFormat("###,###,##0.0")

    override fun getFormattedValue(value: Float): String = format.format(value.toDouble()) + suffix
}
