/*
 * Lets the logged-in user edit their profile on a form that the server defines. onCreate reads the
 * saved login JSON into userInfo, sets up the views, and fetches the form definition. For each
 * field it builds a row and seeds formData with the stored value. Text watchers, selection
 * dialogs, the map screen and image uploads then overwrite entries in formData. On submit, the
 * visible fields are checked in form order and formData is posted as JSON with the user id and the
 * saved password. A successful reply replaces the saved login JSON and closes the screen.
 */
package com.valreria.register.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.maps.model.LatLng;
import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.network.HttpRequestTask;
import com.mivanix.wp.custome.ImageSourceDialog;
import com.mivanix.wp.api.network.LoadingDialog;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.Act_Map;
import com.valreria.register.MultiSelectDialog;
import com.valreria.register.SingleSelectDialog;
import com.valreria.register.model.FormValues;
import com.valreria.register.model.RegisterFormParser;
import com.valreria.register.net.HttpFetcher;
import com.valreria.register.net.RequestFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_CoustomEdit extends AppCompatActivity {
    /**
     * Both typefaces are set in initViews and read by the action bar, the submit button and every
     * row builder, so nothing may use them before initViews runs.
     */
    Typeface typeface, iconTypeface;
    /**
     * Starts as the activity itself and is then replaced in onCreate by the localized context,
     * which AppSettings, the toasts and the network tasks receive.
     */
    Context context;
    /**
     * The profile parsed from the saved "pref_infologin" JSON; the row builders take each field's
     * initial value from it, and submit takes the user id from it.
     */
    FormValues userInfo;
    PrefStore preferenceHelper;
    AppSettings settings;
    LinearLayout mainLayout;
    Button submitButton;
    ProgressBar progressBar;
    /**
     * Empty until the form request succeeds, so a submit tapped before that checks no fields and
     * posts formData as it stands.
     */
    List<RegisterFormParser> formFields = new ArrayList<>();

    /**
     * The key-to-value map that submit serializes with toJson; builders seed it, listeners replace
     * entries by field name, and a checkbox field holds a JSONArray instead of a string.
     */
    FormValues formData = new FormValues();
    ScrollView scrollView;

    ///////// map
    HashMap<String, EditText> editTextsByKey = new HashMap<>();
    /**
     * Last known coordinates per map field name, or null when the stored value could not be
     * parsed; the map button opens Act_Map at this point, and the map result overwrites it.
     * editTextsByKey, just above, holds the address box for each map field so the result can fill
     * it in.
     */
    HashMap<String, LatLng> locationsByKey = new HashMap<>();

    /////// upload image
    public View pendingUploadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = this;

        LocaleHelper localeHelper = new LocaleHelper(context);
        // From here on, context is the localized one, so AppSettings and every later toast or
        // request built with context follow the app's locale.
        context = localeHelper.getLocalizedContext();

        settings = new AppSettings(context);
        // window color

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the status bar takes the action bar's background color, and
            // the layout direction follows the locale, for example right to left.
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(settings.getActionBgColor()));
            getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }

        // set view
        setContentView(R.layout.act_coustomregister);

        // Shared Manager

        preferenceHelper = new PrefStore();
        try {
            // When the saved text is not valid JSON, the JSONException is only logged and userInfo
            // keeps no value.
            userInfo = new FormValues(new JSONObject(preferenceHelper.getString(Act_CoustomEdit.this, "pref_infologin", "")));
        } catch (JSONException e) {
            e.printStackTrace();

        }

        // initViews must run first: setupSubmitListener and styleSubmitButton use submitButton,
        // and the form callback uses progressBar, mainLayout and scrollView.
        initViews();

        setupSubmitListener();

        // Starts the asynchronous form fetch; the rows appear only when its success callback runs.
        loadForm();

        styleSubmitButton();

    }

    /**
     * Custom action bar with a back control on one side and the screen title on the other. It uses
     * typeface and iconTypeface, so it must run after they are set in initViews.
     */
    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // now set custom actionbar
        View customView = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(customView);

        // The custom view's parent is the support Toolbar; zeroing its content insets lets the
        // custom layout span the full bar width.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);


        TextView txt_title_actionbar = (TextView) customView.findViewById(R.id.textView_title_actionbar);
        txt_title_actionbar.setText("عضویت");
        txt_title_actionbar.setTypeface(typeface);
        txt_title_actionbar.setTextSize(15);
        // The centre title is hidden, and the left title shows the editcustomer_title string
        // instead.
        txt_title_actionbar.setVisibility(View.GONE);


        TextView textIconRight = (TextView) customView.findViewById(R.id.textview_menu_right_icon);
        TextView textTitleRight = (TextView) customView.findViewById(R.id.textView_menu_right_title);
        textTitleRight.setText(getResources().getString(R.string.back));
        textTitleRight.setTypeface(typeface);
        textTitleRight.setTextColor(Color.parseColor(settings.getActionTextColor()));
        textIconRight.setText(getResources().getString(R.string.material2_back));
        textIconRight.setTypeface(iconTypeface);
        textIconRight.setTextColor(Color.parseColor(settings.getActionTextColor()));

        LinearLayout backLayout = (LinearLayout) customView.findViewById(R.id.linearLayout_right_icon);
        // The back control goes through onBackPressed, so it gets the same slide-out animation as
        // the system back key.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textIconLeft = (TextView) customView.findViewById(R.id.textview_menu_left_icon);
        TextView textTitleLeft = (TextView) customView.findViewById(R.id.textView_menu_left_title);

        textTitleLeft.setText(getResources().getString(R.string.editcustomer_title));
        textTitleLeft.setTypeface(typeface);
        textTitleLeft.setTextColor(Color.parseColor(settings.getActionTextColor()));
        textIconLeft.setText(getResources().getString(R.string.material2_person));
        textIconLeft.setTypeface(iconTypeface);
        textIconLeft.setTextColor(Color.parseColor(settings.getActionTextColor()));

        customView.setBackgroundColor(Color.parseColor(settings.getActionBgColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getActionBgColor())));
    }

    /**
     * Colors the submit button with the same background and text colors as the action bar, both
     * taken from AppSettings.
     */
    private void styleSubmitButton() {
        submitButton.setBackgroundColor(Color.parseColor(settings.getActionBgColor()));
        submitButton.setTextColor(Color.parseColor(settings.getActionTextColor()));
    }

    /**
     * Requests the registration form definition; the reply is expected to hold a "register_form"
     * array that RegisterFormParser turns into field descriptions.
     */
    private void loadForm() {
        HttpFetcher fetcher = new HttpFetcher(
                context,
                RequestFactory.registerFormUrl(),
                false
        );

        // Of the four callbacks, only the two-argument onSuccess and onError do any work here.
        fetcher.setListener(new HttpFetcher.ResultListener() {
            @Override
            public void onSuccess(String data, int id, LoadingDialog loader) {

            }

            @Override
            public void onError(Exception error, int id, LoadingDialog loader) {

            }

            @Override
            public void onSuccess(String result, int id) {
                // The spinner is hidden as soon as any reply arrives, whether or not it parses.
                progressBar.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // When the reply does not parse, formFields keeps its previous value, which is
                    // empty on first load, so the loop below builds no rows.
                    formFields = RegisterFormParser.parseList(jsonObject.getJSONArray("register_form"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.internet_error) + "\n"
                            + getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }

                for (final RegisterFormParser field : formFields) {
                    try {
                        // Login name, email and password are never shown on this screen, and they
                        // get no formData entry from here.
                        if (field.getName().trim().equals("user_login") || field.getName().trim().equals("user_email") || field.getName().trim().equals("user_pass")) continue;

                        // A type not listed here gets no row and no formData entry.
                        switch (field.getType()) {
                            case "text":
                                addTextField(field);
                                break;
                            case "paragraph":
                                addMultilineField(field);
                                break;
                            case "radio_button":
                                addSelectorField(field);
                                break;
                            case "list":
                                addSelectorField(field);
                                break;
                            case "map":
                                addLocationField(field);
                                break;
                            case "file":
                                addImageField(field);
                                break;
                        }
                    } catch (Exception ex) {
                        // A failure while building one field is only logged, so the remaining
                        // fields are still added.
                        ex.printStackTrace();
                    }
                }

                // Posted with a 100 ms delay so the scroll to the top runs after the new rows have
                // been added to the layout.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_UP);
                    }
                }, 100);
            }

            @Override
            public void onError(Exception exception, int id) {
                // A failed request only shows a toast, and the spinner stays visible.
                Toast.makeText(context,
                        getResources().getString(R.string.internet_error) + "\n"
                                + getResources().getString(R.string.no_plugin_installed),
                        Toast.LENGTH_SHORT).show();
            }



        });

        fetcher.execute();
    }

    private void setupSubmitListener() {
        // Validation stops at the first failing field in form order and shows one toast; the
        // request is sent only after every checked field passes.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // first validate form
                for (RegisterFormParser field : formFields) {

                    // Reads the current value from formData, which for text fields still holds the
                    // stored profile value unless the user has typed.
                    String value = getFieldValue(field.getName());
                    // Hidden fields and the three account fields are neither checked nor copied.
                    // Values that builders seeded for hidden fields stay in formData and are still
                    // posted.
                    if (field.getName().trim().equals("user_login") || field.getName().trim().equals("user_email") || field.getName().trim().equals("user_pass") || !field.getVisible().trim().equals("1")) {
                        continue;
                    }
                    if (field.getName().trim().equals("first_name")) {
                        // The first and last names are also copied under billing keys, so the
                        // request carries both sets; this happens only when these fields are
                        // visible.
                        formData.put("billing_first_name", getFieldValue("first_name"));
                    }
                    if (field.getName().trim().equals("last_name")) {
                        formData.put("billing_last_name", getFieldValue("last_name"));

                    }

                    // A required field is empty only when its value is exactly "", so a value made
                    // of spaces passes this check.
                    if (value.equals("") && field.getRequired().trim().equals("1")) {
                        Toast.makeText(context,
                                String.format("%s%s", field.getLabel(), " نمی تواند خالی باشد."),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The message template has "#" replaced with the field label, so one string
                    // serves every field.
                    String res = getResources().getString(R.string.alarm_register_customer_invalid_meta);

                    // The email format is checked only for non-empty values, so an empty optional
                    // field passes.
                    if (field.getValidateType().trim().equals(RegisterFormParser.TYPE_EMAIL)
                            && !value.equals("")
                            && !RegisterFormParser.isValidEmail(value)) {
                        String msg = res.replace("#", field.getLabel());
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                        return;
                    }

                    // The phone check follows the same rule: it applies only to non-empty values.
                    if (field.getValidateType().trim().equals(RegisterFormParser.TYPE_PHONE)
                            && !value.equals("")
                            && !RegisterFormParser.isValidPhone(value)) {
                        String msg = res.replace("#", field.getLabel());
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        return;
                    }


                }

                // The request sends the profile id, the password saved at login, and the JSON of
                // formData.
                HttpRequestTask task = new HttpRequestTask(Act_CoustomEdit.this , RequestFactory.userEditUrl() , "POST");
                task.setParams(
                        RequestFactory.userPassParams(
                        userInfo.getId(),
                        preferenceHelper.getString(context, "pref_passlogin", ""),
                        formData.toJson()
                        ));
                task.setShowDialog(true);
                task.listener = new HttpRequestTask.ResponseListener() {
                    @Override
                    public void onSuccess(Object data, String result, int statusCode) {
                        // Only HTTP 200 is parsed. The reply must hold a "result" object with
                        // "msg" and "status". The message is always shown, and a true status
                        // stores the result object as the new saved profile and closes the screen.
                        if (statusCode == HttpURLConnection.HTTP_OK){
                            try {
                                JSONObject json = new JSONObject(result);
                                JSONObject resultJson = json.getJSONObject("result");
                                Toast.makeText(Act_CoustomEdit.this, resultJson.getString("msg") , Toast.LENGTH_SHORT).show();
                                if (resultJson.getBoolean("status")){
                                    // The next time this screen opens, it seeds its fields from
                                    // this stored object.
                                    preferenceHelper.putString(context , "pref_infologin" , resultJson.toString());

                                    onBackPressed();
                                }
                            }catch (Exception ex){
                                // Any failure here, such as a missing key or bad JSON, shows the
                                // parse-error toast and keeps the screen open.
                                Toast.makeText(Act_CoustomEdit.this, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                            }
                        }
                        else{
                            Toast.makeText(context,
                                    String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Object data, Exception error , int statusCode) {
                        // Status 1000 shows the ErrorConnection message; any other code is shown
                        // followed by the generic internet error.
                        if (statusCode == 1000) {
                            Toast.makeText(Act_CoustomEdit.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context,
                                    String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                task.execute();
            }
        });
    }

    /**
     * Looks the value up by field name in formData, the same map that submit posts.
     */
    private String getFieldValue(String key) {
      return formData.get(key);
    }

    private void initViews() {
        typeface = settings.getTypeface();
        // The icon font comes from the asset file and draws the back and person icons as text
        // glyphs.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/material2.ttf");

        // The action bar reads both typefaces, so it must be set up after they are assigned above.
        setupActionBar();

        mainLayout = (LinearLayout) findViewById(R.id.coustomregister_lnmain);

        submitButton = (Button) findViewById(R.id.coustomregister_btn);
        submitButton.setTypeface(typeface);
        submitButton.setText("ویرایش اطلاعات");

        progressBar = (ProgressBar) findViewById(R.id.coustomregister_pview);
        // The spinner stays visible until the form reply arrives.
        progressBar.setVisibility(View.VISIBLE);

        scrollView = (ScrollView) findViewById(R.id.scroll);



    }

    /**
     * Adds a single-line text row for the field, prefilled from userInfo, whose edits keep
     * formData up to date.
     */
    public void addTextField(final RegisterFormParser field) {
        // The value is seeded even for hidden fields, so the stored value is posted back
        // unchanged.
        formData.put(field.getName(), userInfo.get(field.getName()));


        if (field.getVisible().trim().equals("1")) {
            View view = getLayoutInflater().inflate(R.layout.lay_edittext_singleline, null);

            TextInputLayout etLayout = (TextInputLayout) view.findViewById(R.id.inp);
            etLayout.setTypeface(typeface);
            etLayout.setHint(field.getLabel());

            EditText editText = (EditText) view.findViewById(R.id.edt);
            editText.setTypeface(typeface);
            TextView rec = (TextView) view.findViewById(R.id.txtreq);
            // The required marker is shown only when the required flag is exactly "1", without
            // trimming.
            if (field.getRequired().equals("1")) {
                rec.setVisibility(View.VISIBLE);
            } else {
                rec.setVisibility(View.GONE);
            }
            // The text is set before the watcher is attached, so this prefill does not pass
            // through the watcher.
            editText.setText(userInfo.get(field.getName()));
            // RegisterFormParser maps the field's validation type to an Android input type, such
            // as an email or phone keyboard.
            editText.setInputType(RegisterFormParser.toInputType(field.getValidateType()));
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every keystroke, so formData always holds the box's full current
                    // text.
                    formData.remove(field.getName());
                    formData.put(field.getName(), s.toString());

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // A disabled field is still shown with its value, and that value is still posted.
            if (field.getEnabled().trim().equals("1")) {
                editText.setEnabled(true);
            } else {
                editText.setEnabled(false);
            }

            mainLayout.addView(view);
        }
    }

    /**
     * Builds the same kind of row as addTextField, but with the multiline layout; the seeding,
     * watcher and enable rules are the same.
     */
    public void addMultilineField(final RegisterFormParser field) {

        formData.put(field.getName(), userInfo.get(field.getName()));
        if (field.getVisible().trim().equals("1")) {
            View view = getLayoutInflater().inflate(R.layout.lay_edittext_multiline, null);

            TextInputLayout etLayout = (TextInputLayout) view.findViewById(R.id.inp);
            etLayout.setTypeface(typeface);
            etLayout.setHint(field.getLabel());

            EditText editText = (EditText) view.findViewById(R.id.edt);
            editText.setTypeface(typeface);
            TextView rec = (TextView) view.findViewById(R.id.txtreq);
            if (field.getRequired().equals("1")) {
                rec.setVisibility(View.VISIBLE);
            } else {
                rec.setVisibility(View.GONE);
            }
            editText.setText(userInfo.get(field.getName()));
            editText.setInputType(RegisterFormParser.toInputType(field.getValidateType()));
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    formData.remove(field.getName());
                    formData.put(field.getName(), s.toString());

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            if (field.getEnabled().trim().equals("1")) {
                editText.setEnabled(true);
            } else {
                editText.setEnabled(false);
            }

            mainLayout.addView(view);
        }
    }

    /**
     * Opens a single-choice dialog over the field's parsed options. The row's current text is
     * passed as the preselected entry and also used as the fragment tag.
     */
    public void showRadioDialog(final RegisterFormParser field, final View row) {
        new SingleSelectDialog(
                this,
                field.getLabel(),
                "انتخاب",
                "انصراف",
                RegisterFormParser.parseOptions(field.getOptions()),
                new SingleSelectDialog.SingleSelectListener() {
                    @Override
                    public void onSelect(String selected) {

                        // An empty choice puts the label back on the row and stores ""; choosing,
                        // say, "B" shows "B" and stores "B".
                        if (selected.equals("")) {

                            ((TextView) row).setText(field.getLabel());
                        } else {
                            ((TextView) row).setText(selected);

                        }
                        formData.remove(field.getName());
                        formData.put(field.getName(), selected);

                    }

                    @Override
                    public void onCancel() {
                    }
                },
                ((TextView) row).getText().toString()
        ).show(
                getFragmentManager(),
                ((TextView) row).getText().toString()
        );
    }

    /**
     * Opens a multi-choice dialog, preselecting from the row's current text, and stores the
     * confirmed items as a JSON array.
     */
    public void showCheckboxDialog(final RegisterFormParser field, final View row) {
        new MultiSelectDialog(
                this,
                field.getLabel(),
                "انتخاب",
                "انصراف",
                RegisterFormParser.parseOptions(field.getOptions()),
                new MultiSelectDialog.SelectionListener() {
                    @Override
                    public void onConfirm(List<String> items) {
                        JSONArray values = new JSONArray();
                        String text = "";
                        // For example, choosing A and B builds the text "A,B," and the array
                        // ["A","B"].
                        for (String item : items) {
                            text += item + ",";
                            values.put(item);
                        }

                        formData.remove(field.getName());
                        if (text.length() > 0) {
                            // The trailing comma is cut off, so the row shows "A,B". An empty
                            // choice puts back the same text that is the dialog's first button
                            // label.
                            text = text.substring(0, text.length() - 1);
                            ((TextView) row).setText(text);
                        } else {
                            ((TextView) row).setText("انتخاب");
                        }


                        // The array itself is stored, so this key holds a JSON array rather than a
                        // comma-joined string.
                        formData.put(field.getName(), values);
                    }

                    @Override
                    public void onCancel() {

                    }
                },
                ((TextView) row).getText().toString()).show(getFragmentManager(), null);
    }

    /**
     * Builds a tappable row for radio-button and list fields. The value is seeded before the
     * visibility check, so a hidden field's stored value is still posted.
     */
    public void addSelectorField(final RegisterFormParser field) {
        View view = getLayoutInflater().inflate(R.layout.lay_textview, null);
        TextView txt = (TextView) view.findViewById(R.id.txt_value);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);

        txt.setTypeface(typeface);
        txt.setTextColor(Color.BLACK);
        // The field rides on the view's tag, so the click listener reads it back from the clicked
        // view.
        txt.setTag(field);
        // An empty stored value shows the label as a placeholder and stores "" rather than the
        // label.
        if (userInfo.get(field.getName()).trim().equals("")) {
            txt.setText(field.getLabel());
            formData.put(field.getName(), "");
        } else {
            txt.setText(userInfo.get(field.getName()));
            formData.put(field.getName(), userInfo.get(field.getName()));
        }
        if (field.getVisible().trim().equals("1")) {
            TextView rec = (TextView) view.findViewById(R.id.txtreq);
            if (field.getRequired().equals("1")) {
                rec.setVisibility(View.VISIBLE);
            } else {
                rec.setVisibility(View.GONE);

            }
            if (field.getEnabled().trim().equals("1")) {
                txt.setEnabled(true);
            } else {
                txt.setEnabled(false);
            }

            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegisterFormParser f = (RegisterFormParser) v.getTag();
                    switch (f.getType()) {
                        case "radio_button":
                            // A field named "billing_state" opens no dialog when tapped, so its
                            // value stays as seeded.
                            if(f.getName().equals("billing_state")){
                                break;
                            }
                            showRadioDialog(f, v);
                            break;
                        case "list":
                            if(f.getName().equals("billing_state")){
                                break;
                            }
                            showRadioDialog(f, v);
                            break;
                        // The checkbox type opens the multi-choice dialog instead.
                        case "chack_box":
                            showCheckboxDialog(f, v);
                            break;
                    }
                }
            });
            mainLayout.addView(view);
        }
    }

    /**
     * Builds a row with a read-only address box and a button that opens Act_Map. The stored
     * "lat,lng" value is shown as an address and also kept as coordinates for the map.
     */
    public void addLocationField(final RegisterFormParser field) {

        View view = getLayoutInflater().inflate(R.layout.lay_location, null);

        TextInputLayout etLayout = (TextInputLayout) view.findViewById(R.id.lay_location_inp_map);
        etLayout.setTypeface(typeface);
        etLayout.setHint(field.getLabel());

        final EditText editText = (EditText) view.findViewById(R.id.lay_location_edt_map);
        editText.setTypeface(typeface);
        // The box is always disabled; only a result from the map screen changes its text.
        editText.setEnabled(false);
        if (userInfo.get(field.getName()).trim().equals("")) {
            formData.put(field.getName(), "");
        } else {
            formData.put(field.getName(), userInfo.get(field.getName()));
        }
        if (field.getVisible().trim().equals("1")) {
            TextView rec = (TextView) view.findViewById(R.id.txtreq_map);
            if (field.getRequired().equals("1")) {
                rec.setVisibility(View.VISIBLE);
            } else {
                rec.setVisibility(View.GONE);

            }
            Button btn = (Button) view.findViewById(R.id.lay_location_btn_map);
            btn.setTypeface(typeface);

            btn.setBackgroundColor(Color.parseColor(settings.getActionBgColor()));
            btn.setTextColor(Color.parseColor(settings.getActionTextColor()));
            try {
                // For example, "35.7 , 51.4" splits on the comma and trims to latitude 35.7 and
                // longitude 51.4. Act_Map.getAddressName then turns the point into the text shown.
                String[] latlng = userInfo.get(field.getName()).split(",");
                Double lat = Double.valueOf(latlng[0].trim());
                Double lng = Double.valueOf(latlng[1].trim());
                editText.setText(Act_Map.getAddressName(this, lat, lng));
                locationsByKey.put(field.getName(), new LatLng(lat, lng));
            } catch (Exception ex) {
                // Any parse failure, such as no comma or a non-number, stores null, so the button
                // opens the map at 0.0, 0.0.
                locationsByKey.put(field.getName(), null);
            }

            // Registered by name so onActivityResult can put the chosen address into this box.
            editTextsByKey.put(field.getName(), editText);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing name_meta lets the result report which field it belongs to. Request
                    // code 2 is shared with the gallery pick, so onActivityResult tells them apart
                    // by result code.
                    if (locationsByKey.get(field.getName()) != null) {
                        startActivityForResult(new Intent(Act_CoustomEdit.this, Act_Map.class)
                                .putExtra("lat", locationsByKey.get(field.getName()).latitude)
                                .putExtra("lng", locationsByKey.get(field.getName()).longitude)
                                .putExtra("name_meta", field.getName()), 2);
                    } else {
                        startActivityForResult(new Intent(Act_CoustomEdit.this, Act_Map.class)
                                .putExtra("lat", Double.valueOf(0.0))
                                .putExtra("lng", Double.valueOf(0.0)).putExtra("name_meta", field.getName())
                                , 2);
                    }

                }
            });

            // A disabled map field hides its button, which leaves the location fixed.
            if (field.getEnabled().trim().equals("1")) {
                btn.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.GONE);
            }

            mainLayout.addView(view);
        }
    }

    /**
     * Builds a row with a round image. Tapping it offers the camera or the gallery, and a picked
     * image is uploaded, with the returned URL becoming the field's value.
     */
    public void addImageField(final RegisterFormParser field) {

        View view = getLayoutInflater().inflate(R.layout.lay_upload, null);

        TextView txtLabel = (TextView) view.findViewById(R.id.btn);
        txtLabel.setTypeface(typeface);
        txtLabel.setText(field.getLabel());

        final CircleImageView imageView = (CircleImageView) view.findViewById(R.id.img);
        imageView.setBorderColor(Color.parseColor(settings.getActionBgColor()));
        imageView.setBorderWidth(3);
        if (field.getVisible().trim().equals("1")) {
            // Unlike the other builders, this one seeds formData only for visible fields, so a
            // hidden image field is not posted.
            if (userInfo.get(field.getName()).trim().equals("")) {
                formData.put(field.getName(), "");
            } else {
                formData.put(field.getName(), userInfo.get(field.getName()));
                try {
                    // A stored value is loaded as an image URL, and the check mark is shown to say
                    // a picture is already set; load errors are ignored.
                    Picasso.with(context).load(userInfo.get(field.getName()).trim()).into(imageView);
                    ((ImageView) view.findViewById(R.id.img_cheake)).setVisibility(View.VISIBLE);
                } catch (Exception ex) {

                }
            }


            TextView rec = (TextView) view.findViewById(R.id.txtreq);
            if (field.getRequired().equals("1")) {
                rec.setVisibility(View.VISIBLE);
            } else {
                rec.setVisibility(View.GONE);

            }

            // The row carries the field, and the image carries the row. A tap follows this chain
            // into pendingUploadView, and onActivityResult reads the field back from it.
            view.setTag(field);
            imageView.setTag(view);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View view = (View) v.getTag();
                    // Only one upload target is remembered at a time; the latest tapped row
                    // receives the next camera or gallery result.
                    pendingUploadView = view;
                    new ImageSourceDialog(
                            Act_CoustomEdit.this,
                            new ImageSourceDialog.ImageSourceListener() {
                                @Override
                                public void onCamera() {
                                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera is started with request code 1, and only when
                                    // some app can handle the capture intent; otherwise the tap
                                    // does nothing.
                                    takePictureIntent.putExtra("frm_name", field.getName());
                                    // Ensure that there's a camera activity to handle the intent
                                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivityForResult(takePictureIntent, 1);
                                    }
                                }

                                @Override
                                public void onGallery() {
                                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    // The gallery pick uses request code 2 and is told apart from
                                    // the map result by its RESULT_OK result code.
                                    pickPhoto.putExtra("frm_name", field.getName());
                                    startActivityForResult(pickPhoto, 2);
                                }
                            }
                    ).show();
                }
            });


            mainLayout.addView(view);
        }
    }


    @Override
    public void onBackPressed() {
        // The slide animation runs after the activity finishes, both for the back key and after a
        // successful save.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A map result is recognized by result code 2 alone, before the gallery branch is checked.
        // name_meta selects the field, and the returned street text fills its box.
        if (resultCode == 2) {
            editTextsByKey
                    .get(data.getExtras().getString("name_meta"))
                    .setText(String.valueOf(data.getExtras().getString("name_street")));
            locationsByKey.put(data.getExtras().getString("name_meta"), new LatLng(
                    data.getExtras().getDouble("lat"),
                    data.getExtras().getDouble("lng")
            ));
            formData.remove(data.getExtras().getString("name_meta"));
            // The value is stored as "lat , lng"; for example, 35.7 and 51.4 become "35.7 , 51.4",
            // which the parse in addLocationField reads back.
            formData.put(data.getExtras().getString("name_meta")
                    , String.format("%s , %s", String.valueOf(data.getExtras().getDouble("lat")), String.valueOf(data.getExtras().getDouble("lng"))));

            //////////////////// image //////////
        } else if (requestCode == 1 && resultCode == RESULT_OK) {

            // The old value is kept aside so it can be restored when no image comes back. Until an
            // upload succeeds, the field has no formData entry.
            RegisterFormParser field = (RegisterFormParser) pendingUploadView.getTag();
            String before = formData.get(field.getName());
            formData.remove(field.getName());
            if (data != null && data.getExtras() != null) {
                // The camera app returns a bitmap in the "data" extra of the result intent.
                field.image = (Bitmap) data.getExtras().get("data");
            }
            if (field.image == null) { formData.put(field.getName(), before); return; } // no picture came back: the old value stays
            // The picture passes through Act_CoustomRegister.scaleBitmap with 700 before it is
            // shown. The check mark is hidden until the upload succeeds.
            field.image = Act_CoustomRegister.scaleBitmap(field.image, 700);
            ((ImageView) pendingUploadView.findViewById(R.id.img)).setImageBitmap(field.image);
            ((ImageView) pendingUploadView.findViewById(R.id.img_cheake)).setVisibility(View.GONE);
            uploadImage(field, pendingUploadView.findViewById(R.id.img_cheake));
        } else if (requestCode == 2 && resultCode == RESULT_OK) {

            // The gallery returns a content URI, which the content resolver reads as a bitmap.
            Uri selectedImage = data.getData();

            RegisterFormParser field = (RegisterFormParser) pendingUploadView.getTag();
            String before = formData.get(field.getName());
            formData.remove(field.getName());
            try {
                field.image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
            } catch (IOException e) {
                // A read failure is only logged; the null check below then restores the old value.
                e.printStackTrace();
            }
            if (field.image == null) { formData.put(field.getName(), before); return; } // the file could not be read as an image: the old value stays
            field.image = Act_CoustomRegister.scaleBitmap(field.image, 700);
            ((ImageView) pendingUploadView.findViewById(R.id.img)).setImageBitmap(field.image);
            ((ImageView) pendingUploadView.findViewById(R.id.img_cheake)).setVisibility(View.GONE);
            uploadImage(field, pendingUploadView.findViewById(R.id.img_cheake));
        }
    }

    /**
     * Posts the field's bitmap to the upload URL. On a true status it stores the returned URL as
     * the field's value and shows the check mark.
     */
    private void uploadImage(final RegisterFormParser field , final View checkView) {
        HttpRequestTask task = new HttpRequestTask(context, RequestFactory.uploadUrl(), "POST");
        task.setParams(RequestFactory.imageParams(field.image));
        // The check view is passed along as the task's data.
        task.setData(checkView);
        task.setShowDialog(true);
        task.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(Object data, String result, int statusCode) {
                Log.i("place", "result<>" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply must hold "status", "msg" and, on success, "url". A missing key
                    // falls into the parse-error toast.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        formData.remove(field.getName());
                        formData.put(field.getName(), jsonObject.getString("url"));
                        ((ImageView) checkView).setVisibility(View.VISIBLE);
                    }
                    // The server message is shown whether or not the upload succeeded.
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Object data, Exception error, int statusCode) {

            }
        };
        task.execute();
    }
}
