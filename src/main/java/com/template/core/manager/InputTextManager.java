/*
 * Builder-style watcher. addView and setMain collect the inputs and the target view, and build
 * attaches this object as a TextWatcher to every input. Each text change then checks again whether
 * all inputs are non-empty.
 */
package com.template.core.manager;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a main view (a submit button) enabled only while every added input has text.
 */
public final class InputTextManager implements TextWatcher {

    private final List<TextView> views = new ArrayList<>();
    private View mainView;

    public static InputTextManager with(Activity activity) {
        return new InputTextManager();
    }

    public InputTextManager addView(TextView view) {
        views.add(view);
        return this;
    }

    public InputTextManager setMain(View view) {
        mainView = view;
        return this;
    }

    /** Starts watching the inputs and sets the main view's state now. */
    public InputTextManager build() {
        for (TextView view : views) {
            view.addTextChangedListener(this);
        }
        // Runs the check once with no edit, so the main view starts in the right state; the check
        // doesn't use its argument.
        afterTextChanged(null);
        return this;
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean enabled = true;
        for (TextView view : views) {
            // With no inputs added, enabled stays true.
            enabled &= view.getText().length() > 0;
        }
        // setMain must be called before build, since every check writes to mainView.
        mainView.setEnabled(enabled);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
    }
}
