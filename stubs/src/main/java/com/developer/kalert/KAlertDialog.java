/*
 * Stand-in for KAlertDialog (com.developer:kalertdialog, not served here): an AlertDialog with a title,
 * a text, a confirm button and an optional cancel button, each calling its listener with this dialog.
 */
package com.developer.kalert;

import android.app.AlertDialog;
import android.content.Context;

public class KAlertDialog extends AlertDialog {

    public static final int WARNING_TYPE = 3;

    public interface KAlertClickListener {
        void onClick(KAlertDialog dialog);
    }

    private String titleText;
    private String contentText;
    private String cancelText = "Cancel";
    private String confirmText = "OK";
    private boolean showCancel;
    private KAlertClickListener cancelListener;
    private KAlertClickListener confirmListener;

    public KAlertDialog(Context context, int alertType) {
        super(context);
    }

    public KAlertDialog setTitleText(String text) {
        titleText = text;
        return this;
    }

    public KAlertDialog setContentText(String text) {
        contentText = text;
        return this;
    }

    public KAlertDialog setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public KAlertDialog setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public KAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        return this;
    }

    public KAlertDialog setCancelClickListener(KAlertClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public KAlertDialog setConfirmClickListener(KAlertClickListener listener) {
        confirmListener = listener;
        return this;
    }

    @Override
    public void show() {
        setTitle(titleText);
        setMessage(contentText);
        // AlertDialog dismisses itself after a button's listener has run, or at once without one.
        setButton(BUTTON_POSITIVE, confirmText,
                confirmListener == null ? null : (d, which) -> confirmListener.onClick(this));
        if (showCancel) {
            setButton(BUTTON_NEGATIVE, cancelText,
                    cancelListener == null ? null : (d, which) -> cancelListener.onClick(this));
        }
        super.show();
    }
}
