/*
 * Runs one GET or POST off the main thread and reports the result to a ResponseListener through a
 * Handler on the thread that created the task. The caller's data object is passed back with every
 * callback. run treats only the exact string "GET" as a GET, and every other method goes to POST.
 * GET reads the whole body through HttpURLConnection, while POST goes through Volley with a form
 * body built from params. execute shows the optional loading dialog, and each request path
 * dismisses it once the request has ended.
 */
package com.mivanix.wp.api.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mivanix.wp.adapter.ItemAdapter;
import com.mivanix.wp.api.ConnectionUtils;
import com.mivanix.wp.api.WpApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestTask implements Runnable {

    LoadingDialog dialog;
    ExecutorService executor;
    Context context;
    private String method;
    private String url;
    private ArrayList<NameValuePair> params;
    private Object data;
    private boolean showDialog = false;
    /**
     * Bound to the Looper of the thread that constructs the task, so every listener callback runs
     * on that thread.
     */
    Handler handler = new Handler();
    /**
     * Stays 0 until a GET connection answers. It is a field so the posted runnables can read the
     * code.
     */
    private int responseCode = 0;

    /**
     * The default does nothing, so results are dropped unless the caller replaces it.
     */
    public ResponseListener listener = new ResponseListener() {
        @Override
        public void onSuccess(Object data, String result, int statusCode) {
        }

        @Override
        public void onError(Object data, Exception e, int statusCode) {
        }
    };

    /**
     * The method is compared case-sensitively, so "get" is sent as a POST.
     */
    public HttpRequestTask(Context context, String url, String method) {
        this.method = method;
        this.url = url;
        this.context = context;
    }

    /**
     * Must be called before execute, which creates the dialog, and context must then be an
     * Activity. Passing null throws on unboxing.
     */
    public void setShowDialog(Boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * Never read by the request itself except in one case. It is handed back unchanged in each
     * callback, and it becomes the POST form source when params is null and data is an ArrayList.
     */
    public void setData(Object data) {
        this.data = data;
    }

    public void setParams(ArrayList<NameValuePair> params) {
        this.params = params;
    }

    @Override
    public void run() {
        if (method.equals("GET")) {
            executeGet();
        } else {
            executePost();
        }
    }

    private void executeGet() {
        // With no network the listener gets status 1000 and a null exception. This class also uses
        // 1000 for every POST error.
        if (!ConnectionUtils.isNetworkAvailable(context)) {
            if (showDialog) {
                this.dialog.dismiss();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(data, null, 1000);
                    Log.i(WpApplication.logTag, "Check onError no access net");

                }
            });
        } else {
            final Boolean[] error = {false};
            final StringBuffer buffer = new StringBuffer();
            try {
                URL requestUrl = new URL(url);

                // No request method is set, so HttpURLConnection sends its default, GET.
                HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();

                responseCode = connection.getResponseCode();
                // Only 200 reads the body. Any other status, for example 500, is reported as
                // onError(data, null, 500).
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()));
                    int cp;
                    // Reads one char at a time, so line breaks in the body are kept.
                    while ((cp = in.read()) != -1) {
                        buffer.append((char) cp);
                    }

                    Log.i(WpApplication.logTag, "Result=" + buffer.toString());
                } else {
                    error[0] = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(data, null, responseCode);
                        }
                    });
                }
                connection.disconnect();
            } catch (final Exception e) {
                error[0] = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(WpApplication.logTag, "Async Catch Error: " + e);

                        listener.onError(data, e, 404);
                    }
                });
            }

            // Success is posted only when the status was 200 and nothing threw.
            if (!error[0]) {
                final int statusCode = responseCode;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(data, buffer.toString(), statusCode);
                    }
                });
            }
            // On the network path the dialog is dismissed after the result has been posted,
            // whichever way it went.
            if (showDialog) {
                this.dialog.dismiss();
            }
        }
    }

    /**
     * Each call builds a new Volley queue and stops it once answered. Success is always reported as
     * 200 and any error as 1000, whatever the real HTTP status.
     */
    private void executePost() {
        RequestInitializer.initialize();
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.d("Response", response);
                        requestQueue.stop();
                        if (showDialog) {
                            dialog.dismiss();
                        }
                        // Volley delivers its answer on the main thread by default. Posting again
                        // runs the listener on the handler's thread in a later loop pass.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(data, response, 200);
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        requestQueue.stop();

                        if (showDialog) {
                            dialog.dismiss();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(data, error, 1000);
                            }
                        });
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> formParams = new HashMap<>();
                // Callers that hand the body over with setData send it as well.
                ArrayList<NameValuePair> params = HttpRequestTask.this.params != null || !(data instanceof ArrayList) ? HttpRequestTask.this.params : (ArrayList<NameValuePair>) data;
                for (int i = 0; i < params.size(); i++) {
                    try {
                        // Each value is parsed as JSON and re-serialized under the key "in".
                        // Because a map keeps one value per key, the last pair that parses is the
                        // one sent, e.g. ("x", "{\"a\":1}") gives in={"a":1}. Values that are not
                        // JSON objects are skipped with a printed trace.
                        JSONObject jsonObject = new JSONObject(params.get(i).getValue());
                        formParams.put("in", jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return formParams;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * The dialog is shown on the calling thread before the worker starts, so call this from the UI
     * thread.
     */
    public void execute() {
        if (showDialog) {
            dialog = new LoadingDialog((Activity) context);
            dialog.setMessage("چند لحظه صبر کنید...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        // Each call makes its own single-thread pool. shutdown lets that pool end once its one job
        // is done.
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }

    public void send() {
        execute();
    }

    public interface ResponseListener {
        void onSuccess(Object data, String result, int statusCode);

        void onError(Object data, Exception e, int statusCode);
    }

    /**
     * Holds a list screen's progress bar, RecyclerView and adapter together. It has no behaviour
     * of its own.
     */
    public static class ListViewHolder {
        public ProgressBar progressBar;
        public RecyclerView recyclerView;
        public ItemAdapter adapter;

        public ListViewHolder(ProgressBar progressBar, RecyclerView recyclerView, ItemAdapter adapter) {
            this.progressBar = progressBar;
            this.recyclerView = recyclerView;
            this.adapter = adapter;
        }
    }
}
