/*
 * Shows a purchase screen with two plan lists, both parsed from the same stored plans JSON: one is
 * bound to a PayAdapter and one to a SubscriptionAdapter. If the launching intent carries a
 * parseable order JSON under dataKey, the order's post title, label and price are shown with the
 * single-purchase panel. Otherwise the VIP panel is shown. Taps on either list record the tapped
 * row in that adapter's selectedPosition. The pay button reads those selections to build a
 * payload, which it passes with the sale URL to Act_Gateway.
 */
package com.valreria.register.Act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.RecyclerTapListener;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.custome.SpaceItemDecoration;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.adapter.PayAdapter;
import com.valreria.register.adapter.SubscriptionAdapter;
import com.valreria.register.model.SinglePlan;
import com.valreria.register.model.VipPlan;
import com.valreria.register.net.RequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Payment extends AppCompatActivity {

    /**
     * Compared against the int extra stored under typeKey. Only TYPE_VIP is checked, so any other
     * value, including a missing one, takes the single-purchase path when an order is present.
     */
    public static int TYPE_VIP = 0x01;
    public static int TYPE_SINGLE = 0x02;
    /**
     * Intent extra keys: typeKey holds the int that the pay handler compares with TYPE_VIP, and
     * dataKey holds a JSON string describing one order.
     */
    public static String typeKey = "act";
    public static String dataKey = "data";

    Context context;
    AppSettings appConfig;
    Typeface appFont,iconFont;

    PrefStore prefHelper;

    TextView metaText, postTitleText, descriptionText, priceText;
    RecyclerView vipRecycler,singleRecycler;

    PayAdapter singleAdapter;
    SubscriptionAdapter vipAdapter;

    /**
     * Stays null when the data extra is absent or is not valid JSON. A null order selects the VIP
     * panel and the subscription payload.
     */
    JSONObject orderData = null;
    /**
     * Replaced in populateData. The pay handler reads the planId at the single adapter's selected
     * index in both of its branches.
     */
    List<SinglePlan> singlePlans = new ArrayList<>();
    List<VipPlan> vipPlans = new ArrayList<>();

    Button payButton;
    LinearLayout vipLayout;
    RelativeLayout singleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //load language
        context = this;
        LocaleHelper helper = new LocaleHelper(context);
        // context is swapped for the localized one, which is what AppSettings is built from. Plan
        // JSON and toolbar strings are still read through the activity itself.
        context = helper.getLocalizedContext();
        appConfig = new AppSettings(context);

        prefHelper=new PrefStore();
        // Parsed before the layout exists. populateData hands this same list to the subscription
        // adapter, so the VIP adapter's selectedPosition indexes into it.
        vipPlans = VipPlan.parseVipPlans(PrefStore.getPlansJson(getBaseContext()));

        try {
            // getExtras() is null when the intent has no extras, and getString returns null for a
            // missing key. The broad catch turns those cases, and malformed JSON, into a null
            // order.
            orderData = new JSONObject(getIntent().getExtras().getString(dataKey));
        } catch (Exception e) {
            e.printStackTrace();
            orderData = null;
        }
        // setStatusBarColor needs API 21 and setLayoutDirection needs API 17, so both sit behind
        // the Lollipop check. Older devices keep the default status bar and layout direction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appConfig.getActionBgColor()));

            /**
             * RTL manager
             */
            getWindow().getDecorView().setLayoutDirection(helper.getLayoutDirection());
        }
        // Order matters here: initViews binds the views that populateData writes to, and
        // populateData creates the adapters that the tap and click handlers in setListeners
        // dereference.
        setContentView(R.layout.act_payment);
        initViews();
        populateData();

        setListeners();
    }
    private void populateData() {
        // singlePlans and vipPlans are parsed from the same PrefStore JSON by their own model
        // parsers. This list replaces the empty one assigned at the field.
        singlePlans = SinglePlan.parseSinglePlans(PrefStore.getPlansJson(this));
        singleAdapter = new PayAdapter(this, R.layout.cell_adp_payment, singlePlans);
        singleRecycler.setAdapter(singleAdapter);

        vipAdapter = new SubscriptionAdapter(this, R.layout.cell_adp_payment, vipPlans);
        vipRecycler.setAdapter(vipAdapter);


        try {
            // getString throws JSONException when a key is missing, and the lines after the
            // failing one are skipped. The remaining texts and both panels then keep whatever
            // state the layout gave them.
            if (orderData != null) {
                postTitleText.setText(String.format("%s : %s", "عنوان پست", orderData.getString("namepost")));
                metaText.setText(String.format("%s : %s", "عنوان خرید", orderData.getString("lable")));
                // The stored price string is shown as is, with a currency suffix appended and no
                // number formatting.
                priceText.setText(String.format("%s : %s", "قیمت", orderData.getString("price") + " تومان"));
                vipLayout.setVisibility(View.GONE);
                singleLayout.setVisibility(View.VISIBLE);
            } else {
                vipLayout.setVisibility(View.VISIBLE);
                singleLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void setListeners() {
        singleRecycler.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.OnItemTapListener() {
            @Override
            public void onItemClick(View view, int position) {
                // notifyDataSetChanged rebinds every row so the adapter can redraw with the new
                // selectedPosition. Each tap overwrites the previous selection, so at most one row
                // per list is recorded.
                singleAdapter.selectedPosition = position;
                singleAdapter.notifyDataSetChanged();
            }
        }));
        vipRecycler.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.OnItemTapListener() {
            @Override
            public void onItemClick(View view, int position) {
                vipAdapter.selectedPosition = position;
                vipAdapter.notifyDataSetChanged();
            }
        }));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check treats -1 as nothing chosen. A row from the single list is required in
                // both branches, because its planId is the first payload argument either way.
                if (singleAdapter.selectedPosition == -1) {
                    Toast.makeText(Act_Payment.this, "روش پرداخت را انتخاب کنید.", Toast.LENGTH_SHORT).show();
                } else {
                    // getIntExtra returns 0 for a missing key, and 0 is neither type constant. Without
                    // an order the VIP panel is the one shown, so its plan is bought.
                    if (getIntent().getIntExtra(typeKey, 0) == TYPE_VIP || orderData == null) {
                        if (vipAdapter.selectedPosition == -1) {
                            Toast.makeText(Act_Payment.this, "اشتراک راانتخاب کنید.", Toast.LENGTH_SHORT).show();
                        } else {
                            // The subscription payload is built from the single list's planId, the
                            // stored login (empty string when none is saved), the literal type
                            // subscript and the chosen VIP planId. For example, rows 0 and 2 send
                            // the ids of singlePlans[0] and vipPlans[2].
                            startActivity(
                                    new Intent(Act_Payment.this, Act_Gateway.class).
                                            putExtra(Act_Gateway.urlExtraKey, RequestFactory.salePayUrl()).
                                            putExtra(Act_Gateway.valueExtraKey,
                                                    RequestFactory.subscriptionPayload(
                                                            singlePlans.get(singleAdapter.selectedPosition).getPlanId(),
                                                            PrefStore.getString(getBaseContext(),"pref_userlogin",""),
                                                            "subscript",
                                                            vipPlans.get(vipAdapter.selectedPosition).getPlanId())
                                    ));
                        }
                    } else {
                        try {
                            // The single-purchase payload takes postid and name from the order. A
                            // missing key throws before startActivity, so the button then only
                            // prints the stack trace.
                            startActivity(
                                    new Intent(Act_Payment.this, Act_Gateway.class).
                                            putExtra(Act_Gateway.urlExtraKey, RequestFactory.salePayUrl()).
                                            putExtra(Act_Gateway.valueExtraKey,
                                                    RequestFactory.metaPayload(
                                                            singlePlans.get(singleAdapter.selectedPosition).getPlanId(),
                                                            PrefStore.getString(getBaseContext(),"pref_userlogin",""),
                                                            "single",
                                                            orderData.getString("postid"),
                                                            orderData.getString("name")
                                                    ))
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
    @SuppressLint("NewApi")
    private void initViews() {
        appFont = appConfig.getTypeface();
        // Both fonts must be loaded before setupToolbar runs, because it applies them to the
        // action bar texts.
        iconFont= Typeface.createFromAsset(getAssets(), "font/material2.ttf");
        setupToolbar();

        ((TextView) findViewById(R.id.act_pay_txt)).setTypeface(appFont);
        ((TextView) findViewById(R.id.act_pay_txtvip)).setTypeface(appFont);
        singleRecycler = (RecyclerView) findViewById(R.id.act_pay_recy);
        singleRecycler.setHasFixedSize(true);
        // Each list gets its own vertical LinearLayoutManager, since one manager instance cannot
        // be attached to two RecyclerViews. Each list also gets a SpaceItemDecoration with 5 on
        // every side.
        singleRecycler.addItemDecoration(new SpaceItemDecoration(5, 5, 5, 5));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        singleRecycler.setLayoutManager(layoutManager);
        vipRecycler = (RecyclerView) findViewById(R.id.act_pay_recy_vip);
        vipRecycler.setHasFixedSize(true);
        vipRecycler.addItemDecoration(new SpaceItemDecoration(5, 5, 5, 5));
        LinearLayoutManager layoutManagerVip = new LinearLayoutManager(this);
        layoutManagerVip.setOrientation(LinearLayoutManager.VERTICAL);
        vipRecycler.setLayoutManager(layoutManagerVip);


        payButton = (Button) findViewById(R.id.act_pay_btn);
        payButton.setTypeface(appFont);
        // Colours come from AppSettings strings parsed by Color.parseColor, which throws
        // IllegalArgumentException on a string it cannot parse.
        payButton.setBackgroundColor(Color.parseColor(appConfig.getActionBgColor()));
        payButton.setTextColor(Color.parseColor(appConfig.getActionTextColor()));

        metaText = (TextView) findViewById(R.id.act_pay_txtmeta);
        metaText.setTypeface(appFont);
        // The order text views are forced to right-to-left text direction, regardless of the
        // layout direction set in onCreate.
        metaText.setTextDirection(View.TEXT_DIRECTION_RTL);

        postTitleText = (TextView) findViewById(R.id.act_pay_txtpost);
        postTitleText.setTypeface(appFont);
        postTitleText.setTextDirection(View.TEXT_DIRECTION_RTL);

        descriptionText = (TextView) findViewById(R.id.act_pay_txtdes);
        descriptionText.setTypeface(appFont);
        descriptionText.setTextDirection(View.TEXT_DIRECTION_RTL);

        priceText = (TextView) findViewById(R.id.act_pay_txtprice);
        priceText.setTypeface(appFont);
        priceText.setTextDirection(View.TEXT_DIRECTION_RTL);


        // populateData toggles these two containers, and exactly one is visible once an order is
        // handled without error.
        singleLayout = (RelativeLayout) findViewById(R.id.act_pay_rlsingle);
        vipLayout = (LinearLayout) findViewById(R.id.act_pay_lnvip);

    }
    private void setupToolbar() {
        //---set up toolbar
        ActionBar actionBar = getSupportActionBar();
        // The default home and title are hidden, so only the inflated actionbar_main view appears
        // in the bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View customView = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(customView);
        // The custom view's parent is the support Toolbar. Zeroing its content insets removes the
        // start gap, so the custom view spans the full width.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView titleTextView = (TextView) customView.findViewById(R.id.textView_title_actionbar);
        titleTextView.setText("عضویت");
        titleTextView.setTypeface(appFont);
        titleTextView.setTextSize(15);
        // The title is filled and styled but then hidden; the left and right blocks carry the
        // visible labels.
        titleTextView.setVisibility(View.GONE);

        TextView rightIconTextView = (TextView) customView.findViewById(R.id.textview_menu_right_icon);
        TextView rightTitleTextView = (TextView) customView.findViewById(R.id.textView_menu_right_title);

        rightTitleTextView.setText(getResources().getString(R.string.back));
        rightTitleTextView.setTypeface(appFont);
        rightTitleTextView.setTextColor(Color.parseColor(appConfig.getActionTextColor()));
        rightIconTextView.setText(getResources().getString(R.string.material2_back));
        rightIconTextView.setTypeface(iconFont);
        rightIconTextView.setTextColor(Color.parseColor(appConfig.getActionTextColor()));

        LinearLayout lnRight = (LinearLayout) customView.findViewById(R.id.linearLayout_right_icon);
        // Only the right block has a click handler, and it goes back. The left block is a static
        // payment label.
        lnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView leftIconTextView = (TextView) customView.findViewById(R.id.textview_menu_left_icon);
        TextView leftTitleTextView = (TextView) customView.findViewById(R.id.textView_menu_left_title);

        leftTitleTextView.setText(getResources().getString(R.string.str_act_pay_title));
        leftTitleTextView.setTypeface(appFont);
        leftTitleTextView.setTextColor(Color.parseColor(appConfig.getActionTextColor()));
        leftIconTextView.setText(getResources().getString(R.string.material2_payment));
        leftIconTextView.setTypeface(iconFont);
        leftIconTextView.setTextColor(Color.parseColor(appConfig.getActionTextColor()));




        // The custom view and the action bar background both get the configured colour, so no
        // other bar colour shows around the custom view.
        customView.setBackgroundColor(Color.parseColor(appConfig.getActionBgColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appConfig.getActionBgColor())));
    }
}
