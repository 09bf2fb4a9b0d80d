/*
 * Refreshes the app's cached server data by starting several asynchronous HTTP requests at once
 * and tracking when they finish. Settings, categories and app posts are each parsed with
 * ApiParser, saved to their database and reported to onStepDone as steps 1 to 3, while an HTTP or
 * transport failure reports step 4. The listener gets onUpdated when all three steps have
 * succeeded and onFailed when a failure arrives first; a settings body that is not JSON gives
 * onParseError. The device-info POST and the optional registration requests run alongside these
 * without counting toward completion, and the registration results go to PrefStore.
 */
package com.mivanix.wp.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.mivanix.wp.R;
import com.mivanix.wp.api.network.HttpRequestTask;
import com.mivanix.wp.database.AppSetting;
import com.mivanix.wp.database.AppSettingDb;
import com.mivanix.wp.data.Article;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.CategoryDatabase;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.model.RegisterFormParser;
import com.valreria.register.net.RequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDataSyncer {
    Context context;
    PrefStore prefStore;
    AppSettings settings;
    SyncListener listener;
    /**
     * Nothing resets these flags, so a second refresh on the same instance starts from the
     * previous outcome.
     */
    boolean settingsLoaded = false;
    boolean categoriesLoaded = false;
    boolean postsLoaded = false;
    boolean failed = false;

    public AppDataSyncer(Context context) {
        this.context = context;
        settings = new AppSettings(context);
        prefStore = new PrefStore();
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    public void refresh() {

        // send device info; on success the version check runs after a delay
        HttpRequestTask sendUserInfo = new HttpRequestTask(context, ApiUrls.getCheckUrl(), "POST");
        sendUserInfo.setData(ApiUrls.getUserInfoParams(context));
        sendUserInfo.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(final Object caller, String response, int responseCode) {
                // A non-200 reply is ignored. On 200 the version check runs 10 seconds later, on
                // the looper of the thread running this callback, since the Handler is built with
                // no arguments.
                if (responseCode == 200) {
                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkVersion();
                            }
                        }, 10000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Object caller, Exception ex, int responseCode) {
                // With a connection, a failed POST is ignored; only a missing network fails the
                // whole sync.
                if (!ConnectionUtils.isNetworkAvailable(context)) {
                    onStepDone(4, responseCode);
                }

            }
        };
        sendUserInfo.execute();

        // These requests start without waiting for each other, so their responses can arrive in
        // any order, and the flags in onStepDone handle that.
        fetchPosts();
        fetchCategories();
        fetchSettings();
        // Registration data is fetched only when the profile-register flag is set; otherwise the
        // stored form is cleared.
        SettingFlags flags = new SettingFlags(WpApplication.nullText);
        if (flags.getProfRegister()) {
            fetchRegisterForm();
            fetchRegisterData();
        } else {
            prefStore.setRegisterForm("", context);
        }
    }

    /**
     * Step 1 is settings, 2 categories, 3 app posts and 4 any failure. Responses in the order 2,
     * 1, 3 report onUpdated on the third. The order 2, 4 reports onFailed, and the later 1 and 3
     * are then ignored because failed is set. The listener is used without a null check, so
     * setListener must be called before any response arrives.
     */
    private void onStepDone(int step, int responseCode) {
        if (!failed) {
            switch (step) {
                case 1:
                    settingsLoaded = true;
                    break;
                case 2:
                    categoriesLoaded = true;
                    break;
                case 3:
                    postsLoaded = true;
                    break;
                case 4:
                    failed = true;
                    break;
            }

            if (settingsLoaded && categoriesLoaded && postsLoaded) {
                Log.i("Syncer", "Updated d");
                listener.onUpdated(responseCode);
            } else if (failed) {
                Log.i("Syncer", "No Updated");
                listener.onFailed(responseCode);
            }
        }
    }

    /**
     * Compares the installed package's version code with the latest version saved in settings. Any
     * exception, including a non-numeric stored version, is dropped.
     */
    private void checkVersion() {
        try {
            //تشخیص دهد که نسخه نرم افزار برنامه جدید است یا خیر
            String latestVersion = settings.getLastAndroidVersion();
            String appVersion = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);

            notifyIfNewVersion(appVersion, latestVersion, context);
        } catch (Exception ex) {
            // version check failures are ignored
        }
    }

    /**
     * Both values are compared as integers. For example, latest "42" against installed "41" shows
     * the notification with the stored download link, while an equal or lower value only logs.
     */
    public void notifyIfNewVersion(String appVersion, String latestVersion, Context context) {
        if (Integer.parseInt(latestVersion) > Integer.parseInt(appVersion)) {
            Log.i(WpApplication.logTag, "New version exist!!");
            UpdateNotifier.showUpdateNotification(context, settings.getLastAndroidLink());
        } else {
            Log.i(WpApplication.logTag, "New version no exist!!");
        }
    }

    private void fetchSettings() {
        HttpRequestTask getSettings = new HttpRequestTask(context, ApiUrls.getSettingUrl(), "GET");
        getSettings.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(final Object caller, String response, int responseCode) {
                if (responseCode == 200) {
                    JSONObject root = null;
                    try {
                        // The body is parsed as JSON first, so malformed text goes to
                        // onParseError; only valid JSON is stored raw under keyAppSet.
                        root = new JSONObject(response);
                        root.isNull("app_set");
                        PrefStore.putString(context, PrefStore.keyAppSet, response);
                        /** parse json and save items  to Database*/
                        List<AppSetting> appSets = ApiParser.parseAppSettings(context, response);
                        AppSettingDb settingDb = new AppSettingDb(context);
                        settingDb.open();
                        settingDb.saveSettings(appSets);
                        settingDb.close();
                        onStepDone(1, responseCode);
                    } catch (JSONException jEx) {
                        jEx.printStackTrace();
                        // A parse error reports neither success nor failure to onStepDone, so this
                        // refresh can no longer reach onUpdated.
                        listener.onParseError(responseCode);
                    }
                } else {
                    onStepDone(4, responseCode);
                }
            }

            @Override
            public void onError(Object caller, Exception ex, int responseCode) {
                onStepDone(4, responseCode);
            }
        };
        getSettings.execute();
    }

    private void fetchCategories() {
        HttpRequestTask getCategories = new HttpRequestTask(context, ApiUrls.getCatsUrl(), "GET");
        getCategories.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(final Object caller, String response, int responseCode) {

                if (responseCode == 200) {
                    List<Category> categoryList = new ArrayList<>();
                    // parseCategories handles its own JSON errors, so an unparsable body saves an
                    // empty list and still completes step 2.
                    categoryList = ApiParser.parseCategories(context, response);
                    /**  save / update categories in database*/
                    CategoryDatabase db = new CategoryDatabase(context);
                    db.open();
                    db.saveCategories(categoryList);
                    db.close();
                    onStepDone(2, responseCode);
                } else {
                    onStepDone(4, responseCode);
                }
            }

            @Override
            public void onError(Object caller, Exception ex, int responseCode) {
                onStepDone(4, responseCode);
            }
        };
        getCategories.execute();
    }

    private void fetchPosts() {
        HttpRequestTask getAppPosts = new HttpRequestTask(context, ApiUrls.getAppPostUrl(), "GET");
        getAppPosts.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(final Object caller, String response, int responseCode) {
                if (responseCode == 200) {
                    List<Article> appPosts = new ArrayList<>();
                    // As with categories, a parse error becomes an empty list and step 3 still
                    // completes.
                    appPosts = ApiParser.parseAppPosts(context, response);
                    /**  save / update app posts in database*/
                    CategoryDatabase db = new CategoryDatabase(context);
                    db.open();
                    db.saveAppPosts(appPosts);
                    db.close();
                    onStepDone(3, responseCode);
                } else {
                    onStepDone(4, responseCode);
                }
            }

            @Override
            public void onError(Object caller, Exception ex, int responseCode) {
                onStepDone(4, responseCode);
            }
        };
        getAppPosts.execute();
    }

    private void fetchRegisterForm() {
        HttpRequestTask getForm = new HttpRequestTask(context, RequestFactory.registerFormUrl(), "GET");
        getForm.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(final Object caller, String response, int responseCode) {
                if (responseCode == 200) {
                    try {
                        JSONObject root = new JSONObject(response);
                        // The form is parsed only to check it. The raw body is stored only when
                        // the "register_form" array parses, and "" is stored on any failure.
                        RegisterFormParser.parseList(root.getJSONArray("register_form"));
                        prefStore.setRegisterForm(response, context);
                    } catch (JSONException jEx) {
                        jEx.printStackTrace();
                        prefStore.setRegisterForm("", context);
                    }

                } else {
                    prefStore.setRegisterForm("", context);

                }
            }

            @Override
            public void onError(Object caller, Exception ex, int responseCode) {
                prefStore.setRegisterForm("", context);

            }
        };
        getForm.execute();
    }

    private void fetchRegisterData() {
        HttpRequestTask getRegisterData = new HttpRequestTask(context, RequestFactory.saleSettingUrl(), "GET");
        getRegisterData.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(final Object caller, String response, int responseCode) {
                if (responseCode == 200) {
                    try {
                        JSONObject root = new JSONObject(response);
                        // When "success" is true, the "data" object is stored as JSON text. When
                        // it is false, a toast is shown and the stored value is left as it was.
                        if (root.getBoolean("success")) {
                            prefStore.setRegisterData(root.getJSONObject("data").toString(), context);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException jEx) {
                        jEx.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        prefStore.setRegisterData("", context);
                    }

                } else {
                    prefStore.setRegisterData("", context);

                }
            }

            @Override
            public void onError(Object caller, Exception ex, int responseCode) {
                prefStore.setRegisterData("", context);
            }
        };
        getRegisterData.execute();
    }

    /**
     * Reports how refresh ended; responseCode comes from the response that completed or failed the
     * sync.
     */
    public interface SyncListener {
        void onUpdated(int responseCode);

        void onFailed(int responseCode);

        void onParseError(int responseCode);
    }

}
