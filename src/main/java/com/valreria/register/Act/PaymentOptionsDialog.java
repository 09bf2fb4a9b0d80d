/*
 * A dialog for choosing between a VIP subscription and a single purchase, which reports the choice
 * to PaymentOptionListener and then dismisses. It reuses the dlg_msmeta layout of the
 * download/play dialog: the download slot holds the VIP option and the play slot holds the single
 * option. Each option is hidden when the order JSON gives 0 under its SaleMeta key.
 */
package com.valreria.register.Act;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.valreria.download.SaleMeta;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOptionsDialog extends Dialog {
    TextView titleText;
    TextView singleText, vipText;
    public Activity activity;
    AppSettings appConfig;
    Typeface appFont;
    public PaymentOptionListener listener;
    /**
     * Read only in onCreate, for the SaleMeta.SINGLE_KEY and SaleMeta.VIP_KEY values that decide
     * which options stay visible.
     */
    JSONObject orderData;

    public PaymentOptionsDialog(Activity activity, PaymentOptionListener listener, JSONObject data) {
        super(activity);
        this.activity = activity;
        appConfig = new AppSettings(activity);
        appFont = appConfig.getTypeface();
        this.listener = listener;
        this.orderData = data;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_msmeta);
        titleText = (TextView) findViewById(R.id.dlg_msmeta_txt_title);
        titleText.setText(getContext().getResources().getString(R.string.str_dlg_mspayment_title));
        titleText.setTypeface(appFont);
        vipText = (TextView) findViewById(R.id.dlg_msmeta_txt_down);
        vipText.setText(getContext().getResources().getString(R.string.str_dlg_mspayment_vip));
        // Clears any compound drawables the shared layout attaches to these views, leaving only
        // text for the payment options.
        vipText.setCompoundDrawables(null, null, null, null);
        vipText.setTypeface(appFont);
        singleText = (TextView) findViewById(R.id.dlg_msmeta_txt_play);
        singleText.setText(getContext().getResources().getString(R.string.str_dlg_mspayment_single));
        singleText.setCompoundDrawables(null, null, null, null);
        singleText.setTypeface(appFont);

        try {
            // getInt throws JSONException when the key is missing or not numeric, and the option
            // then stays visible. The separate try blocks keep a failure on one key from skipping
            // the other check. For example, a single value of 0 with a vip value of 1 leaves only
            // the VIP option.
            if (orderData.getInt(SaleMeta.SINGLE_KEY) == 0)
                singleText.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (orderData.getInt(SaleMeta.VIP_KEY) == 0)
                vipText.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        vipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onVipSelected();
                dismiss();
            }
        });
        singleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSingleSelected();
                dismiss();
            }
        });

        // Outside taps do not close the dialog. The back key still cancels it without calling
        // either listener method.
        setCanceledOnTouchOutside(false);
    }

    public interface PaymentOptionListener {
        void onVipSelected();

        void onSingleSelected();
    }

}
