/*
 * Shows a splash screen while app data syncs, then routes to the main screen. onCreate styles the
 * window and shows either a remote splash image or a progress bar and message, then starts
 * AppDataSyncer through startLoading. If the sync succeeds, or fails but an earlier sync already
 * succeeded, it waits delaySeconds and opens ActMain or ActMain2. Otherwise it opens Act_tryagain.
 * Meanwhile a background thread fetches a GCM token and posts device and login details to the
 * device endpoint, ignoring the reply. Returning from the app settings screen and a granted
 * permission result both restart the sync.
 */
package com.mivanix.wp.act;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.iid.InstanceID;
import com.mivanix.wp.CustomeViews.view.loading.LoadingView;
import com.mivanix.wp.R;
import com.mivanix.wp.api.ApiUrls;
import com.mivanix.wp.api.AppDataSyncer;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.network.HttpPostTask;
import com.mivanix.wp.api.network.LoadingDialog;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.model.Banner2;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.model.UserInfo;

import ir.talriza.client.Adad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ActSplash extends Activity {
    /**
     * Whole seconds from settings, turned into milliseconds for the Handler delay. A setting of
     * "3" gives 3000 ms.
     */
    private int delaySeconds;
    /**
     * Declared final so it can serve as a case label in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 124;

    private ImageView splashImage;
    private ProgressBar progressBar;
    private TextView messageView;

    private AppSettings settings;
    /**
     * Written on the token thread, then read inside the Runnable that thread posts to the UI
     * thread after the write.
     */
    String gcmToken = "";

    private Context context;
    private Typeface typeface;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        LocaleHelper localeHelper = new LocaleHelper(context);
        // The localized context replaces the activity reference and is used for settings,
        // preferences, the sync and navigation intents.
        context = localeHelper.getLocalizedContext();
        settings = new AppSettings(context);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.parseColor(settings.getStatusBarColor()));
            getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }
        // The flags must equal exactly NEW_TASK | REORDER_TO_FRONT. In that case the splash
        // finishes at once, with no loading and no layout. Any extra or missing flag takes the
        // normal path.
        if (getIntent().getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) {
            finish();
        } else {
            // Token fetching runs on its own thread, in parallel with the sync started below.
            fetchGcmToken();
            setContentView(R.layout.act_splash);

            final boolean isVisible = settings.isSplashImageEnabled();
            String src = settings.getSplashImageUrl();
            // Integer.parseInt throws NumberFormatException for a non-numeric delay setting.
            delaySeconds = Integer.parseInt(settings.getSplashDelay());
            typeface = settings.getTypeface();

            initViews();
            // With the splash image disabled, progress and message are shown. With it enabled,
            // they are hidden and the image is loaded from the settings URL.
            if (isVisible == false) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
                messageView.setVisibility(TextView.VISIBLE);
                splashImage.setVisibility(ImageView.GONE);
            } else {
                progressBar.setVisibility(ProgressBar.GONE);
                messageView.setVisibility(TextView.GONE);
                // Any exception while starting the Glide load is swallowed. The sync still starts
                // and the image view may stay blank.
                try {
                    Glide.with(this)
                            .load(src)
                            .into(splashImage);
                    splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    splashImage.setVisibility(ImageView.VISIBLE);
                } catch (Exception err) {

                }
            }
            startLoading();
            Adad.initialize(getApplicationContext());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Code 10 is the one used when the permission dialog opens the app details settings.
        // Coming back restarts the sync whatever the result code. The superclass is not called.
        if (requestCode == 10)
            startLoading();
    }

    /**
     * Reads the stored app-settings string and parses its banners. An empty banner list leads to
     * ActMain2, any banners to ActMain. CLEAR_TASK plus finish() keeps the splash out of the back
     * stack.
     */
    private void launchMain() {
        Intent launchIntent;
        String settings = PrefStore.getString(context, PrefStore.keyAppSet, "");
        List<Banner2> banners = Banner2.parseList(settings);
        if (banners.size() == 0) {
            launchIntent = new Intent(context, ActMain2.class);

        } else {
            launchIntent = new Intent(context, ActMain.class);
        }

        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launchIntent);
        finish();


    }

    private void initViews() {
        LoadingView loadingView = new LoadingView(this);

        splashImage = (ImageView) findViewById(R.id.splashscreen);

        progressBar = (ProgressBar) findViewById(R.id.progressBar_splash);
        messageView = (TextView) findViewById(R.id.textview_splash);
        // typeface is assigned in onCreate before initViews runs, so the message view gets the
        // configured face.
        messageView.setTypeface(typeface);
    }

    private void startLoading() {
        checkServerStatus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    // Assumes permissions and grantResults have the same length, as the platform
                    // supplies them.
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    checkServerStatus();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showPermissionDialog();
                    }
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    /**
     * Each call builds a fresh syncer and listener. The three callbacks decide between launching,
     * the retry screen and a parse-error snackbar.
     */
    private void checkServerStatus() {
        AppDataSyncer dataSyncer = new AppDataSyncer(context);
        dataSyncer.setListener(new AppDataSyncer.SyncListener() {
            @Override
            public void onUpdated(int totalProcess) {
                // Marks that one sync has succeeded. onFailed reads this flag to allow later
                // offline starts from the data saved by that sync.
                PrefStore.putBoolean(context, "Is_Info_offline", true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        launchMain();
                    }
                }, delaySeconds * 1000);
            }

            @Override
            public void onFailed(int totalProcess) {
                Boolean hasOfflineInfo = PrefStore.getBoolean(context, "Is_Info_offline", false);
                if (hasOfflineInfo) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            launchMain();
                        }
                    }, delaySeconds * 1000);
                } else {
                    // Only reached when no sync has ever succeeded. The retry screen replaces the
                    // task.
                    Intent intent = new Intent(ActSplash.this, Act_tryagain.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onParseError(int totalProcess) {
                // A parse error shows an indefinite snackbar and does not navigate away, so the
                // splash stays up.
                showErrorSnackbar();
            }
        });
        dataSyncer.refresh();
    }

    /**
     * Builds a dialog that cannot be cancelled, with a bold right-aligned app-name title. It
     * offers exit, or opening this app's details settings with request code 10 so that
     * onActivityResult restarts the sync on return.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alert = builder.create();
        alert.setCancelable(false);

        TextView titleText = new TextView(context);
        titleText.setText(R.string.app_name);
        titleText.setPadding(0, 5, 30, 0);
        titleText.setTextSize(20);
        titleText.setTypeface(null, Typeface.BOLD);
        titleText.setGravity(Gravity.RIGHT);
        alert.setCustomTitle(titleText);

        TextView messageText = new TextView(context);
        messageText.setText(R.string.permissionError);
        messageText.setPadding(0, 5, 30, 0);
        messageText.setTextSize(20);
        messageText.setTypeface(null, Typeface.NORMAL);
        messageText.setGravity(Gravity.RIGHT);
        alert.setMessage(getResources().getString(R.string.permissionError));
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        });
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.goToInfoApp), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10);
            }
        });
        alert.show();
    }

    /**
     * On API 16 and above, finishAffinity closes this task's activities. Older versions finish and
     * end the process.
     */
    private void exitApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Indefinite parse-error message in white, right-to-left text on API 17 and above.
     */
    private void showErrorSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.rlmain_splash), getResources().getString(R.string.error_parsjson), Snackbar.LENGTH_INDEFINITE);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextDirection(android.view.View.TEXT_DIRECTION_RTL);
            textView.setLayoutDirection(android.view.View.LAYOUT_DIRECTION_RTL);
        }
        textView.setTypeface(typeface);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }


    /**
     * InstanceID.getToken blocks, so it runs off the main thread. Building the parameters and
     * starting the post happen on the UI thread. Any exception while getting the token is printed,
     * and the device post is skipped entirely.
     */
    private void fetchGcmToken() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InstanceID instanceID = InstanceID.getInstance(ActSplash.this);
                    gcmToken = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //app id
                            String app_id = (String) getMetaData(getPackageName() + ".app_id");
                            //token id
                            String app_token = gcmToken;
                            // The OS field is the fixed code "1". The language comes from the
                            // default Locale and the app version from the package versionName.
                            String user_os = "1";
                            String user_language = Locale.getDefault().getLanguage();
                            String user_appversion = "";
                            try {
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                user_appversion = pInfo.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // The device model is sent in the field named for the SDK version.
                            String user_sdkversion = Build.MODEL;
                            String user_mobileversion = Build.VERSION.RELEASE;
                            String islogin = "0";
                            String customerid = "";
                            String emailuser = "";
                            boolean loggedIn = PrefStore.getBoolean(context, "pref_islogin", false);
                            // When logged in, the login flag becomes "1". The customer id is
                            // parsed from the stored login JSON and the email is read from
                            // preferences. Otherwise these stay "0" and empty.
                            if (loggedIn) {
                                islogin = "1";
                                String infologin = PrefStore.getString(ActSplash.this, "pref_infologin", "");
                                UserInfo userInfo = UserInfo.parse(infologin);
                                customerid = String.valueOf(userInfo.getId());
                                emailuser = PrefStore.getString(context, "pref_userlogin", "");

                            }
                            ArrayList<NameValuePair> params = ApiUrls.buildDeviceParams(app_id, app_token, user_os, user_language, user_appversion, user_sdkversion, user_mobileversion, islogin, customerid, emailuser);
                            HttpPostTask task = new HttpPostTask(getApplication(), ApiUrls.getDeviceUrl(), params, false);
                            // All four callbacks are empty, so the outcome of the device post has
                            // no effect on the splash flow.
                            task.listener = new HttpPostTask.ResultListener() {
                                @Override
                                public void onSuccess(String result, int status) {

                                }

                                @Override
                                public void onError(Exception error, int status) {

                                }

                                @Override
                                public void onSuccessWithDialog(String result, int status, LoadingDialog loadingDialog) {

                                }

                                @Override
                                public void onErrorWithDialog(Exception error, int status, LoadingDialog loadingDialog) {

                                }
                            };
                            task.execute();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Returns null when the application info cannot be found, when the app has no meta-data
     * bundle, or when the key is missing.
     */
    private Object getMetaData(String metaKey) {
        Bundle metaData = null;
        Object value = null;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                value = metaData.get(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

}
