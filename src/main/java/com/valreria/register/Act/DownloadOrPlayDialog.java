/*
 * A dialog that asks whether to download or play a DownloadItem and reports the choice through
 * DownloadPlayListener. The constructor only stores the item, the listener and the font; views are
 * bound in onCreate. The option labels depend on whether the item's type equals
 * DownloadItem.VIP_TYPE. Each option calls the listener and then dismisses.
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
import com.valreria.download.DownloadItem;

public class DownloadOrPlayDialog extends Dialog {
    public Activity activity;
    public DownloadPlayListener listener;
    DownloadItem item;
    AppSettings appConfig;
    Typeface appFont;
    TextView titleText;
    TextView downloadText, playText;

    public DownloadOrPlayDialog(Activity activity, DownloadPlayListener listener, DownloadItem item) {
        super(activity);
        this.activity = activity;
        appConfig = new AppSettings(activity);
        appFont = appConfig.getTypeface();
        this.listener = listener;
        this.item = item;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because requesting a feature
        // after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_msmeta);
        titleText = (TextView) findViewById(R.id.dlg_msmeta_txt_title);
        titleText.setTypeface(appFont);
        downloadText = (TextView) findViewById(R.id.dlg_msmeta_txt_down);
        downloadText.setTypeface(appFont);
        playText = (TextView) findViewById(R.id.dlg_msmeta_txt_play);
        playText.setTypeface(appFont);

        // Any type other than VIP_TYPE gets the second pair of strings. The title keeps the text
        // from the layout and only gets the font.
        if (item.getType().equals(DownloadItem.VIP_TYPE)) {
            playText.setText(getContext().getResources().getString(R.string.str_dlg_msmeta_play_v));
            downloadText.setText(getContext().getResources().getString(R.string.str_dlg_msmeta_down_v));

        } else {
            playText.setText(getContext().getResources().getString(R.string.str_dlg_msmeta_play_m));
            downloadText.setText(getContext().getResources().getString(R.string.str_dlg_msmeta_down_m));
        }

        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDownload();
                dismiss();
            }
        });
        playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPlay();
                dismiss();
            }
        });

        // Outside taps do not close the dialog. The back key still cancels it, and cancelling
        // calls neither listener method.
        setCanceledOnTouchOutside(false);
    }

    public interface DownloadPlayListener {
        void onDownload();

        void onPlay();
    }

}
