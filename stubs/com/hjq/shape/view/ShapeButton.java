/*
 * A plain AppCompatButton that reads none of the shape attributes, such as solid colour, corner
 * radius or stroke, that the ShapeView library's ShapeButton applies.
 */
package com.hjq.shape.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Stand-in for the ShapeView library's {@code ShapeButton} (not served): a plain AppCompatButton; the
 * layouts give its look with ordinary attributes.
 */
public class ShapeButton extends AppCompatButton {

    public ShapeButton(Context context) {
        super(context);
    }

    public ShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
