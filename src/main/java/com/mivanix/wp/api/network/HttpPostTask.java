/*
 * Sends one form-encoded POST on a single worker thread and reports the whole response body
 * through a ResultListener, on the thread that built the task. The constructor can show a loading
 * dialog at once. In that case the listener gets the dialog variants of the callbacks, together
 * with the dialog. Set listener and requestTag before execute, because run reads them when it
 * posts its result.
 */
package com.mivanix.wp.api.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class HttpPostTask implements Runnable {

    ExecutorService executor;
    Context context;
    String url;
    public int requestTag = -1;
    ArrayList<NameValuePair> params = new ArrayList<>();
    /**
     * Created while the task is constructed, so it binds to that thread's Looper. The task must
     * therefore be built on a thread with a Looper, such as the main thread, and every callback
     * runs there.
     */
    Handler handler = new Handler();
    public Boolean showDialog = false;
    LoadingDialog dialog;
    /**
     * This default ignores every callback, so a task given no other listener sends its request and
     * drops the result.
     */
    public ResultListener listener = new ResultListener() {
        @Override
        public void onSuccess(String result, int requestTag) {

        }

        @Override
        public void onError(Exception e, int requestTag) {

        }

        @Override
        public void onSuccessWithDialog(String result, int requestTag, LoadingDialog dialog) {

        }

        @Override
        public void onErrorWithDialog(Exception e, int requestTag, LoadingDialog dialog) {

        }
    };

    /**
     * When showDialog is true, context must be an Activity, because it is cast to one for the
     * dialog. The dialog shows a fixed wait message and cannot be closed by touching outside it.
     */
    public HttpPostTask(Context context, String url, ArrayList<NameValuePair> params, Boolean showDialog) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.showDialog = showDialog;
        // showDialog is a Boolean, so passing null throws a NullPointerException on unboxing.
        if (showDialog) {
            dialog = new LoadingDialog((Activity) context);
            dialog.setMessage("چند لحظه صبر کنید...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public void execute() {
        // Every call creates a new single-thread pool, shut down to end once its one job is done.
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }

    @Override
    public void run() {
        // Only the catch sets this flag, so each run posts exactly one callback: the error one or
        // the success one.
        final Boolean[] error = {false};
        final StringBuffer buffer = new StringBuffer();
        try {

            DefaultHttpClient httpClient = (DefaultHttpClient) HttpClientProvider.getClient();
            final HttpPost httpPost = new HttpPost(url);
            // Params are encoded as application/x-www-form-urlencoded in UTF-8.
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            final HttpResponse response = httpClient.execute(httpPost);

            final HttpEntity httpEntity = response.getEntity();
            InputStream inputStream = httpEntity.getContent();
            // No charset is given, so the body is decoded with the platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;

            // readLine drops line terminators, so a body of "a\nb" reaches the listener as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }

        } catch (final Exception e) {
            // Any exception, from encoding, connecting or reading, ends up here. The HTTP status
            // is never checked, so an error status that still has a body is reported as success.
            error[0] = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (showDialog) {
                        listener.onErrorWithDialog(e, requestTag, dialog);
                    } else {
                        listener.onError(e, requestTag);
                    }
                }
            });
        }
        if (!error[0]) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (showDialog) {
                        listener.onSuccessWithDialog(buffer.toString(), requestTag, dialog);
                    } else {
                        listener.onSuccess(buffer.toString(), requestTag);
                    }
                }
            });
        }
    }

    public interface ResultListener {
        void onSuccess(String result, int requestTag);

        void onError(Exception e, int requestTag);

        void onSuccessWithDialog(String result, int requestTag, LoadingDialog dialog);

        void onErrorWithDialog(Exception e, int requestTag, LoadingDialog dialog);
    }


}
