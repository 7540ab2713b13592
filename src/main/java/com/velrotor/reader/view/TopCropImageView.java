package com.velrotor.reader.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.velrotor.reader.base.view.AspectImageView;

/**
 * With the MATRIX scale type, the image is scaled to the view's width and its top is kept.
 */
public class TopCropImageView extends AspectImageView {

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Drawable drawable = getDrawable();
        if (getScaleType() == ScaleType.MATRIX && drawable != null && drawable.getIntrinsicWidth() > 0) {
            float scale = (float) (r - l) / drawable.getIntrinsicWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }
}
