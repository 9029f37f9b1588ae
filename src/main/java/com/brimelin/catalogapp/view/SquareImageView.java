package com.brimelin.catalogapp.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

/**
 * An image view that is as high as it is wide, or with useWidth(false) as wide as it is high.
 */
public class SquareImageView extends AppCompatImageView {

    private boolean mUseWidth = true;

    public SquareImageView(Context context) {
        super(context);
    }

    public void useWidth(boolean useWidth) {
        mUseWidth = useWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = mUseWidth ? getMeasuredWidth() : getMeasuredHeight();
        setMeasuredDimension(size, size);
    }
}
