package com.valreria.register.Act;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.model.ForgetHintBuilder;

/**
 * Dialog that collects the user name, e-mail or mobile number (as the login type asks). The click
 * handler passes the text and the dialog itself to the listener and does not dismiss, so the caller
 * decides when to close it.
 */
public class ForgetPasswordDialog extends Dialog {
    public Activity activity;
    private OnSubmitListener submitListener;
    Button submitButton;
    EditText emailInput;
    AppSettings appConfig;
    Typeface appFont;
    PrefStore prefHelper;

    public ForgetPasswordDialog(Activity activity, OnSubmitListener listener) {
        super(activity);
        this.activity = activity;
        appConfig = new AppSettings(activity);
        appFont = appConfig.getTypeface();
        prefHelper=new PrefStore();
        this.submitListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_forget_password);

        emailInput = (EditText) findViewById(R.id.dlg_forget_edt_mail);

        submitButton = (Button) findViewById(R.id.dlg_forget_btnforget);
        submitButton.setBackgroundColor(Color.parseColor(appConfig.getActionBgColor()));
        submitButton.setTextColor(Color.parseColor(appConfig.getActionTextColor()));
        submitButton.setTypeface(appFont);

        emailInput.setTypeface(appFont);
        // The hint follows the login type in the stored register form.
        emailInput.setHint(new ForgetHintBuilder(PrefStore.getRegisterForm(activity)).getHint(activity));
        setListeners();
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is passed exactly as typed, with no trimming or empty check.
                submitListener.onSubmit(emailInput.getText().toString(), ForgetPasswordDialog.this);
            }
        });
    }

    public interface OnSubmitListener {
        void onSubmit(String email, ForgetPasswordDialog instance);
    }

}
