/*
 * Sets up process-wide services when the app starts. Crash reporting and multidex come first, then
 * the push notification services, the locale, a security provider step on older devices, the file
 * downloader's connection settings and thread monitoring. It also keeps one video cache proxy per
 * process, built lazily and reached through getProxy from any Context. When the user opens a
 * notification, NotificationOpenHandler reads an action code from its payload and starts the
 * matching activity in a new task.
 */
package com.mivanix.wp.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import co.ronash.pushe.Pushe;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.mivanix.wp.act.ActFilter;
import com.mivanix.wp.act.ActViewPost;
import com.mivanix.wp.act.Act_Webview;
import com.mivanix.wp.custome.LocaleHelper;
import com.valreria.player.VideoCacheUtils;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;
import org.json.JSONObject;

/**
 * Crash reports go out as JSON over HTTP and are not sent while the app shuts down.
 */
@ReportsCrashes(formUri = "http://reports.example/acra/acra.php",
        reportType = HttpSender.Type.JSON,
        sendReportsAtShutdown = false
)

public class WpApplication extends Application {
    public static String encodedText = "|``dg.;;z}unq~u|uz:}f";
    public static String nullText = "null";
    /**
     * Starts equal to nullText, the four-letter string "null", not a null reference.
     */
    public static String config = nullText;
    public static String logTag = "Place";

    /**
     * Set at the start of onCreate, before the notification handler that builds intents with it is
     * registered.
     */
    Context appContext;
    private HttpProxyCacheServer proxyCache;


    /**
     * Casts the application context, so this works only while WpApplication is the manifest's
     * application class. The first call builds the proxy and later calls return that same
     * instance.
     */
    public static HttpProxyCacheServer getProxy(Context c) {
        WpApplication app = (WpApplication) c.getApplicationContext();
        if (app.proxyCache == null) return (app.proxyCache = app.buildProxy());
        return app.proxyCache;
    }
    /**
     * Cached video files go in the directory that VideoCacheUtils.getCacheDir returns for this
     * context.
     */
    private HttpProxyCacheServer buildProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(VideoCacheUtils.getCacheDir(this))
                .build();
    }

    /**
     * This runs before onCreate. ACRA is set up here so that crashes during the rest of startup
     * are reported. MultiDex.install must run before any class from a secondary dex file is
     * loaded, so it comes before ACRA's.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Initialize Pushe Service interface
        Pushe.initialize(this,true);
        // Notifications that arrive while the app is in the foreground still show as system
        // notifications, and taps on them are routed to NotificationOpenHandler.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new NotificationOpenHandler())
                .init();
        LocaleHelper localeHelper = new LocaleHelper(this);
        localeHelper.setLanguage("en");
        localeHelper.setLanguage(LocaleHelper.DEFAULT_LANGUAGE);
        localeHelper.setCountry(LocaleHelper.DEFAULT_COUNTRY);
        localeHelper.apply();
        // On API 21 and below, Google Play services is asked to install an updated security
        // provider, and then a TLSv1.2 SSLContext is created and initialised with the default
        // managers. Each failure is only printed, and startup goes on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    ProviderInstaller.installIfNeeded(getApplicationContext());
                    SSLContext sslContext;
                    sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(null, null, null);
                    sslContext.createSSLEngine();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
        }


        // Downloads use plain URL connections with 15000 ms (15 s) connect and read timeouts, and
        // Proxy.NO_PROXY makes them bypass any system proxy.
        com.liulishuo.filedownloader.FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Creator(
                        new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Configuration()
                                .connectTimeout(15000)
                                .readTimeout(15000).proxy(Proxy.NO_PROXY))).commit();


        // Registers thread name prefixes with the thread debugger. The downloader's pool names are
        // grouped under the short labels given beside them.
        cn.dreamtobe.threaddebugger.ThreadDebugger.install(cn.dreamtobe.threaddebugger.ThreadDebuggers.create()
                .add("OkHttp")
                .add("okio")
                .add("Binder")
                .add(com.liulishuo.filedownloader.util.FileDownloadUtils.getThreadPoolName("Network"), "Network")
                .add(com.liulishuo.filedownloader.util.FileDownloadUtils.getThreadPoolName("Flow"), "FlowSingle")
                .add(com.liulishuo.filedownloader.util.FileDownloadUtils.getThreadPoolName("EventPool"), "Event")
                .add(com.liulishuo.filedownloader.util.FileDownloadUtils.getThreadPoolName("LauncherTask"), "LauncherTask")
                .add(com.liulishuo.filedownloader.util.FileDownloadUtils.getThreadPoolName("BlockCompleted"), "BlockCompleted")

                , 2000, new cn.dreamtobe.threaddebugger.ThreadDebugger.ThreadChangedCallback() {
                });
    }
    /**
     * An inner class, so it can use the application's appContext and startActivity. Action "2"
     * opens a post by its numeric id, "1" opens the value as a URL in the web view, and "3" opens
     * the category filter. Any other code starts nothing.
     */
    class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;

            // A payload without additional data starts no activity.
            if (data != null) {
                try {
                    if (data.has("action")) {
                        String action = data.getString("action");
                        // Example: {"action":"2","value":"15"} starts ActViewPost with id 15 and
                        // parentList "notification". A value such as "abc" throws
                        // NumberFormatException in parseInt, which is caught below, so nothing
                        // opens.
                        if (action.equals( "2") && data.has("value")) {
                            String value = data.getString("value");
                            //open the post
                            Intent intent = new Intent(appContext, ActViewPost.class);
                            // NEW_TASK is needed because the activity is started from the
                            // Application context, not from an activity. CLEAR_TOP finishes any
                            // activities above an existing instance.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("parentList", "notification");
                            intent.putExtra("id", Integer.parseInt(value));
                            startActivity(intent);

                        } else if (action.equals("1")) {
                            // This branch has no has("value") check, so a missing value makes
                            // getString throw JSONException, which is caught below.
                            String value = data.getString("value");
                            //redirect to another url
                            Intent intent = new Intent(appContext,Act_Webview.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(Act_Webview.urlExtraKey,value);
                            startActivity(intent);

                        } else if (action.equals("3")) {
                            String value = data.getString("value");
                            //open the category filter
                            Intent intent = new Intent(appContext,ActFilter.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The category id is passed on as the raw string, without parsing.
                            intent.putExtra("cat_id", value);
                            startActivity(intent);

                        }
                    }
                } catch (Exception e) {
                    // Any failure in reading the payload or starting the activity is only printed,
                    // and the button check below still runs.
                    e.printStackTrace();
                }
            }

            // ActionTaken means one of the notification's action buttons was pressed, not its
            // body. This check runs whether or not the payload was handled.
            if (actionType == OSNotificationAction.ActionType.ActionTaken) {
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
            }

        }
    }
}
