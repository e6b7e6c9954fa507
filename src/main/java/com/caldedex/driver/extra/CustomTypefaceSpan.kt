/*
 * Applies a given Typeface to spanned text for both drawing and measuring. If the previous
 * typeface had bold or italic that the new one lacks, it imitates them with fake bold and a skew.
 */
package com.caldedex.driver.extra

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(family: String, private val newType: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        val oldTf = paint.typeface
        val oldStyle = oldTf?.style ?: 0

        // These are the style bits the old typeface had and the new one lacks: old BOLD_ITALIC (3)
        // and new BOLD (1) give 3 and not 1 = 2, which is ITALIC, so only the skew is applied.
        val fake = oldStyle and tf.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }

        paint.typeface = tf
    }

}
