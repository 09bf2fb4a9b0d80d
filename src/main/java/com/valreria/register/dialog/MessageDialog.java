/*
 * Builds a two-button AlertDialog once in the constructor and shows it on demand, passing each
 * button press on to a DialogListener.
 */
package com.valreria.register.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/** A message with a positive and a negative button; not cancelable. */
public class MessageDialog {

    public interface DialogListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private AlertDialog.Builder builder;

    public MessageDialog(Activity activity, final DialogListener listener, String message,
                         String positiveText, String negativeText) {
        // setCancelable(false) blocks the back key and outside taps, so the dialog closes only
        // through a button, and that button also calls the listener.
        builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveClick();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeClick();
                    }
                });
    }

    public void show() {
        // Each call creates and shows a new dialog from the same builder.
        builder.show();
    }
}
