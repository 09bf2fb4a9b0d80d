/*
 * A progress dialog with no title bar that shows a message in the typeface from AppSettings.
 * Touching outside it does not close it.
 */
package com.mivanix.wp.api.network;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;

public class LoadingDialog extends Dialog {
    public Activity activity;
    Typeface typeface;
    public String message;


    public LoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        typeface = new AppSettings(activity).getTypeface();
    }
    /**
     * Call this before the dialog is first shown, because onCreate copies the message into the
     * view only once.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_async);
        TextView txtDescription = (TextView) findViewById(R.id.custom_dialog_async_txt);
        txtDescription.setText(message);
        txtDescription.setTypeface(typeface);
        setCanceledOnTouchOutside(false);

    }
}
