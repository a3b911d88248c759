/*
 * A plain AppCompatTextView that reads none of the shape attributes, such as solid colour, corner
 * radius or stroke, that the ShapeView library's ShapeTextView applies.
 */
package com.hjq.shape.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for the ShapeView library's {@code ShapeTextView} (not served): a plain AppCompatTextView; the
 * layouts give its look with ordinary attributes.
 */
public class ShapeTextView extends AppCompatTextView {

    public ShapeTextView(Context context) {
        super(context);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
