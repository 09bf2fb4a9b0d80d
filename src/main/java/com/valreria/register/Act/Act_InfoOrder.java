/*
 * Shows the logged-in user's name, the days left on the subscription and the list of orders. The
 * names come once, in initViews, from user JSON cached under pref_infologin. The orders are
 * fetched again on every onResume by POSTing the stored username, so returning from the payment
 * screen shows fresh data. A response with success true is parsed into OrderInfo and bound to a
 * new OrderAdapter. A response with success false, a non-200 code or an error only shows a toast.
 */
package com.valreria.register.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.network.HttpRequestTask;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.adapter.OrderAdapter;
import com.valreria.register.model.OrderInfo;
import com.valreria.register.model.UserInfo;
import com.valreria.register.model.VipPlan;
import com.valreria.register.net.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Act_InfoOrder extends AppCompatActivity {

    /**
     * Hidden only after a successful response; failed or rejected requests leave it showing.
     */
    RelativeLayout loaderLayout;
    ProgressBar loaderView;
    TextView firstNameText, lastNameText, vipText, buyVipText;
    RecyclerView ordersList;

    Typeface textFont, iconFont;
    AppSettings appConfig;
    Context context;
    /**
     * Used for the username lookup; the cached plans and user info are read through static
     * PrefStore calls.
     */
    PrefStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before setContentView, which throws if window features are requested
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        context = this;
        LocaleHelper localeHelper = new LocaleHelper(context);
        // The localized context builds AppSettings and is also used for the username lookup and
        // some toasts.
        context = localeHelper.getLocalizedContext();
        appConfig = new AppSettings(context);
        prefs = new PrefStore();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appConfig.getActionBgColor()));
            window.getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }
        setContentView(R.layout.act_infoorder);
        /**
         * initilize Views
         */
        initViews();


    }

    /**
     * Runs on every resume, including the first one right after onCreate, by which point initViews
     * has bound the views the response fills.
     */
    @Override
    protected void onResume() {
        fetchOrderData();
        super.onResume();
    }

    /**
     * POSTs the stored login name to the sale-user-info endpoint with a progress dialog shown; the
     * listener below does all UI updates on the reply.
     */
    private void fetchOrderData() {
        HttpRequestTask request = new HttpRequestTask(Act_InfoOrder.this, RequestFactory.saleUserInfoUrl(), "POST");
        String user = prefs.getString(context, "pref_userlogin", "");
        request.setParams(RequestFactory.usernameParams(user));
        request.setShowDialog(true);
        request.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(Object tag, String result, int code) {
                // Only HTTP 200 bodies are parsed. Any other status shows the code before the
                // network error text, so 500 gives "500 " followed by that message.
                if (code == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // success false carries data.msg, which is shown as is; success true
                        // carries the order payload in data. A missing key or a malformed body
                        // goes to the JSONException branch and leaves the loader visible.
                        boolean status = jsonObject.getBoolean("success");
                        if (!status) {
                            jsonObject = jsonObject.getJSONObject("data");
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            OrderInfo info = new OrderInfo(jsonObject.getJSONObject("data"));
                            loaderLayout.setVisibility(View.GONE);
                            showOrders(info);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(Act_InfoOrder.this, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Act_InfoOrder.this, String.format("%s %s", String.valueOf(code), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Object tag, Exception e, int code) {
                // Code 1000 gets the connection error message; every other code is shown with the
                // generic network message, in the same format as in onSuccess.
                if (code == 1000) {
                    Toast.makeText(Act_InfoOrder.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, String.format("%s %s", String.valueOf(code), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();

                }
            }
        };
        request.execute();

    }

    /**
     * The %d format needs getRemainingDays to return an integral type. A new adapter replaces the
     * previous one each time a fetch succeeds.
     */
    private void showOrders(OrderInfo info) {
        vipText.setText(String.format("%s : %d", "تعداد روز باقیمانده از اشتراک", info.getRemainingDays()));

        OrderAdapter adapter = new OrderAdapter(Act_InfoOrder.this, R.layout.cell_adp_orders, OrderInfo.OrderParser.parse(info.getOrders()));
        ordersList.setAdapter(adapter);

    }


    /**
     * Requires appConfig, which onCreate sets first; the fonts are loaded before setupActionBar
     * because it applies them.
     */
    void initViews() {
        textFont = appConfig.getTypeface();
        iconFont = Typeface.createFromAsset(getAssets(), "font/material2.ttf");
        setupActionBar();
        loaderLayout = (RelativeLayout) findViewById(R.id.act_infoorder_rlloader);
        loaderView = (ProgressBar) findViewById(R.id.act_infoorder_pview);
        firstNameText = (TextView) findViewById(R.id.act_infoorder_txt_fname);
        firstNameText.setTypeface(textFont);
        lastNameText = (TextView) findViewById(R.id.act_infoorder_txt_lname);
        lastNameText.setTypeface(textFont);
        vipText = (TextView) findViewById(R.id.act_infoorder_txt_vip);
        vipText.setTypeface(textFont);
        buyVipText = (TextView) findViewById(R.id.act_infoorder_txt_buyvip);
        buyVipText.setTypeface(textFont);
        // Hide the VIP info and purchase option when no plans are available
        List<VipPlan> plans = VipPlan.parseVipPlans(PrefStore.getPlansJson(getBaseContext()));
        // With no cached plans both views are hidden, so the click handler below can't be reached.
        // The plans come from JSON stored in preferences, not from this screen's request.
        if (plans.size() == 0) {
            buyVipText.setVisibility(View.GONE);
            vipText.setVisibility(View.GONE);
        }
        buyVipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1. This class doesn't handle the result; the onResume refetch picks
                // up any change the payment screen made.
                startActivityForResult(new Intent(Act_InfoOrder.this, Act_Payment.class).putExtra(Act_Payment.typeKey, Act_Payment.TYPE_VIP), 1);
            }
        });
        // Styled only; no listener is attached.
        TextView buyText = (TextView) findViewById(R.id.act_infoorder_txt_buy);
        buyText.setTypeface(textFont);
        ordersList = (RecyclerView) findViewById(R.id.act_infoorder_rcv);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        ordersList.setLayoutManager(lm);
        // Read once here rather than on each resume, so name changes appear only when the activity
        // is recreated.
        String jsonInfo = PrefStore.getString(Act_InfoOrder.this, "pref_infologin", "");
        UserInfo userInfo = UserInfo.parse(jsonInfo);
        firstNameText.setText(String.format("%s : %s", "نام", userInfo.getFirstName()));
        lastNameText.setText(String.format("%s : %s", "خانوادگی", userInfo.getLastName()));


    }

    /**
     * Same custom bar as the other screens: the title is hidden, the right item goes back, and the
     * left item shows the order-info title with a person icon and no click handler.
     */
    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = getLayoutInflater();

        View cView = inflater.inflate(R.layout.actionbar_main, null);
        // Zeroing the parent Toolbar's insets lets the custom view fill the whole bar width.
        ab.setCustomView(cView);
        ((Toolbar) cView.getParent()).setContentInsetsAbsolute(0, 0);


        /**
         * Action Bar Title
         */
        TextView tv_title = (TextView) cView.findViewById(R.id.textView_title_actionbar);
        tv_title.setText("عضویت");
        tv_title.setTypeface(textFont);
        tv_title.setTextSize(15);
        // Text is set but the view is hidden, so only the side items show.
        tv_title.setVisibility(View.GONE);
        /**
         * Action Bar Right Menu Item
         */
        final TextView tv_righticon = (TextView) cView.findViewById(R.id.textview_menu_right_icon);
        final TextView tv_righttitle = (TextView) cView.findViewById(R.id.textView_menu_right_title);

        tv_righttitle.setText(getResources().getString(R.string.back));
        tv_righttitle.setTypeface(textFont);
        tv_righttitle.setTextColor(Color.parseColor(appConfig.getActionTextColor()));

        tv_righticon.setText(getResources().getString(R.string.material2_back));
        tv_righticon.setTypeface(iconFont);
        tv_righticon.setTextColor(Color.parseColor(appConfig.getActionTextColor()));

        LinearLayout ll_righticon = (LinearLayout) cView.findViewById(R.id.linearLayout_right_icon);
        // Goes through onBackPressed, which here only delegates to the default and finishes the
        // activity.
        ll_righticon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                onBackPressed();
            }
        });

        /**
         * Action Bar Left Menu Item
         */
        final TextView tv_lefticon = (TextView) cView.findViewById(R.id.textview_menu_left_icon);
        final TextView tv_lefttitle = (TextView) cView.findViewById(R.id.textView_menu_left_title);

        tv_lefttitle.setText(getResources().getString(R.string.str_iorder_title));
        tv_lefttitle.setTypeface(textFont);
        tv_lefttitle.setTextColor(Color.parseColor(appConfig.getActionTextColor()));

        tv_lefticon.setText(getResources().getString(R.string.material2_person));
        tv_lefticon.setTypeface(iconFont);
        tv_lefticon.setTextColor(Color.parseColor(appConfig.getActionTextColor()));
        /**
         * set Background
         */

        cView.setBackgroundColor(Color.parseColor(appConfig.getActionBgColor()));
        // Colouring both the custom view and the bar keeps the full bar one colour.
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appConfig.getActionBgColor())));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
