/*
 * Shows a two-item list dialog and reports the choice to a listener. The builder is prepared once
 * in the constructor.
 */
package com.mivanix.wp.custome;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/** Asks where a picture comes from: the camera or the gallery. */
public class ImageSourceDialog {

    public interface ImageSourceListener {
        void onCamera();

        void onGallery();
    }

    private AlertDialog.Builder builder;

    public ImageSourceDialog(Activity activity, final ImageSourceListener listener) {
        builder = new AlertDialog.Builder(activity)
                .setItems(new String[]{"دوربین", "گالری"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first item, the camera, and any other index goes to the
                        // gallery. Dismissing the dialog without choosing calls neither method.
                        if (which == 0) {
                            listener.onCamera();
                        } else {
                            listener.onGallery();
                        }
                    }
                });
    }

    public void show() {
        // Every call builds and shows a new dialog from the same builder, so the dialog can be
        // shown again.
        builder.show();
    }
}
