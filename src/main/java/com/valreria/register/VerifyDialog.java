/*
 * Asks the server to text a verification code to the given phone, then checks the number the user
 * types against the code in the server's reply. On a match it calls VerifyListener.onVerified and
 * closes. A two-minute countdown on a Timer keeps the resend link disabled; when it reaches zero
 * the link is enabled, and tapping it restarts the countdown and requests a new code. The verify
 * button is disabled while a request is pending and is enabled only when the server reports
 * success.
 */
package com.valreria.register;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.network.HttpRequestTask;
import com.valreria.register.net.RequestFactory;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyDialog extends Dialog {
    AppSettings settings;
    public Activity activity;
    Typeface font;
    EditText code;
    Button verify;
    TextView resendText;
    String response, phone;
    private VerifyListener listener;
    /**
     * Code from the last successful reply; while it is blank, no input is accepted.
     */
    String rand="";
    /**
     * The current countdown timer; a resend replaces it with a new one, and onStop cancels
     * whichever one is current.
     */
    Timer timer;

    public VerifyDialog(Activity activity, VerifyListener listener, String phone) {
        super(activity);
        this.settings = new AppSettings(activity);
        this.activity = activity;
        this.font = settings.getTypeface();
        this.listener = listener;
        this.phone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_verfiy);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        code = (EditText) findViewById(R.id.dlg_verfiy_code);
        verify = (Button) findViewById(R.id.dlg_verfiy_btn);
        verify.setBackgroundColor(Color.parseColor(settings.getActionBgColor()));
        verify.setTextColor(Color.parseColor(settings.getActionTextColor()));
        resendText = (TextView) findViewById(R.id.dlg_verfiy_txt_send);
        resendText.setTypeface(font);
        verify.setTypeface(font);
        code.setTypeface(font);
        setClickListeners();
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        resendText.setEnabled(false);
        timer=new Timer();
        // Ticks every 1000 ms from now over 2 * 60 * 1000 = 120000 ms; the task is given the timer
        // so it can stop it itself.
        timer.schedule(new CountdownTask(Long.valueOf(2 * 60 * 1000),Long.valueOf(0),timer),0,1000);
        requestCode();
    }


    @Override
    protected void onStop() {
        timer.cancel(); // dismissed: its countdown ends with it
        super.onStop();
    }

    void setClickListeners() {
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendText.setEnabled(false);
                timer=new Timer();
                timer.schedule(new CountdownTask(Long.valueOf(2 * 60 * 1000),Long.valueOf(0),timer),0,1000);
                requestCode();
            }
        });
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sides are trimmed, so rand "4821" matches input " 4821 ". A blank rand
                // means no code has arrived, so any input fails.
                if (!rand.trim().equals("") && rand.trim().equals(code.getText().toString().trim())) {
                    listener.onVerified();
                    dismiss();
                } else
                    Toast.makeText(activity, "کد وارد شده صحیح نمی باشد.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    void requestCode() {
        // Stays disabled until a reply with status true arrives, so no code can be submitted in
        // the meantime.
        verify.setEnabled(false);
        HttpRequestTask postRequest = new HttpRequestTask(activity, RequestFactory.registerSmsUrl(), "POST");
        postRequest.setParams(RequestFactory.mobileParams(phone));
        postRequest.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(Object tag, String response, int statusCode) {
                if (statusCode == 200) {
                    VerifyDialog.this.response = response;
                    try {
                        JSONObject objectRoot = new JSONObject(VerifyDialog.this.response);
                        // Expects {"result":{"status":bool,"rand":int}}; a missing key throws
                        // JSONException, which shows the parse-error toast and leaves the button
                        // disabled.
                        JSONObject resultObject = objectRoot.getJSONObject("result");
                        boolean status = resultObject.getBoolean("status");
                        if (status) {
                            verify.setEnabled(true);
                            rand = String.valueOf(resultObject.getInt("rand"));
                        } else {
                            Toast.makeText(activity, "اشکال در ارسال پیامک", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(activity, String.format("%s %s", String.valueOf(statusCode), activity.getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Object tag, Exception e, int statusCode) {
                // Status 1000 gets the connection-error text; any other status is shown as a
                // number before the internet-error text.
                if (statusCode == 1000)
                    Toast.makeText(activity, activity.getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(activity, String.format("%s %s", String.valueOf(statusCode), activity.getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
            }
        };
        postRequest.execute();
    }

    class CountdownTask extends TimerTask{
        Long endTime,elapsed;
        Timer timer;
        public CountdownTask(Long endTime,Long elapsed,Timer timer){
            this.timer=timer;
            this.endTime=endTime;
            this.elapsed=elapsed;
        }

        @Override
        public void run() {
            // Timer runs its tasks on a background thread, so the views are changed only on the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Remaining time is read before elapsed advances, so the first tick shows the
                    // full 120000 ms as "2:0" and the next shows 119000 ms as "1:59". Seconds are
                    // not zero-padded, so 65000 ms shows "1:5".
                    long remainingTime = endTime-elapsed;
                    elapsed = elapsed+1000;
                    // On the 121st tick remaining reaches 0; this task's own timer is cancelled,
                    // and the resend link is enabled again.
                    if (remainingTime > 0) {
                        int hours = (int) TimeUnit.MILLISECONDS.toHours(remainingTime);
                        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(remainingTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingTime)));
                        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(remainingTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingTime)));
                        resendText.setText(String.format("%s:%s", String.valueOf(minutes), String.valueOf(seconds)));
                    } else {
                        timer.cancel();
                        resendText.setEnabled(true);
                        resendText.setText("ارسال مجدد پیامک");
                    }
                }
            });

        }
    }

    /**
     * Implemented by the caller; called once when the typed code matches, just before the dialog
     * closes.
     */
    public interface VerifyListener {
        void onVerified();
    }

}
