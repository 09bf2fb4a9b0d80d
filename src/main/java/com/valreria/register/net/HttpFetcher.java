/*
 * Fetches one URL with an HTTP GET on a single background thread and delivers the body or the
 * failure to a ResultListener on the thread that built the fetcher. Construct it, optionally call
 * setListener and set requestId or resultId, then call execute once. When showDialog is true, the
 * constructor shows a loading dialog right away and the three-argument callbacks receive it. The
 * fetcher itself never dismisses the dialog.
 */
package com.valreria.register.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mivanix.wp.api.ConnectionUtils;
import com.mivanix.wp.api.network.LoadingDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpFetcher implements Runnable {

    /**
     * Each outcome has two overloads. The LoadingDialog versions are used only when the fetcher
     * was created with a dialog.
     */
    public interface ResultListener {
        void onSuccess(String result, int id, LoadingDialog pDialog);
        void onSuccess(String result, int id);
        void onError(Exception e, int id, LoadingDialog pDialog);
        void onError(Exception e, int id);
    }


    Context context;
    String url;
    /**
     * Passed to both onError overloads. Success callbacks receive resultId instead, so the two ids
     * may differ.
     */
    public int requestId = -1;
    public int resultId = 0;
    /**
     * Created without a Looper argument, so it binds to the constructing thread. Construction must
     * therefore happen on a thread with a Looper, usually the main thread, and every callback runs
     * there.
     */
    Handler handler = new Handler();
    ExecutorService executor;
    Boolean showDialog = false;
    LoadingDialog progressDialog;

    public HttpFetcher(Context context, String urlStr, Boolean pShowDialog) {
        this.context = context;
        url = urlStr;
        showDialog = pShowDialog;
        if (showDialog) {
            // The context must be an Activity when a dialog is requested, or this cast throws
            // ClassCastException.
            progressDialog = new LoadingDialog((Activity) context);
            progressDialog.setMessage("چند لحظه صبر کنید...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public void execute() {
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown(); // the job still runs; the pool's thread ends after it
    }

    /**
     * A default listener whose methods do nothing, so run can call it without a null check if
     * setListener is never used.
     */
    public ResultListener listener = new ResultListener() {

        public void onSuccess(String result, int id) {

        }

        @Override
        public void onSuccess(String result, int id, LoadingDialog pDialog) {

        }

        @Override
        public void onError(Exception e, int id) {

        }

        @Override
        public void onError(Exception e, int id, LoadingDialog pDialog) {

        }

    };


    /**
     * The posted callbacks read this field when they run, so it should be set before execute.
     */
    public void setListener(ResultListener pListener) {
        listener = pListener;
    }

    public void run() {
        Log.i("hami", "myUrl: " + url.split("\\?")[0]); // the query can hold passwords
        Boolean isFailed = false;
        // Only marks the fetch as failed. The request is still tried, but onSuccess is never
        // posted when no network was reported.
        if (ConnectionUtils.isNetworkAvailable(context) == false)
            isFailed = true;

        int ch;
        URL requestUrl;
        HttpURLConnection conn = null;
        // Declared final so the posted success runnable can read it after run returns.
        final StringBuffer buffer = new StringBuffer();
        try {
            requestUrl = new URL(url);

            conn = (HttpURLConnection) requestUrl
                    .openConnection();
            // Only status 200 counts as success. Any other code, even another 2xx, posts onError
            // with a null exception.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStreamReader is = new InputStreamReader(conn
                        .getInputStream());
                BufferedReader br = new BufferedReader(is);
                // read server response
                while ((ch = br.read()) != -1) {
                    // Reads one char at a time, decoded with the platform default charset of
                    // InputStreamReader.
                    buffer.append((char) ch);
                }
                br.close();
            } else {
                isFailed = true;
                handler.post(new Runnable() {
                    public void run() {
                        if (showDialog)
                            listener.onError(null, requestId, progressDialog);
                        else
                            listener.onError(null, requestId);
                    }
                });

            }
            conn.disconnect();

        } catch (final Exception ex) {
            isFailed = true;
            // conn is still null when the URL is malformed or openConnection throws, so it is
            // checked before disconnecting.
            if (conn != null) conn.disconnect();
            handler.post(new Runnable() {
                public void run() {
                    Log.i("hami", "Async Catch Error: " + ex);
                    if (showDialog)
                        listener.onError(ex, requestId, progressDialog);
                    else
                        listener.onError(ex, requestId);
                }
            });
        }


        // Success is posted only when no earlier step set isFailed, so an error and a success are
        // never both delivered for one run.
        if (!isFailed) {
            handler.post(new Runnable() {
                public void run() {

                    if (showDialog)
                        listener.onSuccess(buffer.toString(), resultId, progressDialog);
                    else
                        listener.onSuccess(buffer.toString(), resultId);
                }
            });
        }
    }
}
