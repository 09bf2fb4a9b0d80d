/*
 * Builds a registration screen from a form description fetched from the server, then validates the
 * answers and posts them as a new account. onCreate sets up the views and starts the form fetch,
 * and each parsed field gets a text, multiline, list, map or image-upload row. Every row writes
 * its current answer into the shared formData map as the user edits it, picks a choice, returns
 * from the map screen or finishes an upload, so submitting only reads formData. The submit
 * listener does nothing until the form has arrived. On a successful response it stores the login
 * in PrefStore, starts srv_loginwebview with the credentials and closes with result code 3.
 */
package com.valreria.register.Act;

import android.annotation.SuppressLint;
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.google.android.gms.maps.model.LatLng;
import com.mivanix.wp.R;
import com.mivanix.wp.api.ApiParser;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.api.network.HttpRequestTask;
import com.mivanix.wp.custome.ImageSourceDialog;
import com.mivanix.wp.api.network.LoadingDialog;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.custome.srv_loginwebview;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.Act_Map;
import com.valreria.register.MultiSelectDialog;
import com.valreria.register.SingleSelectDialog;
import com.valreria.register.VerifyDialog;
import com.valreria.register.model.FormData;
import com.valreria.register.model.RegisterForm;
import com.valreria.register.model.RegisterFormParser;
import com.valreria.register.net.HttpFetcher;
import com.valreria.register.net.RequestFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_CoustomRegister extends AppCompatActivity {

    /**
     * Starts as this activity and is then replaced by the LocaleHelper context, which is used for
     * toasts, AppConfig and PrefStore.
     */
    Context context;
    AppConfig config;
    Typeface font;
    LinearLayout lin_main;
    Typeface material;
    Button btn;
    ProgressBar progressview;
    PrefStore prefStore;

    /**
     * Stays null until the fetched form has been parsed. The submit listener checks it, and its
     * verify mode and phone key decide whether a VerifyDialog runs first.
     */
    RegisterForm registerForm;

    /**
     * Field descriptions parsed from the "register_form" array. Its order decides both the order
     * of the rows and the order in which fields are validated on submit.
     */
    List<RegisterFormParser> fields=new ArrayList<>();
    /**
     * Holds the answer for every field by name, including hidden fields, which keep their server
     * value. It is also the body sent to the register and upload endpoints.
     */
    FormData formData= new FormData();

    ScrollView scroll;
    /**
     * Maps each visible map field's name to the disabled EditText that shows the street name
     * returned from Act_Map.
     */
    HashMap<String ,EditText> inputs= new HashMap<>();
    /**
     * Maps each visible map field's name to the last picked location. A null entry means no pick
     * yet, which makes the map open at 0.0, 0.0.
     */
    HashMap<String ,LatLng> locations= new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Orientation is fixed to portrait, so the activity is not recreated on rotation while
        // dialogs or picker results are pending.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context=this;

        // Everything below that shows text uses the localized context, and the same helper
        // supplies the layout direction applied to the decor view.
        LocaleHelper localeHelper = new LocaleHelper(context);
        context = localeHelper.getLocalizedContext();

        config = new AppConfig(context);
        // Window.setStatusBarColor and View.setLayoutDirection exist from API 21, so older devices
        // keep the default status bar and direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(config.getPrimaryColor()));

            getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }

        // The order matters: setContentView must come before initviews, because it looks up views,
        // and initviews must run before the click listener is attached, because it assigns btn.
        setContentView(R.layout.act_coustomregister);
        prefStore=new PrefStore();
        initviews();

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (registerForm == null) return; // the form has not arrived (or it failed): nothing to send yet

                // Validation walks the fields in list order and stops at the first failure with a
                // toast, so only the earliest bad field is reported on each tap.
                for (RegisterFormParser field : fields) {


                    // Values come from formData, not from the views. The watchers and dialogs keep
                    // formData current.
                    String val = getFieldValue(field.getName());

                    // A hidden email field holds "-1" from form setup. On submit it is rebuilt as
                    // the user_login value followed by the suffix from
                    // RegisterFormParser.buildEmailSuffix. It runs before the visibility check, so
                    // the hidden field is never validated.
                    if (field.getName().trim().equals("user_email") && field.getVisible().trim().equals("0")) {

                        formData.remove(field.getName());
                        formData.put(field.getName(), getFieldValue("user_login") +
                                RegisterFormParser.buildEmailSuffix(ApiParser.xorText(WpApplication.encodedText)));

                    }
                    // Only visible fields are validated. Visible first and last names are also
                    // copied under billing_first_name and billing_last_name so the billing profile
                    // gets the same values.
                    if (field.getVisible().trim().equals("1")) {

                        if (field.getName().trim().equals("first_name")) {
                            formData.put("billing_first_name", getFieldValue("first_name"));
                        }
                        if (field.getName().trim().equals("last_name")) {
                            formData.put("billing_last_name", getFieldValue("last_name"));
                        }
                        // A required visible field with an empty value stops the submit and shows
                        // its label followed by the Persian "cannot be empty" text.
                        if (val.equals("") && field.getRequired().trim().equals("1")) {
                            Toast.makeText(context, String.format("%s%s", field.getLabel(), " نمی تواند خالی باشد."),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else {

                            // The string resource holds a "#" placeholder that is replaced by the
                            // field label. Email and phone checks run only on non-empty values, so
                            // an optional empty field passes.
                            String msgError = getResources().getString(R.string.alarm_register_customer_invalid_meta);

                            if (field.getValidateType().trim().equals(RegisterFormParser.TYPE_EMAIL) && !val.equals("")
                                    && !RegisterFormParser.isValidEmail(val)) {
                                msgError = msgError.replace("#", field.getLabel());
                                Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (field.getValidateType().trim().equals(RegisterFormParser.TYPE_PHONE) && !val.equals("")
                                    && !RegisterFormParser.isValidPhone( val)) {
                                msgError = msgError.replace("#", field.getLabel());
                                Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }


                    }

                }


              // the phone number has to be verified before the registration is sent
              if(registerForm.getVerifyMode()==1){
                  // The dialog gets the formData value stored under the form's phone key. The
                  // registration request is only built inside onVerified, so nothing is sent until
                  // verification succeeds.
                  new VerifyDialog(Act_CoustomRegister.this, new VerifyDialog.VerifyListener() {
                      @Override
                      public void onVerified() {


                          // Posts the encoded formData JSON to the register URL.
                          // setShowDialog(true) asks the task to show its loading dialog while the
                          // request is in flight.
                          HttpRequestTask httpRequest = new HttpRequestTask(Act_CoustomRegister.this, RequestFactory.registerUrl(), "POST");
                          httpRequest.setParams(RequestFactory.encodedParams(formData.toJson()));
                          httpRequest.setShowDialog(true);
                          httpRequest.listener = new HttpRequestTask.ResponseListener() {
                              @Override
                              public void onSuccess(Object tag, String response, int statusCode) {
                                  if (statusCode == 200) {
                                      try {
                                          JSONObject root = new JSONObject(response);
                                          JSONObject resultJson = root.getJSONObject("result");

                                          // A true status means the account was created. The
                                          // stored user_login and user_pass come from the same
                                          // formData that was just sent, so later automatic logins
                                          // use exactly what the server accepted.
                                          if (resultJson.getBoolean("status")) {

                                              prefStore.putString(context, "pref_infologin", resultJson.toString());
                                              prefStore.putBoolean(context, "pref_islogin", true);
                                              prefStore.putString(context, "pref_passlogin", formData.toJson().getString("user_pass"));
                                              prefStore.putString(context, "pref_userlogin", formData.toJson().getString("user_login"));
                                              startService(new Intent(Act_CoustomRegister.this, srv_loginwebview.class)
                                                      .putExtra("user", formData.toJson().getString("user_login")).
                                                              putExtra("pass", formData.toJson().getString("user_pass")));
                                              // Result code 3 tells the caller that registration
                                              // succeeded. onBackPressed then finishes this screen
                                              // with the slide animation.
                                              setResult(3, getIntent());
                                              onBackPressed();

                                          }
                                          // The server's msg is shown for both outcomes, so a
                                          // false status shows the server's reason while the
                                          // screen stays open.
                                          Toast.makeText(Act_CoustomRegister.this, resultJson.getString("msg"), Toast.LENGTH_SHORT).show();
                                      } catch (Exception e) {

                                          Toast.makeText(Act_CoustomRegister.this, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                                          e.printStackTrace();
                                      }
                                  }
                              }

                              @Override
                              public void onError(Object tag, Exception e, int statusCode) {
                                  // Status code 1000 from HttpRequestTask gets the
                                  // connection-error text. Any other code is shown as "<code>
                                  // <internet error text>".
                                  if (statusCode == 1000) {

                                      Toast.makeText(Act_CoustomRegister.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                  } else {

                                      Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
                                              Toast.LENGTH_SHORT).show();
                                  }
                              }
                          };
                          httpRequest.execute();


                      }
                  },formData.get(registerForm.getPhoneKey())).show();
              } else {


                  // Same request and response handling as the verified branch, used when the form
                  // does not require phone verification. This branch also reports any non-200
                  // status with its code.
                  HttpRequestTask httpRequest = new HttpRequestTask(Act_CoustomRegister.this, RequestFactory.registerUrl(), "POST");
                  httpRequest.setParams(RequestFactory.encodedParams(formData.toJson()));
                  httpRequest.setShowDialog(true);
                  httpRequest.listener = new HttpRequestTask.ResponseListener() {
                      @Override
                      public void onSuccess(Object tag, String response, int statusCode) {
                          if (statusCode == 200) {
                              try {
                                  JSONObject root = new JSONObject(response);
                                  JSONObject resultJson = root.getJSONObject("result");

                                  if (resultJson.getBoolean("status")) {

                                      prefStore.putString(context, "pref_infologin", resultJson.toString());
                                      prefStore.putBoolean(context, "pref_islogin", true);
                                      prefStore.putString(context, "pref_passlogin", formData.toJson().getString("user_pass"));
                                      prefStore.putString(context, "pref_userlogin", formData.toJson().getString("user_login"));
                                      startService(new Intent(Act_CoustomRegister.this, srv_loginwebview.class)
                                              .putExtra("user", formData.toJson().getString("user_login")).
                                                      putExtra("pass", formData.toJson().getString("user_pass")));
                                      setResult(3, getIntent());
                                      onBackPressed();

                                  }
                                  Toast.makeText(Act_CoustomRegister.this, resultJson.getString("msg"), Toast.LENGTH_SHORT).show();
                              } catch (Exception e) {

                                  Toast.makeText(Act_CoustomRegister.this, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                                  e.printStackTrace();
                              }
                          } else {
                              Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();

                          }
                      }

                      @Override
                      public void onError(Object tag, Exception e, int statusCode) {
                          if (statusCode == 1000) {

                              Toast.makeText(Act_CoustomRegister.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                          } else {

                              Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
                                      Toast.LENGTH_SHORT).show();
                          }
                      }
                  };
                  httpRequest.execute();
              }

            }
        });

        // Fetches the form description. Only the two-argument callbacks carry logic, and the
        // loading-dialog overloads are left empty.
        final HttpFetcher fetcher = new HttpFetcher(context, RequestFactory.registerFormUrl(), false);
        fetcher.setListener(new HttpFetcher.ResultListener() {
            @Override
            public void onSuccess(String result, int id, LoadingDialog dialog) {

            }

            @Override
            public void onError(Exception error, int id, LoadingDialog dialog) {

            }

            @Override
            public void onSuccess(String result, int id) {

                // The spinner is hidden before parsing, so it also disappears when parsing fails.
                progressview.setVisibility(View.GONE);

                try {
                    JSONObject root=new JSONObject(result);
                    // If parsing throws before registerForm is assigned, it stays null and the
                    // submit listener returns early. If fields was not replaced, the list is still
                    // empty and the loop below adds no rows.
                    fields = RegisterFormParser.parseList(root.getJSONArray("register_form"));
                    registerForm=new RegisterForm(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.internet_error) +
                            "\n" + getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }

                // Each field is built inside its own try/catch, so an exception from one field
                // skips only that row and the rest of the form is still shown.
                for (RegisterFormParser field : fields) {

                    try {
                        // billing_country never gets a row. It is stored directly, as its server
                        // value or "IR" when that value is blank.
                        if (field.getName().trim().equals("billing_country")) {
                            if(!field.getValue().trim().equals("")) {

                                formData.put(field.getName(), field.getValue());

                            } else {
                                formData.put(field.getName(), "IR");
                            }
                        } else if (field.getName().trim().equals("billing_state")) {

                            // billing_state is stored directly when the server gives a value.
                            // Otherwise it becomes a list row so the user can supply it.
                            if(!field.getValue().trim().equals("")) {

                                formData.put(field.getName(), field.getValue());

                            } else {
                                addListField(field);
                            }

                        } else if (field.getName().trim().equals("user_email")) {

                            // A visible email field is an ordinary text row. A hidden one gets
                            // "-1" here and is rewritten on submit from user_login.
                            if (field.getVisible().trim().equals("1")) {
                                addTextField(field);
                            } else {
                                formData.put(field.getName(), "-1");

                            }

                        } else {
                            // Type strings are matched exactly, without trim, and "radio_button",
                            // "list" and "chack_box" all share the list row. A type not listed
                            // here gets no row and no formData entry.
                            if (field.getType().equals("text")) {
                                addTextField(field);
                            } else if (field.getType().equals("paragraph")) {
                                addMultilineField(field);
                            } else if (field.getType().equals("radio_button")) {
                                addListField(field);
                            } else if (field.getType().equals("list")) {
                                addListField(field);
                            } else if (field.getType().equals("chack_box")) {
                                addListField(field);
                            } else if (field.getType().equals("map")) {
                                addMapField(field);
                            } else if(field.getType().equals("file")) {
                                addUploadField(field);
                            }
                        }
                    }catch (Exception ex){

                    }

                }

                // Waits 100 ms so the newly added rows are in the layout before the scroll view
                // jumps back to the top.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scroll.fullScroll(ScrollView.FOCUS_UP);
                    }
                },100);
            }

            @Override
            public void onError(Exception error, int id) {
                // The fetch failure toast joins the internet-error text and the no-plugin text on
                // two lines. No rows are built, and registerForm stays null.
                Toast.makeText(context, getResources().getString(R.string.internet_error) +
                        "\n" + getResources().getString(R.string.no_plugin_installed), Toast.LENGTH_SHORT).show();

            }


        });
        fetcher.execute();


      applyButtonColors();


    }

  /**
   * Reads the answer stored for a key. Rows write into formData, so this returns the latest edit,
   * choice, location or uploaded URL for that field.
   */
  private String getFieldValue(String key) {

    return formData.get(key);
  }

  /**
   * Must run after initviews, because btn is only assigned there. The colors are parsed from
   * AppConfig strings with Color.parseColor.
   */
  private void applyButtonColors() {
    btn.setBackgroundColor(Color.parseColor(config.getPrimaryColor()));
    btn.setTextColor(Color.parseColor(config.getPrimaryTextColor()));
  }

  /**
   * Replaces the action bar content with a custom view that has the title hidden, a back control
   * on the right and the register title on the left, all colored from AppConfig.
   */
  private void setupActionBar() {

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    LayoutInflater inflater = this.getLayoutInflater();
    @SuppressLint("RestrictedApi") View view = inflater.inflate(R.layout.actionbar_main, null);
    actionBar.setCustomView(view);
    // The custom view only has a Toolbar parent after setCustomView, and zeroing that toolbar's
    // content insets lets the custom view span its full width.
    Toolbar parent = (Toolbar) view.getParent();
    parent.setContentInsetsAbsolute(0, 0);

    TextView txt_title=view.findViewById(R.id.textView_title_actionbar);
    txt_title.setText("عضویت");
    txt_title.setTypeface(font);
    txt_title.setTextSize(15);
    txt_title.setVisibility(View.GONE);

    TextView txt_right_icon = view.findViewById(R.id.textview_menu_right_icon);
    TextView txt_right_title = view.findViewById(R.id.textView_menu_right_title);
    txt_right_title.setText(getResources().getString(R.string.back));
    txt_right_title.setTypeface(font);
    txt_right_title.setTextColor(Color.parseColor(config.getPrimaryTextColor()));
    txt_right_icon.setText(getResources().getString(R.string.material2_back));
    txt_right_icon.setTypeface(material);
    txt_right_icon.setTextColor(Color.parseColor(config.getPrimaryTextColor()));

    LinearLayout lin_right = view.findViewById(R.id.linearLayout_right_icon);
    // The right-hand control closes the screen through onBackPressed, so it gets the same exit
    // animation as the system back key.
    lin_right.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View button) {
        onBackPressed();
      }
    });

    TextView txt_left_icon = view.findViewById(R.id.textview_menu_left_icon);
    TextView txt_left_title = view.findViewById(R.id.textView_menu_left_title);
    txt_left_title.setText(getResources().getString(R.string.register_title));
    txt_left_title.setTypeface(font);
    txt_left_title.setTextColor(Color.parseColor(config.getPrimaryTextColor()));
    txt_left_icon.setText(getResources().getString(R.string.material2_addperson));
    txt_left_icon.setTypeface(material);
    txt_left_icon.setTextColor(Color.parseColor(config.getPrimaryTextColor()));

    view.setBackgroundColor(Color.parseColor(config.getPrimaryColor()));
    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(config.getPrimaryColor())));
  }

  /**
   * Loads both typefaces before setupActionBar, because the action bar labels use font and
   * material. The spinner starts visible until the form fetch returns.
   */
  private void initviews() {
    font = config.getFont();
    material = Typeface.createFromAsset(getAssets(), "font/material2.ttf");
    setupActionBar();
    lin_main =  findViewById(R.id.coustomregister_lnmain);

    progressview =  findViewById(R.id.coustomregister_pview);
    progressview.setVisibility(View.VISIBLE);

    btn =  findViewById(R.id.coustomregister_btn);
    btn.setTypeface(font);

    scroll =  findViewById(R.id.scroll);

  }



  /**
   * Stores the field's initial value even when the field is hidden, so hidden fields are still
   * submitted with their server value. Only visible fields get an inflated row.
   */
  public void addTextField(final  RegisterFormParser  field) {
      formData.put(field.getName(), field.getValue());
      if (field.getVisible().trim().equals("1")) {
        @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.lay_edittext_singleline, null);

        final TextInputLayout txtInput =  v.findViewById(R.id.inp);
        txtInput.setTypeface(font);
        txtInput.setHint(field.getLabel());


        final EditText edt =  v.findViewById(R.id.edt);
        edt.setTypeface(font);

        TextView req = v.findViewById(R.id.txtreq);


        if (field.getRequired().equals("1")) {
          req.setVisibility(View.VISIBLE);
        } else {
          req.setVisibility(View.GONE);
        }
        // The text is set before the watcher is attached, so the initial fill does not go through
        // it. Its value was already put into formData above.
        edt.setText(field.getValue());
        edt.setInputType(RegisterFormParser.toInputType(field.getValidateType()));

        edt.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke replaces the stored value with the full current text, so formData
            // always matches the box.
            formData.remove(field.getName());
            formData.put(field.getName(), s.toString());
          }

          @Override
          public void afterTextChanged(Editable s) {

          }
        });
        // A disabled box still shows and submits its server value, but the user cannot edit it.
        if (field.getEnabled().trim().equals("1")) {
          edt.setEnabled(true);
        } else {
          edt.setEnabled(false);
        }
        lin_main.addView(v);

      }
    }
    /**
     * Works the same way as addTextField but inflates the multiline layout. The initial value is
     * stored even for hidden fields.
     */
    public void addMultilineField(final RegisterFormParser  field) {
      formData.put(field.getName(), field.getValue());
      if (field.getVisible().trim().equals("1")) {
        View v = getLayoutInflater().inflate(R.layout.lay_edittext_multiline, null);

        final TextInputLayout txtInput = v.findViewById(R.id.inp);
        txtInput.setTypeface(font);
        txtInput.setHint(field.getLabel());


        final EditText edt = v.findViewById(R.id.edt);
        edt.setTypeface(font);

        TextView req = v.findViewById(R.id.txtreq);


        if (field.getRequired().equals("1")) {
          req.setVisibility(View.VISIBLE);
        } else {
          req.setVisibility(View.GONE);
        }
        edt.setText(field.getValue());
        edt.setInputType(RegisterFormParser.toInputType(field.getValidateType()));

        edt.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            formData.remove(field.getName());
            formData.put(field.getName(), s.toString());
          }

          @Override
          public void afterTextChanged(Editable s) {

          }
        });
        if (field.getEnabled().trim().equals("1")) {
          edt.setEnabled(true);
        } else {
          edt.setEnabled(false);
        }
        lin_main.addView(v);
      }
    }
    /**
     * Offers the options parsed from the field's option string. The row's current text is handed
     * to the dialog, so before any choice that text is the field label.
     */
    public void showSingleChoiceDialog(final RegisterFormParser field, final View view) {
      ArrayList<String> options = RegisterFormParser.parseOptions( field.getOptions());

      SingleSelectDialog singleSelectDialog= new SingleSelectDialog(this,
              field.getLabel(), "انتخاب", "انصراف", options
              , new SingleSelectDialog.SingleSelectListener() {
        @Override
        public void onSelect(String item) {
          // An empty selection puts the label back on the row but still stores the empty string,
          // which makes a required field fail validation.
          if (item.equals("")) {
            ((TextView) view).setText(field.getLabel());
          } else {
            ((TextView) view).setText(  item);
          }

          formData.remove(field.getName());
          formData.put(field.getName(), item);
        }

        @Override
        public void onCancel() {

        }
      }, ((TextView) view).getText().toString());

      singleSelectDialog.show(getFragmentManager(), null);
    }
    /**
     * Stores the selection as a JSONArray and shows it on the row as a comma-joined list.
     */
    public void showMultiChoiceDialog(final RegisterFormParser  field, final View view) {
      List<String> options = RegisterFormParser.parseOptions(  field.getOptions());

      MultiSelectDialog dialog= new MultiSelectDialog(Act_CoustomRegister.this, field.getLabel(),
              "انتخاب", "انصراف", options,
              new MultiSelectDialog.SelectionListener() {
                @Override
                public void onConfirm(List<String> selectedItems) {

                  JSONArray values = new JSONArray();
                  String text = "";
                  // For picks "a" and "b" the loop builds "a,b," and values ["a","b"], and the row
                  // then shows "a,b". With no picks, text stays empty.
                  for (String s : selectedItems) {
                    text += s + ",";
                    values.put(s);
                  }

                  formData.remove(field.getName());

                  if (text.length() > 0) {
                    // drop the trailing comma
                    String joined = text.substring(0, text.length() - 1);


                    ((TextView) view).setText(joined);
                  } else {


                    ((TextView) view).setText("انتخاب");
                  }

                  // The array is stored even when empty, so the field is sent as an empty JSON
                  // array after the user clears every choice.
                  formData.put(field.getName(), values);
                }

                @Override
                public void onCancel() {

                }
              }, ((TextView) view).getText().toString());

      dialog.show(getFragmentManager(), null);
    }
    /**
     * Serves list, radio and check-box fields, and billing_state when the server gives no value
     * for it. The value is recorded even for hidden fields, but only visible ones get a row.
     */
    public void addListField(final RegisterFormParser field) {
      View v = getLayoutInflater().inflate(R.layout.lay_textview, null);


      TextView txt = v.findViewById(R.id.txt_value);
      txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
      txt.setTypeface(font);
      txt.setTextColor(Color.BLACK);
      // The field is kept as the row's tag, and the click handler reads it back from the clicked
      // view.
      txt.setTag(field);

      // A blank value shows the label as placeholder text and stores "", so a required list stays
      // invalid until something is picked.
      if (field.getValue().trim().equals("")) {

        txt.setText(field.getLabel());

        formData.put(field.getName(), "");
      } else {

        txt.setText(field.getValue());

        formData.put(field.getName(), field.getValue());
      }

      if (field.getVisible().trim().equals("1")) {


        TextView req = v.findViewById(R.id.txtreq);
        if (field.getRequired().equals("1")) {
          req.setVisibility(View.VISIBLE);
        } else {
          req.setVisibility(View.GONE);
        }
        if (field.getEnabled().trim().equals("1")) {
          txt.setEnabled(true);
        } else {
          txt.setEnabled(false);
        }

        txt.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {

            // "list" and "radio_button" open the single-choice dialog and "chack_box" opens the
            // multi-choice one. billing_state and other types open nothing.
            RegisterFormParser field = (RegisterFormParser) view.getTag();
            switch (field.getType()) {
              case "list":
              case "radio_button":
                if (field.getName().equals("billing_state")) {

                } else {
                  showSingleChoiceDialog(field, view);
                }
                break;

              case "chack_box":
                showMultiChoiceDialog(field, view);
                break;
              default:
                if (field.getName().equals("billing_state")) {

                } else {

                }
                break;
            }
          }
        });

        lin_main.addView(v);
      }
    }

    /**
     * Map fields are never typed into. The EditText is disabled and only filled from the Act_Map
     * result in onActivityResult.
     */
    public void addMapField(final RegisterFormParser field) {
      View v = getLayoutInflater().inflate(R.layout.lay_location, null);

      final TextInputLayout txtInput = v.findViewById(R.id.lay_location_inp_map);
      txtInput.setTypeface(font);
      txtInput.setHint(field.getLabel());

      EditText edmap = v.findViewById(R.id.lay_location_edt_map);
      edmap.setTypeface(font);
      edmap.setEnabled(false);

      // The initial value is stored even for hidden map fields, so a server default is submitted
      // unchanged.
      if (field.getValue().trim().equals("")) {

        formData.put(field.getName(), "");
      } else {

        formData.put(field.getName(), field.getValue());
      }

      if (field.getVisible().trim().equals("1")) {


        TextView req = v.findViewById(R.id.txtreq_map);
        if (field.getRequired().equals("1")) {
          req.setVisibility(View.VISIBLE);
        } else {
          req.setVisibility(View.GONE);
        }
        Button btnmap = v.findViewById(R.id.lay_location_btn_map);
        btnmap.setTypeface(font);
        btnmap.setBackgroundColor(Color.parseColor(config.getPrimaryColor()));
        btnmap.setTextColor(Color.parseColor(config.getPrimaryTextColor()));
        // Both maps are keyed by field name so onActivityResult can use the returned name_meta to
        // find the right box and location. The location starts null.
        inputs.put(field.getName(), edmap);
        locations.put(field.getName(), null);


        btnmap.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // After a pick the map reopens at the stored point. Otherwise it opens at 0.0, 0.0.
            // Both use request code 2 and pass the field name as name_meta so the result can be
            // matched.
            if (locations.get(field.getName()) != null) {
              startActivityForResult(new Intent(Act_CoustomRegister.this, Act_Map.class).
                  putExtra("lat", locations.get(field.getName()).latitude)
                      .putExtra("lng", locations.get(field.getName()).longitude)
                      .putExtra("name_meta", field.getName())
                  , 2);
            } else {
              startActivityForResult(new Intent(Act_CoustomRegister.this, Act_Map.class).
                  putExtra("lat", Double.valueOf(0.0))
                      .putExtra("lng", Double.valueOf(0.0))
                      .putExtra("name_meta", field.getName())
                  , 2);
            }
          }
        });

        // When the field is disabled, the map button is hidden, so any server value stays fixed.
        if (field.getEnabled().trim().equals("1")) {
          btnmap.setVisibility(View.VISIBLE);
        } else {
          btnmap.setVisibility(View.GONE);
        }

        lin_main.addView(v);
      }
    }

    /**
     * Image fields store nothing at setup. Their formData entry is only filled with the returned
     * URL after a successful upload.
     */
    public void addUploadField(final RegisterFormParser field) {

      View v=getLayoutInflater().inflate(R.layout.lay_upload,null);

      TextView btn= v.findViewById(R.id.btn);
      btn.setTypeface(font);
      btn.setText(field.getLabel());

      CircleImageView img= v.findViewById(R.id.img);
      img.setBorderColor(Color.parseColor(config.getPrimaryColor()));
      img.setBorderWidth(3);

      if (field.getVisible().trim().equals("1")) {


        TextView req = v.findViewById(R.id.txtreq);
        if (field.getRequired().equals("1")) {
          req.setVisibility(View.VISIBLE);
        } else {
          req.setVisibility(View.GONE);
        }

        // The row holds the field, and the image holds the row, so a click on the image can reach
        // both the row and the field.
        v.setTag(field);
        img.setTag(v);

        img.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {
            // Remembers which row started the pick so onActivityResult knows where to show the
            // picture and which field to update.
            pendingUploadView=(View) view.getTag();
            new ImageSourceDialog(Act_CoustomRegister.this, new ImageSourceDialog.ImageSourceListener() {
              @Override
              public void onCamera() {

                // The camera is launched only if some activity can handle the capture intent.
                // Otherwise the tap does nothing. Its request code is 1.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra("frm_name",field.getName());
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                  startActivityForResult(takePictureIntent, 1);
                }

              }

              @Override
              public void onGallery() {

                // The gallery pick uses request code 2, the same code as the map. onActivityResult
                // tells them apart by result code.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra("frm_name",field.getName());
                startActivityForResult(intent, 2);

              }
            }).show();

          }
        });

        lin_main.addView(v);
      }
    }

    /**
     * Also reached after a successful registration. The slide animation is applied after the
     * activity starts finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Map results are recognized by resultCode 2 whatever the request code. Camera and gallery
     * results need RESULT_OK, which is -1, so they cannot be confused with the map.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result code 2 comes back from Act_Map with the picked location
        if (resultCode == 2) {

            // name_meta picks the box and location entry. For lat 12.5 and lng 45.25 the stored
            // value becomes "12.5 , 45.25".
            inputs.get(data.getExtras().getString("name_meta")).setText(String.valueOf(data.getExtras().getString("name_street")));
            locations.put(data.getExtras().getString("name_meta"), new LatLng(data.getExtras().getDouble("lat"), data.getExtras().getDouble("lng")));

            formData.remove(data.getExtras().getString("name_meta"));
            formData.put(data.getExtras().getString("name_meta"), String.format("%s , %s",
                    String.valueOf(data.getExtras().getDouble("lat")), String.valueOf(data.getExtras().getDouble("lng"))));
        } else {
          // The camera result is the small bitmap in the "data" extra that ACTION_IMAGE_CAPTURE
          // returns when no output file is given.
          if (requestCode == 1 && resultCode == RESULT_OK) {

            RegisterFormParser field=(RegisterFormParser)pendingUploadView.getTag();
            // The old value is cleared first, so the field stays empty until the new upload
            // succeeds and a required check cannot pass on the old URL.
            formData.remove(field.getName());

            if (data != null) {
              if(data.getExtras()!=null) {

                field.image=(Bitmap) data.getExtras().get("data");
              }
            }
            if (field.image == null) return; // the camera sent no picture back

            // The image is scaled so its longer side is 700 px, then shown in the row with the
            // check mark hidden until the upload reports success.
            field.image = scaleBitmap(field.image, 700);


            ((ImageView)pendingUploadView.findViewById(R.id.img)).setImageBitmap(field.image);
            ((ImageView)pendingUploadView.findViewById(R.id.img_cheake)).setVisibility(View.GONE);

            uploadImage(field,pendingUploadView.findViewById(R.id.img_cheake));
          }

          else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Gallery results come back as a content Uri and are decoded through the content
            // resolver. An IOException leaves field.image as it was before.
            Uri imageUri = data.getData();

            RegisterFormParser field=(RegisterFormParser)pendingUploadView.getTag();
            formData.remove(field.getName());


            try {
              field.image = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

            } catch (IOException e) {
              e.printStackTrace();
            }
            if (field.image == null) return; // the picked file could not be read as an image

            field.image = scaleBitmap(field.image, 700);


            ((ImageView)pendingUploadView.findViewById(R.id.img)).setImageBitmap(field.image);
            ((ImageView)pendingUploadView.findViewById(R.id.img_cheake)).setVisibility(View.GONE);

            uploadImage(field,pendingUploadView.findViewById(R.id.img_cheake));
          }
        }
    }

  /**
   * Set on each image tap and read in onActivityResult. Its tag is the field whose image is being
   * picked.
   */
  public View pendingUploadView;

  // scales the bitmap so that its longer side is maxSize, keeping the aspect ratio
  public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
    // A 1400x700 image gives ratio 2.0 and becomes 700x350. A 600x1200 image gives 0.5 and becomes
    // 350x700. A square image takes the else branch and becomes 700x700. Smaller images are
    // enlarged the same way.
    float aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
    int width, height;

    if (aspectRatio > 1) {
      width = maxSize;
      height = (int) (maxSize / aspectRatio);
    } else {
      height = maxSize;
      width = (int) (maxSize * aspectRatio);
    }

    return Bitmap.createScaledBitmap(bitmap, width, height, true);
  }

  private void uploadImage(final RegisterFormParser field, final View checkMark) {



    // Posts the scaled image built by RequestFactory.imageParams. The check-mark view is attached
    // as the request data and is shown again only when the server reports success.
    HttpRequestTask request= new HttpRequestTask(context, RequestFactory.uploadUrl(), "POST");
    request.setParams(RequestFactory.imageParams(field.image));
    request.setData(checkMark);
    request.setShowDialog(true);
    request.listener = new HttpRequestTask.ResponseListener() {
      @Override
      public void onSuccess(Object tag, String response, int statusCode) {

        Log.i("place","result<>"+response);
        try {
          JSONObject object =new JSONObject(response);
          // On a true status the returned url becomes the field's submitted value. The server's
          // msg is shown in both cases.
          if(object.getBoolean("status")){
            formData.remove(field.getName());
            formData.put(field.getName(),object.getString("url"));
            ((ImageView)checkMark).setVisibility(View.VISIBLE);
          }
          Toast.makeText(context,object.getString("msg"),Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
          e.printStackTrace();
          Toast.makeText(context,getResources().getString(R.string.error_parsjson),Toast.LENGTH_SHORT).show();
        }

      }

      @Override
      public void onError(Object tag, Exception e, int statusCode) {
        // Same error reporting as the register request: code 1000 gets the connection message, and
        // any other code is shown with the internet-error text.
        if (statusCode == 1000) {

          Toast.makeText(Act_CoustomRegister.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
        } else {

          Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
              Toast.LENGTH_SHORT).show();
        }
      }
    };
    request.execute();

  }

  /**
   * Compresses the bitmap to JPEG at quality 100 and Base64-encodes it with DEFAULT flags, which
   * insert line breaks. Any exception returns an empty string.
   */
  public static String encodeBitmapToBase64(Bitmap bitmap) {
    try {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
      byte[] imageBytes = outputStream.toByteArray();
      return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

}
