/*
 * Builder for a message dialog built on BaseDialog.Builder. The constructor inflates the layout
 * and finds the title, message and two button views, and the setters fill them. onClick may
 * dismiss the dialog, then routes the button to a DialogClickListener.
 */
package com.template.core.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mivitor.gpt.R;

import app.lib.base.BaseDialog;

/**
 * Message dialogs: a title, a message and confirm / cancel buttons.
 */
public final class DialogHelper {

    public static final class DialogBuilder extends BaseDialog.Builder<DialogBuilder> {

        private final TextView titleView;
        private final TextView messageView;
        private final TextView confirmView;
        private final TextView cancelView;
        private DialogClickListener listener;
        /**
         * By default, any button click closes the dialog.
         */
        private boolean autoDismiss = true;

        public DialogBuilder(Context context) {
            super(context);
            setContentView(R.layout.message_dialog);
            titleView = findViewById(R.id.tv_message_title);
            messageView = findViewById(R.id.tv_message_message);
            confirmView = findViewById(R.id.tv_ui_confirm);
            cancelView = findViewById(R.id.tv_ui_cancel);
            // Both buttons report to this builder's onClick.
            addOnClickListener(confirmView, cancelView);
        }

        public DialogBuilder setTitle(int id) {
            // Resource ids are resolved through getString before reaching the text setter.
            return setTitle(getString(id));
        }

        public DialogBuilder setTitle(CharSequence title) {
            titleView.setText(title);
            return this;
        }

        public DialogBuilder setMessage(CharSequence message) {
            messageView.setText(message);
            return this;
        }

        public DialogBuilder setConfirm(int id) {
            return setConfirm(getString(id));
        }

        public DialogBuilder setConfirm(CharSequence text) {
            confirmView.setText(text);
            return this;
        }

        /** Null hides the cancel button. */
        public DialogBuilder setCancel(CharSequence text) {
            cancelView.setText(text);
            // A non-null text also shows the button again if it was hidden.
            cancelView.setVisibility(text == null ? View.GONE : View.VISIBLE);
            return this;
        }

        /** With false a button click leaves the dialog open. */
        public DialogBuilder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public DialogBuilder setListener(DialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // The dismiss happens before the listener runs, so the listener receives a dialog that
            // has already been dismissed.
            if (autoDismiss) {
                dismiss();
            }
            // Without a listener, a click only dismisses, and only when autoDismiss is on.
            if (listener == null) {
                return;
            }
            // Any click that isn't on the confirm view counts as cancel; only the two buttons are
            // registered here.
            if (view == confirmView) {
                listener.onConfirm(getDialog());
            } else {
                listener.onCancel(getDialog());
            }
        }
    }

    public interface DialogClickListener {

        void onConfirm(BaseDialog dialog);

        /**
         * The default does nothing, so callers need only implement onConfirm.
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}
