/*
 * Shows a retry screen with a description and two text buttons, themed from AppSettings under the
 * localized context. Retry restarts ActSplash in a fresh task that clears this activity and
 * everything beneath it, so startup runs again from the beginning. The settings button opens the
 * system Wi-Fi settings on top of this screen, so returning from them lands back here.
 */
package com.mivanix.wp.act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.custome.LocaleHelper;

public class Act_tryagain extends AppCompatActivity {
    Typeface typeface;
    AppSettings appSettings;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // AppSettings is built from the localized context so the typeface and colours follow the
        // chosen language. From Lollipop on, the status bar takes the action-bar colour and the
        // layout direction follows the locale.
        LocaleHelper localeHelper = new LocaleHelper(getBaseContext());
        context = localeHelper.getLocalizedContext();
        appSettings = new AppSettings(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appSettings.getActionBgColor()));
            getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }
        setContentView(R.layout.act_tryagain);
        typeface = appSettings.getTypeface();
        TextView tv_des = (TextView) findViewById(R.id.tryagain_des);
        tv_des.setTypeface(typeface);
        TextView tv_try = (TextView) findViewById(R.id.tryagain_try);
        TextView tv_setting = (TextView) findViewById(R.id.tryagain_setting);
        tv_try.setTypeface(typeface);
        tv_setting.setTypeface(typeface);
        tv_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Act_tryagain.this, ActSplash.class);
                // NEW_TASK with CLEAR_TASK finishes every activity of the existing task, this one
                // included, before ActSplash starts, so no explicit finish is needed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        tv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No finish here, so the user comes back to this screen after leaving the Wi-Fi
                // settings.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
    }
}
