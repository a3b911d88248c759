package app.lib.base.action;

/**
 * Window animation styles for dialogs.
 */
public interface AnimStyle {

    /** Shows and hides like a system dialog. */
    int DIALOG = android.R.style.Animation_Dialog;
}
