/*
 * A plain AppCompatEditText that reads none of the shape attributes, such as solid colour, corner
 * radius or stroke, that the ShapeView library's ShapeEditText applies.
 */
package com.hjq.shape.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for the ShapeView library's {@code ShapeEditText} (not served): a plain AppCompatEditText; the
 * layouts give its look with ordinary attributes.
 */
public class ShapeEditText extends AppCompatEditText {

    public ShapeEditText(Context context) {
        super(context);
    }

    public ShapeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
