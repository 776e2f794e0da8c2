/*
 * Shows an AlertDialog with a title, a message and two buttons, and reports the choice to an
 * OnDialogClickListener. The instance only stores the texts; showDialog builds and shows a fresh
 * dialog on each call.
 */
package com.galretro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A two-button dialog (title, content, a confirm and a cancel button) that reports the answer to a
 * listener.
 */
public class DialogUtils {

    /**
     * Gets one call per answer: onSure for the confirm button, and onCancel for the cancel button
     * or a cancel of the dialog.
     */
    public interface OnDialogClickListener {
        void onSure();

        void onCancel();
    }

    private final Activity activity;
    private final String title;
    private final String content;
    private final String sure;
    private final String cancel;
    private final OnDialogClickListener listener;

    private DialogUtils(Activity activity, String title, String content, String sure, String cancel,
            OnDialogClickListener listener) {
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.sure = sure;
        this.cancel = cancel;
        this.listener = listener;
    }

    /**
     * Returns a new DialogUtils on every call; nothing is shared between instances.
     */
    public static DialogUtils getInstance(Activity activity, String title, String content, String sure,
            String cancel, OnDialogClickListener listener) {
        return new DialogUtils(activity, title, content, sure, cancel, listener);
    }

    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSure();
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A button press dismisses the dialog rather than cancelling it, so the
                        // cancel listener below does not also fire and onCancel runs only once.
                        listener.onCancel();
                    }
                })
                // dismissing the dialog with the back key counts as cancel
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
