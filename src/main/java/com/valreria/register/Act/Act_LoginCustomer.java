/*
 * Hosts the customer login screen: it builds a localized, theme-colored, portrait window, wires
 * the fields and links, and talks to the server through two request helpers. Login posts the
 * entered user name and password. On an accepted reply it stores that reply and the credentials in
 * preferences, starts a background service with them and closes with result code 3. The
 * forgot-password link opens a dialog whose submitted value goes to one of two endpoints, chosen
 * by the state of a hint builder made from the stored register form. The register link starts
 * another activity for result, and any child that returns 3 also closes this screen.
 */
package com.valreria.register.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import com.mivanix.wp.api.network.HttpRequestTask;
import com.mivanix.wp.api.network.LoadingDialog;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.custome.srv_loginwebview;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.model.ForgetHintBuilder;
import com.valreria.register.net.HttpFetcher;
import com.valreria.register.net.RequestFactory;

import org.json.JSONObject;

/**
 * Portrait-only screen with no title bar; every widget field below is null until initViews runs,
 * so listeners and colors are attached only after it.
 */
public class Act_LoginCustomer extends android.support.v7.app.AppCompatActivity {
    /**
     * Starts as the activity itself and is replaced in onCreate by the localized context, which
     * theme settings, preference writes and the hint builder in initViews then read from.
     */
    Context context;
    TextInputLayout mailLayout, passLayout;
    TextView registerText, forgetPassText;
    EditText mailEdit, passEdit;
    CheckBox showPassCheck;
    Button loginButton;
    Typeface appTypeface, iconTypeface;
    AppSettings themeSettings;
    /**
     * Instance used for the writes after a successful login; reads of the register form go through
     * the static getRegisterForm instead.
     */
    PrefStore prefStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Requesting a window feature has to happen before setContentView adds content, so this
        // call stays ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        // create context for each language
        LocaleHelper localeHelper = new LocaleHelper(context);
        // From here on context is the localized one, so the AppSettings built next reads through
        // it rather than through the activity.
        context = localeHelper.getLocalizedContext();
        themeSettings = new AppSettings(context);
        prefStore = new PrefStore();
        // Status bar coloring and layout direction are applied only on API 21 and above; older
        // devices keep the default status bar and direction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws if the theme color string is not in a recognized format such
            // as #RRGGBB, which would abort onCreate; every parseColor call in this class has the
            // same precondition.
            window.setStatusBarColor(Color.parseColor(themeSettings.getThemeColor()));
            getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }
        // Must precede initViews, which looks up every widget in this layout with findViewById.
        setContentView(R.layout.act_logincustomer);

        //init views
        initViews();
        //listeners
        setListeners();
        //set colors
        applyColors();


    }

    /**
     * Attaches four handlers and relies on initViews having already assigned every widget field.
     */
    private void setListeners() {
        forgetPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog hands back the entered value and itself, so a response handler can
                // dismiss it only when the server accepts, and leave it open for another try
                // otherwise.
                new ForgetPasswordDialog(Act_LoginCustomer.this, new ForgetPasswordDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(String number, final ForgetPasswordDialog dialog) {
                        // The builder is rebuilt from the stored register form on each submit, so
                        // the endpoint choice follows the preferences at submit time, not at
                        // screen creation.
                        ForgetHintBuilder hintBuilder = new ForgetHintBuilder(PrefStore.getRegisterForm(getBaseContext()));

                        // state 1 means the password is recovered by mobile number
                        if (hintBuilder.getState() != 1) {
                            // Any state other than 1 goes to the forget-password endpoint, whose
                            // reply is plain text: -1 produces a message prefixed with the field
                            // hint, 1 counts as success, and anything else is reported as a server
                            // error.
                            HttpFetcher request = new HttpFetcher(
                                    Act_LoginCustomer.this,
                                    RequestFactory.forgetPasswordUrl(number),
                                    true);
                            request.listener = new HttpFetcher.ResultListener() {
                                @Override
                                public void onSuccess(String response, int id, LoadingDialog loading) {
                                    // The loading dialog passed in is dismissed before any branch
                                    // runs, so no outcome leaves it on screen.
                                    loading.dismiss();
                                    // A fresh builder is read here, so the hint text in the
                                    // message matches the stored form at reply time.
                                    ForgetHintBuilder hintBuilder = new ForgetHintBuilder(PrefStore.getRegisterForm(getBaseContext()));
                                    try {
                                        // Trimming lets surrounding whitespace or a trailing
                                        // newline pass, so a reply of "1\n" still counts as
                                        // success.
                                        if (response.trim().equals("-1")) {
                                            Toast.makeText(Act_LoginCustomer.this, String.format("%s %s", hintBuilder.getHint(Act_LoginCustomer.this), "ثبت نمی باشد."), Toast.LENGTH_SHORT).show();
                                        } else if (response.trim().equals("1")) {

                                            if (hintBuilder.getState() == 1) {
                                                Toast.makeText(Act_LoginCustomer.this, "رمز عبور پیامک شد.", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(Act_LoginCustomer.this, "ایمیل خود را بررسی کنید.", Toast.LENGTH_SHORT).show();
                                            }
                                            // Only success closes the dialog; a -1 or an unknown
                                            // reply leaves it open so the value can be corrected
                                            // and resubmitted.
                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                                        }
                                    } catch (Exception err) {
                                        // Anything thrown while building the message, such as a
                                        // hint or resource lookup, is reported as a server error
                                        // rather than crashing the callback.
                                        err.printStackTrace();
                                        Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onSuccess(String response, int id) {

                                }

                                // Connection failures only dismiss the spinner; the dialog stays
                                // open so the user can submit again.
                                @Override
                                public void onError(Exception error, int id, LoadingDialog loading) {
                                    loading.dismiss();
                                    Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                }

                                // Variant without a loading dialog; it shows the same connection
                                // message.
                                @Override
                                public void onError(Exception error, int id) {
                                    Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                }
                            };
                            request.execute();
                        } else {
                            // State 1 uses the generate-password endpoint, which replies with JSON
                            // shaped like {"result":{"status":...,"msg":...}}; a false status
                            // shows the server's msg text as is.
                            HttpFetcher request = new HttpFetcher(
                                    Act_LoginCustomer.this,
                                    RequestFactory.generatePasswordUrl(number),
                                    true);
                            request.listener = new HttpFetcher.ResultListener() {
                                @Override
                                public void onSuccess(String response, int id, LoadingDialog loading) {
                                    loading.dismiss();
                                    try {
                                        // A missing key or a non-JSON body throws here and is
                                        // reported as a server error; for example, a plain "1"
                                        // reply fails JSONObject parsing.
                                        JSONObject result = new JSONObject(response);
                                        JSONObject resultObj = result.getJSONObject("result");
                                        boolean status = resultObj.getBoolean("status");
                                        if (status) {
                                            Toast.makeText(Act_LoginCustomer.this, "رمز عبور پیامک شد.", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(Act_LoginCustomer.this, resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(Exception error, int id, LoadingDialog loading) {
                                    loading.dismiss();
                                    Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                }

                                // The dialog-less variant expects the plain-text -1/1 codes rather
                                // than JSON, mirroring the forget-password reply handling.
                                @Override
                                public void onSuccess(String response, int id) {
                                    try {
                                        if (response.trim().equals("-1")) {
                                            Toast.makeText(Act_LoginCustomer.this, "شماره همراه صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                                        } else if (response.trim().equals("1")) {
                                            Toast.makeText(Act_LoginCustomer.this, "رمز عبور پیامک شد.", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                                        }
                                    } catch (Exception err) {
                                        Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(Exception error, int id) {
                                    Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                }
                            };
                            request.execute();
                        }
                    }
                }).show();
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 4 is not checked in onActivityResult; only result code 3 from the
                // register screen matters there.
                startActivityForResult(
                        new Intent(Act_LoginCustomer.this, Act_CoustomRegister.class)
                        , 4);
                // Uses the same slide animation pair that onBackPressed applies when leaving.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        showPassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The visible-password variant shows the characters, and the plain password
                // variant masks them again.
                if (isChecked == true) {
                    passEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can reset the field's typeface, so the app font is
                // reapplied after every toggle.
                passEdit.setTypeface(appTypeface);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empty fields are rejected locally; whitespace-only input passes and is sent
                // unchanged.
                if (mailEdit.getText().toString().equals("")) {
                    Toast.makeText(Act_LoginCustomer.this, "نام کاربری را وارد نمائید", Toast.LENGTH_SHORT).show();
                } else if (passEdit.getText().toString().equals("")) {
                    Toast.makeText(Act_LoginCustomer.this, "رمز عبور را وارد نمائید", Toast.LENGTH_SHORT).show();
                } else {
                    // Unlike the forgot-password flow, login uses the other request helper with
                    // POST; its callbacks receive an HTTP status code rather than a loading
                    // dialog.
                    HttpRequestTask request = new HttpRequestTask(
                            Act_LoginCustomer.this,
                            RequestFactory.loginRegisterFormUrl(),
                            "POST");
                    // Both values are read from the fields at click time and passed to the factory
                    // that builds the POST parameters.
                    request.setParams(RequestFactory.loginParams(mailEdit.getText().toString(), passEdit.getText().toString()));
                    request.setShowDialog(true);
                    request.listener = new HttpRequestTask.ResponseListener() {
                        @Override
                        public void onSuccess(Object tag, String response, int statusCode) {
                            // Only status 200 is parsed; any other status shows its number before
                            // the internet-error text, for example "500" followed by that text.
                            if (statusCode == 200) {
                                try {

                                    JSONObject reply = new JSONObject(response);

                                    // In this reply an error value of 1 is the accepted case, -2
                                    // maps to the invalid-user message and -3 to the
                                    // invalid-password message. Any other number shows the server
                                    // error, and a body that fails to parse or lacks the key lands
                                    // in the JSON-error catch.
                                    if (reply.getInt("error") == 1) {

                                        // The whole raw reply is kept under pref_infologin
                                        // together with a logged-in flag and the entered user name
                                        // and password, all written through the localized context.
                                        prefStore.putString(context, "pref_infologin", response);
                                        prefStore.putBoolean(context, "pref_islogin", true);
                                        prefStore.putString(context, "pref_passlogin", passEdit.getText().toString());
                                        prefStore.putString(context, "pref_userlogin", mailEdit.getText().toString());

                                        Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.alarm_async_LoginCustomer_valid_user), Toast.LENGTH_SHORT).show();
                                        // The service receives the same user name and password as
                                        // intent extras under the keys user and pass.
                                        startService(new Intent(Act_LoginCustomer.this, srv_loginwebview.class).putExtra("user", mailEdit.getText().toString()).putExtra("pass", passEdit.getText().toString()));
                                        // Result code 3 must be set before onBackPressed finishes
                                        // the activity; callers that check for it treat it as a
                                        // completed login.
                                        setResult(3, getIntent());
                                        onBackPressed();
                                    } else if (reply.getInt("error") == -2) {
                                        Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.alarm_async_LoginCustomer_ivalid_user), Toast.LENGTH_SHORT).show();
                                    } else if (reply.getInt("error") == -3) {
                                        Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.alarm_async_LoginCustomer_invalid_pass), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(Act_LoginCustomer.this, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Object tag, Exception error, int statusCode) {
                            // A status of 1000 is shown as the connection error; any other code is
                            // shown as its number followed by the internet-error text.
                            if (statusCode == 1000) {
                                Toast.makeText(Act_LoginCustomer.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                            }

                        }
                    };
                    request.execute();
                }
            }
        });
    }


    /**
     * Must run after initViews. The button takes the theme color as background and the theme text
     * color as text, while both links take the theme color as text.
     */
    private void applyColors() {
        loginButton.setBackgroundColor(Color.parseColor(themeSettings.getThemeColor()));
        loginButton.setTextColor(Color.parseColor(themeSettings.getThemeTextColor()));
        forgetPassText.setTextColor(Color.parseColor(themeSettings.getThemeColor()));
        registerText.setTextColor(Color.parseColor(themeSettings.getThemeColor()));
    }


    /**
     * The two typefaces are assigned first because setupActionBar and every lookup below apply
     * them.
     */
    void initViews() {
        appTypeface = themeSettings.getAppTypeface();
        // Action bar icon glyphs are drawn with this font; the material2 string resources display
        // as icons only when it is set.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/material2.ttf");
        //set actionbar
        setupActionBar();
        //init views
        forgetPassText = (TextView) findViewById(R.id.login_txt_forgetpas);
        forgetPassText.setTypeface(appTypeface);
        registerText = (TextView) findViewById(R.id.login_txt_txtregister);
        registerText.setTypeface(appTypeface);
        showPassCheck = (CheckBox) findViewById(R.id.login_ch_showpas);
        showPassCheck.setTypeface(appTypeface);

        mailLayout = (TextInputLayout) findViewById(R.id.login_input_layout_mail);
        mailLayout.setTypeface(appTypeface);
        // The user-name field's hint comes from the stored register form, which is also the prefix
        // of the forgot-password "not registered" message.
        ForgetHintBuilder hintBuilder = new ForgetHintBuilder(PrefStore.getRegisterForm(context));
        mailLayout.setHint(hintBuilder.getHint(this));
        mailEdit = (EditText) findViewById(R.id.login_edt_mail);
        mailEdit.setTypeface(appTypeface);
        passEdit = (EditText) findViewById(R.id.login_edt_pas);
        passEdit.setTypeface(appTypeface);
        passLayout = (TextInputLayout) findViewById(R.id.login_input_layout_pas);
        passLayout.setTypeface(appTypeface);
        loginButton = (Button) findViewById(R.id.login_btn_login);
        loginButton.setTypeface(appTypeface);
    }

    /**
     * Replaces the default action bar contents with a custom layout that has a back entry on the
     * right and a login title with a person icon on the left, all tinted with the theme colors.
     */
    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View viewActionBar = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(viewActionBar);
        // After setCustomView the inflated view sits inside the support Toolbar, whose content
        // insets are zeroed so the custom bar spans the full width.
        Toolbar parent = (Toolbar) viewActionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        TextView textviewTitle = (TextView) viewActionBar.findViewById(R.id.textView_title_actionbar);
        textviewTitle.setText("عضویت");
        textviewTitle.setTypeface(appTypeface);
        textviewTitle.setTextSize(15);
        // The centered title is given text and style but then hidden, so only the two side entries
        // show.
        textviewTitle.setVisibility(View.GONE);
        TextView txtMenuTitle = null;
        TextView txtIconRight = null;
        TextView txtIconLeft = null;
        TextView txtMenuTitleRight = null;
        txtIconRight = (TextView) viewActionBar.findViewById(R.id.textview_menu_right_icon);
        txtMenuTitleRight = (TextView) viewActionBar.findViewById(R.id.textView_menu_right_title);
        txtMenuTitleRight.setText(getResources().getString(R.string.back));
        txtMenuTitleRight.setTypeface(appTypeface);
        txtMenuTitleRight.setTextColor(Color.parseColor(themeSettings.getThemeTextColor()));
        txtIconRight.setText(getResources().getString(R.string.material2_back));
        txtIconRight.setTypeface(iconTypeface);
        txtIconRight.setTextColor(Color.parseColor(themeSettings.getThemeTextColor()));
        LinearLayout linearLayout_titleRight = (LinearLayout) viewActionBar.findViewById(R.id.linearLayout_right_icon);
        // The right-hand entry acts as back and goes through the overridden onBackPressed, so the
        // exit animation plays.
        linearLayout_titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Act_LoginCustomer.this.onBackPressed();
            }
        });

        txtIconLeft = (TextView) viewActionBar.findViewById(R.id.textview_menu_left_icon);
        txtMenuTitle = (TextView) viewActionBar.findViewById(R.id.textView_menu_left_title);
        txtMenuTitle.setText(getResources().getString(R.string.str_login_title));
        txtMenuTitle.setTypeface(appTypeface);
        txtMenuTitle.setTextColor(Color.parseColor(themeSettings.getThemeTextColor()));
        txtIconLeft.setText(getResources().getString(R.string.material2_person));
        txtIconLeft.setTypeface(iconTypeface);
        txtIconLeft.setTextColor(Color.parseColor(themeSettings.getThemeTextColor()));
        // Both the custom view and the bar itself are colored, so no default bar color shows
        // around the custom layout.
        viewActionBar.setBackgroundColor(Color.parseColor(themeSettings.getThemeColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(themeSettings.getThemeColor())));
    }

    /**
     * Every exit goes through here: the system back button, the custom back entry, and closing
     * after a login or after a registration result. Each one applies the slide animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child returning 3 closes this screen as well. The returned data is not forwarded,
        // and unless a result was set earlier, the caller receives the default canceled result.
        if (resultCode == 3) {
            onBackPressed();
        }

    }
}
