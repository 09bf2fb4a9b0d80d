/*
 * Lets a user change their password. onCreate locks the screen to portrait, swaps in a localized
 * context, colours the status bar, then calls initViews, setListeners and applyColors in that
 * order, because the last two use views that initViews looks up. Tapping submit checks the four
 * fields in turn and stops at the first failure with a toast. Only when all checks pass does it
 * build a URL with RequestFactory and run an HttpFetcher. A trimmed reply of "1" closes the screen
 * and stores the new password in PrefStore under pref_passlogin, while "-1" reports a wrong
 * current password.
 */
package com.valreria.register.Act;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.network.LoadingDialog;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.model.ForgetHintBuilder;
import com.valreria.register.net.HttpFetcher;
import com.valreria.register.net.RequestFactory;

public class Act_ChengePass extends android.support.v7.app.AppCompatActivity {

    /*---------------------------------Fields-------------------------------*/
    EditText emailEdit, oldPassEdit, newPassEdit, confirmPassEdit;
    Button submitButton;
    CheckBox showPassCheck;
    Typeface textTypeface, iconTypeface;
    AppSettings settings;
    /**
     * Starts as the activity and is then replaced by the LocaleHelper context. AppSettings and the
     * password pref write use this replacement, while toasts and resources use the activity
     * itself.
     */
    Context context;
    PrefStore preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        LocaleHelper localeHelper=new LocaleHelper(context);
        // Reassigned before AppSettings is built so that settings read through the localized
        // context.
        context=localeHelper.getLocalizedContext();
        settings = new AppSettings(context);
        preferences = new PrefStore();
        // Status bar colour and layout direction are applied only on API 21 and later, where
        // setStatusBarColor exists. The system-bar flag must be set for that colour to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException if the stored colour string cannot
            // be parsed, so the settings value must be a valid colour such as "#RRGGBB".
            window.setStatusBarColor(Color.parseColor(settings.getActionBgColor()));
            getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }
        // Must run before initViews, since findViewById finds nothing until the layout is set.
        setContentView(R.layout.act_chengepass);

        initViews();
        setListeners();
        applyColors();
    }

    private void applyColors() {

        submitButton.setBackgroundColor(Color.parseColor(settings.getActionBgColor()));
        submitButton.setTextColor(Color.parseColor(settings.getActionTextColor()));

    }

    private void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order and only the first failure is shown. Emptiness means
                // exactly "", so a field holding only spaces passes. The confirm field is never
                // checked for emptiness on its own: new "abc" with confirm "" fails only because
                // the two differ.
                if (emailEdit.getText().toString().equals(""))
                    Toast.makeText(Act_ChengePass.this, "شماره همراه را وارد نمائید", Toast.LENGTH_SHORT).show();
                else if (oldPassEdit.getText().toString().equals(""))
                    Toast.makeText(Act_ChengePass.this, "رمز عبور فعلی را وارد کنید", Toast.LENGTH_SHORT).show();
                else if (newPassEdit.getText().toString().equals(""))
                    Toast.makeText(Act_ChengePass.this, "رمز جدید را وارد کنید", Toast.LENGTH_SHORT).show();
                else if (!newPassEdit.getText().toString().equals(confirmPassEdit.getText().toString()))
                    Toast.makeText(Act_ChengePass.this, "رمز جدید و تکرار رمز جدید باید یکی باشد", Toast.LENGTH_SHORT).show();
                else {
                    // The URL is built from the raw, untrimmed text of the first three fields; the
                    // confirm field is not sent.
                    String url = RequestFactory.changePasswordUrl(emailEdit.getText().toString(), oldPassEdit.getText().toString(),
                            newPassEdit.getText().toString());
                    HttpFetcher request = new HttpFetcher(Act_ChengePass.this, url,
                            true);
                    // Both callback pairs treat the reply the same way, matching the trimmed body
                    // against "-1" and "1". The LoadingDialog overloads also receive the dialog.
                    request.listener = new HttpFetcher.ResultListener() {
                        @Override
                        public void onSuccess(String response, int id,LoadingDialog pDialog) {
                            // Dismissed before any toast so the dialog does not stay over the
                            // screen once a reply arrives.
                            pDialog.dismiss();
                            // Any exception while reading the reply, such as a null body failing
                            // on trim, becomes the same server_error toast as an unknown body.
                            try {
                                if (response.trim().equals("-1"))
                                    Toast.makeText(Act_ChengePass.this, "رمز عبور فعلی صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                                else if (response.trim().equals("1")) {
                                    Toast.makeText(Act_ChengePass.this, "تغییر رمز عبور با موفقیت", Toast.LENGTH_SHORT).show();
                                    // finish only schedules the close, so the new-password field
                                    // can still be read by the pref write on the next line.
                                    finish();
                                    preferences.putString(context,"pref_passlogin",newPassEdit.getText().toString());
                                } else
                                    Toast.makeText(Act_ChengePass.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                            } catch (Exception ex) {
                                Toast.makeText(Act_ChengePass.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Exception ex, int id,LoadingDialog pDialog) {
                            Toast.makeText(Act_ChengePass.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }

                        @Override
                        public void onSuccess(String response, int id) {
                            if (response.trim().equals("-1"))
                                Toast.makeText(Act_ChengePass.this, "رمز عبور فعلی صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                            else if (response.trim().equals("1")) {
                                Toast.makeText(Act_ChengePass.this, "تغییر رمز عبور با موفقیت", Toast.LENGTH_SHORT).show();
                                finish();
                                preferences.putString(context,"pref_passlogin",newPassEdit.getText().toString());
                            }

                        }

                        @Override
                        public void onError(Exception ex, int id) {
                            Toast.makeText(Act_ChengePass.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                    };
                    // Starts the request. The reply only reaches the screen through the listener,
                    // so the listener must be assigned before this call.
                    request.execute();

                }

            }
        });
        // Switches all three password fields between shown and masked text together.
        showPassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    oldPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // The password variation is combined with TYPE_CLASS_TEXT because a variation
                    // flag alone does not form a complete text input type.
                    oldPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    newPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    confirmPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Changing the input type to a password type can swap the field's typeface, so the
                // app typeface is applied again after every toggle.
                oldPassEdit.setTypeface(textTypeface);
                newPassEdit.setTypeface(textTypeface);
                confirmPassEdit.setTypeface(textTypeface);
            }
        });

    }

    private void initViews() {
        // Both typefaces are loaded before setupActionBar, which uses textTypeface for labels and
        // iconTypeface for the icon glyphs.
        textTypeface = settings.getTypeface();
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/material2.ttf");
        setupActionBar();

        emailEdit = (EditText) findViewById(R.id.chengepas_edt_mail);
        emailEdit.setTypeface(textTypeface);
        TextInputLayout userLayout = (TextInputLayout) findViewById(R.id.chengepas_input_layout_mail);
        userLayout.setTypeface(textTypeface);
        // The first field's hint comes from ForgetHintBuilder, fed with the register form stored
        // in PrefStore. It therefore changes with the saved form settings, not with this layout.
        userLayout.setHint(new ForgetHintBuilder(preferences.getRegisterForm(context)).getHint(this));


        oldPassEdit = (EditText) findViewById(R.id.chengepas_edt_pasold);
        oldPassEdit.setTypeface(textTypeface);
        TextInputLayout oldPassLayout = (TextInputLayout) findViewById(R.id.chengepas_input_layout_pasold);
        oldPassLayout.setTypeface(textTypeface);

        newPassEdit = (EditText) findViewById(R.id.chengepas_edt_pasnew);
        newPassEdit.setTypeface(textTypeface);
        TextInputLayout newPassLayout = (TextInputLayout) findViewById(R.id.chengepas_input_layout_pasnew);
        newPassLayout.setTypeface(textTypeface);

        confirmPassEdit = (EditText) findViewById(R.id.chengepas_edt_pasnew2);
        confirmPassEdit.setTypeface(textTypeface);
        TextInputLayout confirmPassLayout = (TextInputLayout) findViewById(R.id.chengepas_input_layout_pasnew2);
        confirmPassLayout.setTypeface(textTypeface);

        submitButton = (Button) findViewById(R.id.chengepas_btn_chengepas);
        submitButton.setTypeface(textTypeface);
        showPassCheck = (CheckBox) findViewById(R.id.chengepas_ch_showpas);
        showPassCheck.setTypeface(textTypeface);
    }

    /**
     * Replaces the stock action bar content with the actionbar_main layout. The right side holds a
     * back control and the left side holds this screen's title and a person icon.
     */
    private void setupActionBar() {

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(view);

        // The custom view's parent is cast to the support Toolbar. Zeroing its content insets lets
        // the custom view span the full bar width.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        // The centre title is filled in and then set to GONE, so only the two side items are
        // visible.
        TextView txt_title = (TextView) view.findViewById(R.id.textView_title_actionbar);
        txt_title.setText("عضویت");
        txt_title.setTypeface(textTypeface);
        txt_title.setTextSize(15);
        txt_title.setVisibility(View.GONE);

        //item since back
        TextView backIcon = (TextView) view.findViewById(R.id.textview_menu_right_icon);
        TextView backTitle = (TextView) view.findViewById(R.id.textView_menu_right_title);
        backTitle.setText(getResources().getString(R.string.back));
        backTitle.setTypeface(textTypeface);
        backTitle.setTextColor(Color.parseColor(settings.getActionTextColor()));
        backIcon.setText(getResources().getString(R.string.material2_back));
        backIcon.setTypeface(iconTypeface);
        backIcon.setTextColor(Color.parseColor(settings.getActionTextColor()));
        // The whole right-hand layout, not just the icon, acts as the back button and runs
        // onBackPressed.
        LinearLayout layout_btn_back = (LinearLayout) view.findViewById(R.id.linearLayout_right_icon);
        layout_btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The left-hand item only displays text; no click listener is attached to it.
        TextView leftIcon = (TextView) view.findViewById(R.id.textview_menu_left_icon);
        TextView leftTitle = (TextView) view.findViewById(R.id.textView_menu_left_title);
        leftTitle.setText(getResources().getString(R.string.changepass_title));
        leftTitle.setTypeface(textTypeface);
        leftTitle.setTextColor(Color.parseColor(settings.getActionTextColor()));
        leftIcon.setText(getResources().getString(R.string.material2_person));
        leftIcon.setTypeface(iconTypeface);
        leftIcon.setTextColor(Color.parseColor(settings.getActionTextColor()));

        // Both the inflated view and the action bar itself get the action colour, so no other
        // colour shows around the custom view.
        view.setBackgroundColor(Color.parseColor(settings.getActionBgColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getActionBgColor())));
    }
}
