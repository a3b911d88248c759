/*
 * A plain AppCompatImageView that reads none of the shape attributes, such as solid colour, corner
 * radius or stroke, that the ShapeView library's ShapeImageView applies.
 */
package com.hjq.shape.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for the ShapeView library's {@code ShapeImageView} (not served): a plain AppCompatImageView; the
 * layouts give its look with ordinary attributes.
 */
public class ShapeImageView extends AppCompatImageView {

    public ShapeImageView(Context context) {
        super(context);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
