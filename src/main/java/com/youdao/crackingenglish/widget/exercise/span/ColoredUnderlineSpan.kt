/*
 * Span that underlines text in a given color by calling TextPaint's setUnderlineText(int, float)
 * through reflection.
 */
package com.youdao.crackingenglish.widget.exercise.span

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import java.lang.reflect.Method

class ColoredUnderlineSpan(private val mColor: Int) : CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(tp: TextPaint) {
        try {
            val method: Method = TextPaint::class.java.getMethod(
                    "setUnderlineText", Integer.TYPE, java.lang.Float.TYPE)
            method.invoke(tp, mColor, 1.0f)
        } catch (e: Exception) {
            tp.isUnderlineText = true
        }
    }
}
