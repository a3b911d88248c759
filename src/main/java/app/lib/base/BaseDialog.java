/*
 * BaseDialog only applies the app's dialog theme. Builder holds the settings, makes the dialog on
 * its first show and reuses it afterwards. Subclass builders call setContentView first and only
 * then find views and register clicks, because findViewById and show both rely on the inflated
 * contentView.
 */
package app.lib.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.LifecycleOwner;

import com.mivitor.gpt.R;

/**
 * The app's dialog; built and shown by a {@link Builder}.
 */
public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialogTheme);
    }

    /**
     * Builds a {@link BaseDialog} around a content layout; subclasses find their views, listen to
     * clicks in {@link #onClick(View)} and set themselves up before {@link #show()}.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {

        private final Context context;
        private View contentView;
        private BaseDialog dialog;
        private boolean cancelable = true;
        private int animStyle;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Inflated against a throwaway FrameLayout, so the root's layout params are read, but the
         * view is not attached to it. The cast to B lets subclasses chain their own setters.
         */
        public B setContentView(int layoutId) {
            contentView = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
            return (B) this;
        }

        public B setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (B) this;
        }

        public <V extends View> V findViewById(int id) {
            return contentView.findViewById(id);
        }

        public void addOnClickListener(View... views) {
            for (View view : views) {
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
        }

        public Context getContext() {
            return context;
        }

        public String getString(int id) {
            return context.getString(id);
        }

        public <S> S getSystemService(Class<S> serviceClass) {
            return context.getSystemService(serviceClass);
        }

        /** The activity the dialog shows in. */
        public Activity getActivity() {
            Context base = context;
            // Walks the wrapper chain, as with a themed context, until an Activity appears. If the
            // chain ends without one, the cast throws ClassCastException.
            while (!(base instanceof Activity) && base instanceof ContextWrapper) {
                base = ((ContextWrapper) base).getBaseContext();
            }
            return (Activity) base;
        }

        /** Requests made for the dialog live as long as its activity. */
        public LifecycleOwner getLifecycleOwner() {
            // The activity must implement LifecycleOwner, as ComponentActivity does, or the cast
            // throws.
            return (LifecycleOwner) getActivity();
        }

        public BaseDialog getDialog() {
            return dialog;
        }

        public BaseDialog show() {
            // The dialog is built once, so content and animation set after the first show do not
            // reach it. Cancelable, by contrast, is applied on every show.
            if (dialog == null) {
                dialog = new BaseDialog(context);
                dialog.setContentView(contentView);
                if (animStyle != 0) {
                    // Zero means no style, so the window keeps the theme's animations.
                    dialog.getWindow().setWindowAnimations(animStyle);
                }
            }
            dialog.setCancelable(cancelable);
            dialog.show();
            return dialog;
        }

        public void dismiss() {
            // Before the first show there is no dialog and nothing to dismiss.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
