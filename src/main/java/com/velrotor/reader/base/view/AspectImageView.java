/*
 * Image view that sets its height from its measured width and an integer aspect ratio.
 */
package com.velrotor.reader.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose height follows its width at the ratio set, once one is set.
 */
public class AspectImageView extends AppCompatImageView {

    private int ratioWidth;
    private int ratioHeight;

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        // Remeasures so the new ratio takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until both parts are positive, the normal measurement stands. Width 300 at 4:3 gives 300
        // * 3 / 4 = 225, truncated by integer division.
        if (ratioWidth > 0 && ratioHeight > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        }
    }
}
