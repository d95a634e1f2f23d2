/*
 * Draws the text through its own StaticLayout, moving it upward one pixel per frame and redrawing
 * every 50 ms. onDraw rebuilds the layout whenever the text object changes, and each rebuild
 * resets the position to the view's bottom edge.
 */
package com.pelranix.esaypayall.views

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.StaticLayout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class HorizontallyScrollingTextView : AppCompatTextView {
    private var mTextLayout: StaticLayout? = null
    /**
     * Pixels the text moves up on each frame.
     */
    private var mScrollStep = 1
    private var mYPos = 0f

    constructor(context: Context) : super(context) {
        this.isSingleLine = true
        this.ellipsize = null
    }

    constructor(context: Context,  attrs:AttributeSet?) : super(
        context,
        attrs
    ) {
        this.isSingleLine = true
        this.ellipsize = null
    }

    override fun onDraw(canvas: Canvas) {
        if (this.mTextLayout == null || this.mTextLayout!!.text !== this.text) {
            this.updateTextLayout()
        }
        mYPos -= mScrollStep.toFloat()
        // Once the position reaches minus the layout height, for example -40 for a 40 px layout,
        // the text has left the top and restarts at the bottom edge.
        if (mYPos <= -mTextLayout!!.height) {
            mYPos = height.toFloat()
        }
        canvas.save()
        canvas.translate(0f, mYPos)
        mTextLayout!!.draw(canvas)
        canvas.restore()
        postInvalidateDelayed(50)
    }

    private fun updateTextLayout() {
        val paint = this.paint
        // The layout width leaves out the left and right padding.
        val width = this.width - this.paddingLeft - this.paddingRight
        mTextLayout = StaticLayout.Builder.obtain(text, 0, this.text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(0f, 1f)
            .setIncludePad(false).build()
        mYPos = height.toFloat()
    }
}
