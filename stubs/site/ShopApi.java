/*
 * Stand-in for the site's shop plugin and its billing service: /valreria/meta_sale_setting (VIP plans and
 * gateways), /valreria/meta_sale_uinfo (a user's remaining VIP days, purchases and orders) and
 * /valreria/meta_sale_pay (the payment page: it records the order as unpaid). Nothing here marks an order
 * paid; only a test's own call does (SiteServer.markOrderPaid).
 */
package site;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ShopApi {
    private static final long DAY = 24L * 3600 * 1000;
    private final SiteServer site;
    /** Orders: {"id","user_login","type":"subscript"|"single","product_name","description","price","gateway","state":0|1,...}. */
    public final List<JSONObject> orders = new ArrayList<>();

    ShopApi(SiteServer site) {
        this.site = site;
        site.route("valreria/meta_sale_setting", r -> SiteServer.Reply.json(new JSONObject().put("success", true)
                .put("data", site.data.getJSONObject("shop"))));
        site.route("valreria/meta_sale_uinfo", this::userInfo);
        site.route("valreria/meta_sale_pay", this::pay);
    }

    boolean markPaid(int id) {
        for (JSONObject o : orders) {
            if (o.optInt("id") == id && o.optInt("state") == 0) {
                try {
                    o.put("state", 1).put("paid_at", System.currentTimeMillis());
                } catch (JSONException e) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /** Adds vip_remaining (days), purchases (meta keys bought one by one) and orders to a user's data. */
    void addUserInfo(JSONObject u, JSONObject into) throws JSONException {
        long end = 0;
        JSONArray purchases = new JSONArray(), list = new JSONArray();
        for (JSONObject o : orders) {
            if (!o.optString("user_login").equals(u.optString("user_login"))) continue;
            list.put(new JSONObject().put("id", o.getInt("id")).put("product_name", o.getString("product_name"))
                    .put("description", o.getString("description")).put("price", o.getString("price"))
                    .put("state", o.getInt("state")).put("date", o.getString("date")));
            if (o.getInt("state") != 1) continue;
            if (o.getString("type").equals("single")) purchases.put(o.getString("meta_key"));
            else end = Math.max(end, o.getLong("paid_at")) + o.getInt("days") * DAY;
        }
        long left = end - System.currentTimeMillis();
        into.put("vip_remaining", left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY)).put("purchases", purchases).put("orders", list);
    }

    /** in={"username"}: {"success":true,"data":{user...}} or {"success":false,"data":{"msg"}}. */
    private SiteServer.Reply userInfo(SiteServer.Req r) throws JSONException {
        JSONObject in = r.in();
        JSONObject u = in == null ? null : site.account.user(in.optString("username"));
        if (u == null) return SiteServer.Reply.json(new JSONObject().put("success", false)
                .put("data", new JSONObject().put("msg", "User not found")));
        return SiteServer.Reply.json(new JSONObject().put("success", true).put("data", site.account.profile(u)));
    }

    private static JSONObject byId(JSONArray a, String id) {
        for (JSONObject o : SiteServer.list(a)) if (o != null && o.optString("id").equals(id)) return o;
        return null;
    }

    /**
     * in={"gateway","username","type":"subscript","subscript_id"} or {...,"type":"single","post","meta_key"}:
     * records the order unpaid and shows the gateway's page.
     */
    private SiteServer.Reply pay(SiteServer.Req r) throws JSONException {
        JSONObject in = r.in(), shop = site.data.getJSONObject("shop");
        if (in == null) return SiteServer.Reply.html(400, "Payment", "<p>No order data</p>");
        JSONObject gate = byId(shop.getJSONArray("gateways"), in.optString("gateway"));
        JSONObject u = site.account.user(in.optString("username"));
        if (gate == null) return SiteServer.Reply.html(400, "Payment", "<p>Unknown payment gateway</p>");
        if (u == null) return SiteServer.Reply.html(400, "Payment", "<p>Unknown user</p>");
        JSONObject order = new JSONObject().put("id", orders.size() + 1).put("user_login", u.getString("user_login"))
                .put("gateway", gate.getString("id")).put("state", 0).put("date", SiteServer.now());
        if ("subscript".equals(in.optString("type"))) {
            JSONObject plan = byId(shop.getJSONArray("vip_plans"), in.optString("subscript_id"));
            if (plan == null) return SiteServer.Reply.html(400, "Payment", "<p>Unknown plan</p>");
            order.put("type", "subscript").put("days", plan.getInt("days")).put("price", plan.getString("price"))
                    .put("product_name", plan.getString("title")).put("description", "VIP subscription, " + plan.getInt("days") + " days");
        } else if ("single".equals(in.optString("type"))) {
            JSONObject post = site.posts.find(in.optInt("post"));
            JSONObject meta = post == null || post.optJSONObject("meta_sale") == null ? null
                    : post.getJSONObject("meta_sale").optJSONObject(in.optString("meta_key"));
            if (meta == null || meta.optInt("single") != 1) return SiteServer.Reply.html(400, "Payment", "<p>This item is not for sale</p>");
            String label = in.optString("meta_key");
            for (JSONObject a : SiteServer.list(post.optJSONArray("attachments"))) if (a.optString("name").equals(label)) label = a.optString("title");
            order.put("type", "single").put("post", post.getInt("id")).put("meta_key", in.optString("meta_key"))
                    .put("price", meta.getString("price")).put("product_name", post.getString("title"))
                    .put("description", label);
        } else {
            return SiteServer.Reply.html(400, "Payment", "<p>Unknown order type</p>");
        }
        orders.add(order);
        return SiteServer.Reply.html(200, gate.getString("title"), "<p id=\"order\">Order " + order.getInt("id") + ": "
                + SiteServer.esc(order.getString("product_name")) + "</p><p id=\"amount\">Amount: " + order.getString("price")
                + " Toman</p><p id=\"state\">Status: unpaid, waiting for the bank</p>");
    }
}
