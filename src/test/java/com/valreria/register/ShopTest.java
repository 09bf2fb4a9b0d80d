/*
 * Exercises the payment flow on top of the demo login and the sale settings taken from the test
 * site's shop data. The payment screen lists gateways and plans, and requires a chosen gateway. It
 * then builds a JSON payload that Act_Gateway receives together with the sale URL. A WebView
 * shadow keeps the posted form body so the test can compare it with that payload. Other tests open
 * the gateway in mode 2, start the payment screen with no extras, and read order info after the
 * test itself posts a purchase and marks it paid.
 */
package com.valreria.register;

import static com.mivanix.wp.act.PostsRun.tap;
import static com.mivanix.wp.act.PostsRun.rowAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.Act.Act_Gateway;
import com.valreria.register.Act.Act_InfoOrder;
import com.valreria.register.Act.Act_Payment;
import com.valreria.register.net.RequestFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ShopTest extends SiteTestBase {

    /** Logged in as demo, with the sale settings the app syncs from the site. */
    private Context shopReady() throws Exception {
        // Writes both the demo login and the shop JSON into preferences before any screen is
        // built, then returns the application context.
        Context context = RuntimeEnvironment.getApplication();
        loggedInAsDemo(context);
        PrefStore.setRegisterData(site.data.getJSONObject("shop").toString(), context);
        return context;
    }

    /** Keeps the form a web view posts, which Robolectric's web view drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so the test can read it after the gateway activity is set up. It holds only the
         * latest post, and is cleared by hand where a leftover value would matter.
         */
        static byte[] posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = postData;
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void paymentListsPlansAndGatewaysAndOpensTheGateway() throws Exception {
        shopReady();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Act_Payment.class).putExtra(Act_Payment.typeKey, Act_Payment.TYPE_VIP);
        Act_Payment act = Robolectric.buildActivity(Act_Payment.class, start).setup().get();
        RecyclerView gateways = act.findViewById(R.id.act_pay_recy), plans = act.findViewById(R.id.act_pay_recy_vip);
        // The shop data offers two gateways and two plans.
        assertEquals(2, gateways.getAdapter().getItemCount());
        assertEquals(2, plans.getAdapter().getItemCount());
        act.findViewById(R.id.act_pay_btn).performClick();
        // Pressing pay with nothing chosen shows a toast asking for a payment method.
        assertEquals("روش پرداخت را انتخاب کنید.", ShadowToast.getTextOfLatestToast());

        // Gateway 0 and plan 1 produce the payload checked below: gateway "bank", type "subscript"
        // and subscript_id "2".
        tap(gateways, 0);
        tap(plans, 1);
        act.findViewById(R.id.act_pay_btn).performClick();
        Intent gateway = shadowOf(act).getNextStartedActivity();
        assertEquals(Act_Gateway.class.getName(), gateway.getComponent().getClassName());
        assertEquals(RequestFactory.salePayUrl(), gateway.getStringExtra(Act_Gateway.urlExtraKey));
        JSONObject payload = new JSONObject(gateway.getStringExtra(Act_Gateway.valueExtraKey));
        assertEquals("bank", payload.getString("gateway"));
        assertEquals("demo", payload.getString("username"));
        assertEquals("subscript", payload.getString("type"));
        assertEquals("2", payload.getString("subscript_id"));
        // Setting up the gateway screen makes its web view post the body in= followed by the
        // URL-encoded payload.
        Robolectric.buildActivity(Act_Gateway.class, gateway).setup();
        assertEquals("in=" + URLEncoder.encode(gateway.getStringExtra(Act_Gateway.valueExtraKey), "UTF-8"), new String(PostingWebView.posted, "UTF-8"));
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void gatewayInBrowserModeWithoutTheStockBrowserPostsInTheWebView() throws Exception {
        Context context = shopReady();
        // Mode 2 with checkActivities on means no browser activity resolves. The gateway must then
        // stay open and post in its own web view.
        PrefStore.preferences(context).edit().putInt(PrefStore.modeKey, 2).commit();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a device: no com.android.browser here
        String payload = RequestFactory.subscriptionPayload("bank", "demo", "subscript", "1");
        // Cleared so a post left by an earlier test cannot satisfy the check.
        PostingWebView.posted = null;
        Act_Gateway act = Robolectric.buildActivity(Act_Gateway.class, new Intent(context, Act_Gateway.class)
                .putExtra(Act_Gateway.urlExtraKey, RequestFactory.salePayUrl()).putExtra(Act_Gateway.valueExtraKey, payload)).setup().get();
        assertFalse(act.isFinishing());
        assertEquals("in=" + URLEncoder.encode(payload, "UTF-8"), new String(PostingWebView.posted, "UTF-8"));
    }

    @Test
    public void paymentWithoutAnOrderBuysTheVipPlanItShows() throws Exception {
        shopReady();
        Act_Payment act = Robolectric.buildActivity(Act_Payment.class).setup().get(); // started with no extras
        // Even without an order, the VIP section shows. Plan 1 again gives subscript_id "2", as
        // with TYPE_VIP.
        assertEquals(View.VISIBLE, act.findViewById(R.id.act_pay_lnvip).getVisibility());
        tap((RecyclerView) act.findViewById(R.id.act_pay_recy), 0);
        tap((RecyclerView) act.findViewById(R.id.act_pay_recy_vip), 1);
        act.findViewById(R.id.act_pay_btn).performClick();
        JSONObject payload = new JSONObject(shadowOf(act).getNextStartedActivity().getStringExtra(Act_Gateway.valueExtraKey));
        assertEquals("subscript", payload.getString("type"));
        assertEquals("2", payload.getString("subscript_id"));
    }

    @Test
    public void orderInfoShowsDaysAndOrders() throws Exception {
        shopReady();
        // the gateway page records the order unpaid; the bank's answer is the test's own call
        HttpURLConnection pay = (HttpURLConnection) new URL(RequestFactory.salePayUrl()).openConnection();
        // Sends the same in= form body the web view would, so the site parses it the same way.
        // markOrderPaid(1) then settles the order.
        pay.setDoOutput(true);
        try (OutputStream out = pay.getOutputStream()) {
            out.write(("in=" + URLEncoder.encode(RequestFactory.subscriptionPayload("bank", "demo", "subscript", "1"), "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, pay.getResponseCode());
        site.markOrderPaid(1);

        final Act_InfoOrder act = Robolectric.buildActivity(Act_InfoOrder.class).setup().get();
        final RecyclerView orders = act.findViewById(R.id.act_infoorder_rcv);
        // The adapter is present only after the order list loads. Waiting on it lets the
        // asynchronous load finish before the texts are read.
        waitFor(() -> orders.getAdapter() != null);
        assertEquals("تعداد روز باقیمانده از اشتراک : 30", ((TextView) act.findViewById(R.id.act_infoorder_txt_vip)).getText().toString());
        assertEquals("نام : Demo", ((TextView) act.findViewById(R.id.act_infoorder_txt_fname)).getText().toString());
        // The first order row must show the paid state.
        TextView state = rowAt(orders, 0).findViewById(R.id.cell_adp_orders_state);
        assertEquals("وضعیت : پرداخت شده", state.getText().toString());
    }
}
