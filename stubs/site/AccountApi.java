/*
 * Stand-in for the WordPress site's user accounts as the app's register plugin serves them:
 * /valreria?login_register_form, /valreria/get_register_form, /valreria?register, /valreria?user_edit,
 * ?hami_changepass, ?hami_forget, /valreria/generate_password, /valreria/register_sms (SMS gateway
 * stand-in: texts go to an outbox), /wp1/?valreria_upload_base64, /?valreria_login_web_view and
 * /?valreria_logout_web_view. Users, passwords, profiles, SMS codes and uploads are kept.
 */
package site;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountApi {
    private final SiteServer site;
    final List<JSONObject> users;
    /** Texts the SMS gateway stand-in "sent": {"mobile","text"}. */
    public final List<JSONObject> smsOutbox = new ArrayList<>();
    /** Password-reset mails "sent": {"to","user_login"}. */
    public final List<JSONObject> mailOutbox = new ArrayList<>();
    private final Map<String, Integer> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId = 1;

    AccountApi(SiteServer site) throws JSONException {
        this.site = site;
        users = SiteServer.list(site.data.getJSONArray("users"));
        for (JSONObject u : users) nextUserId = Math.max(nextUserId, u.getInt("ID") + 1);
        site.route("login_register_form", this::login);
        site.route("valreria/get_register_form", r -> SiteServer.Reply.json(site.data.getJSONObject("register_form")));
        site.route("register", this::register);
        site.route("user_edit", this::edit);
        site.route("hami_changepass", this::changePassword);
        site.route("hami_forget", this::forget);
        site.route("valreria/generate_password", this::generatePassword);
        site.route("valreria/register_sms", this::registerSms);
        site.route("valreria_upload_base64", this::upload);
        site.route("valreria_login_web_view", this::webLogin);
        site.route("valreria_logout_web_view", this::webLogout);
    }

    /** A user by login, e-mail or mobile (login and e-mail ignore case), or null. */
    public JSONObject user(String name) {
        if (name == null || name.trim().isEmpty()) return null;
        String n = name.trim();
        for (JSONObject u : users)
            if (u.optString("user_login").equalsIgnoreCase(n) || u.optString("user_email").equalsIgnoreCase(n)
                    || u.optString("billing_phone").equals(n)) return u;
        return null;
    }

    /** The last text sent to a mobile number, or null. */
    public String lastSms(String mobile) {
        for (int i = smsOutbox.size() - 1; i >= 0; i--)
            if (smsOutbox.get(i).optString("mobile").equals(mobile)) return smsOutbox.get(i).optString("text");
        return null;
    }

    /** The user as the site sends it back: every field but the password, plus the shop's view of the user. */
    JSONObject profile(JSONObject u) throws JSONException {
        JSONObject p = new JSONObject(u.toString());
        p.remove("user_pass");
        p.put("display_name", (u.optString("first_name") + " " + u.optString("last_name")).trim());
        site.shop.addUserInfo(u, p);
        return p;
    }

    /** in={"user_name","password"}: error 1 with the user, -2 no such user, -3 wrong password. */
    private SiteServer.Reply login(SiteServer.Req r) throws JSONException {
        JSONObject in = r.in();
        JSONObject u = in == null ? null : user(in.optString("user_name"));
        if (u == null) return SiteServer.Reply.json(new JSONObject().put("error", -2));
        if (!u.optString("user_pass").equals(in.optString("password"))) return SiteServer.Reply.json(new JSONObject().put("error", -3));
        return SiteServer.Reply.json(profile(u).put("error", 1));
    }

    private SiteServer.Reply result(boolean ok, String msg, JSONObject extra) throws JSONException {
        JSONObject res = extra == null ? new JSONObject() : extra;
        return SiteServer.Reply.json(new JSONObject().put("result", res.put("status", ok).put("msg", msg)));
    }

    /** The string fields the app sends URL-encoded (RequestFactory.encodedParams / userPassParams). */
    private static Map<String, String> decoded(JSONObject in) {
        Map<String, String> m = new HashMap<>();
        for (Iterator<String> it = in.keys(); it.hasNext(); ) {
            String k = it.next();
            m.put(k, SiteServer.decode(in.optString(k)));
        }
        return m;
    }

    /** Checks a value against the form field's rules; returns the message of the first broken one, or null. */
    private String checkField(JSONObject f, String v) {
        String label = f.optString("label");
        if ("1".equals(f.optString("required")) && "1".equals(f.optString("visible")) && (v == null || v.trim().isEmpty()))
            return label + " is required";
        if (v == null || v.isEmpty()) return null;
        if ("email".equals(f.optString("validate")) && !v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return label + " is not a valid e-mail";
        if ("phone".equals(f.optString("validate")) && !validMobile(v)) return label + " is not a valid mobile number";
        if ("list".equals(f.optString("type")) || "radio_button".equals(f.optString("type"))) {
            JSONArray o = f.optJSONArray("options");
            boolean found = o == null;
            for (int i = 0; o != null && i < o.length(); i++) found |= o.optString(i).equals(v);
            if (!found) return label + ": no such choice";
        }
        return null;
    }

    static boolean validMobile(String m) {
        return m != null && m.matches("09\\d{9}");
    }

    /** The form's fields the user may set (every field of the register form). */
    private List<JSONObject> fields() throws JSONException {
        return SiteServer.list(site.data.getJSONObject("register_form").getJSONArray("register_form"));
    }

    private SiteServer.Reply register(SiteServer.Req r) throws JSONException {
        JSONObject in = r.in();
        if (in == null) return result(false, "No data", null);
        Map<String, String> v = decoded(in);
        JSONObject form = site.data.getJSONObject("register_form");
        for (JSONObject f : fields()) {
            String err = checkField(f, v.get(f.getString("name")));
            if (err != null) return result(false, err, null);
        }
        String login = v.get("user_login"), mail = v.get("user_email"), phone = v.get(form.optString("phone_key"));
        if (login == null || login.trim().isEmpty() || v.get("user_pass") == null || v.get("user_pass").isEmpty())
            return result(false, "Username and password are required", null);
        if (user(login) != null) return result(false, "This username is already registered", null);
        if (mail != null && !mail.isEmpty() && user(mail) != null) return result(false, "This e-mail is already registered", null);
        if (phone != null && user(phone) != null) return result(false, "This mobile number is already registered", null);
        if (form.optInt("verify_mode") == 1 && !smsCodes.containsKey(phone))
            return result(false, "The mobile number was not verified", null);
        JSONObject u = new JSONObject().put("ID", nextUserId++);
        for (JSONObject f : fields()) {
            String k = f.getString("name");
            u.put(k, v.containsKey(k) ? v.get(k) : f.optString("value"));
        }
        for (String k : new String[]{"billing_first_name", "billing_last_name"}) if (v.containsKey(k)) u.put(k, v.get(k));
        u.put("user_login", login.trim()).put("registered", SiteServer.now());
        users.add(u);
        smsCodes.remove(phone);
        return result(true, "Registration complete", profile(u));
    }

    /** in={changed fields URL-encoded, "ID", "user_pass"}: the password must match; login, e-mail and password stay. */
    private SiteServer.Reply edit(SiteServer.Req r) throws JSONException {
        JSONObject in = r.in();
        JSONObject u = null;
        for (JSONObject x : users) if (in != null && String.valueOf(x.getInt("ID")).equals(in.optString("ID"))) u = x;
        if (u == null) return result(false, "No such user", null);
        if (!u.optString("user_pass").equals(in.optString("user_pass"))) return result(false, "Wrong password", null);
        Map<String, String> v = decoded(in);
        for (JSONObject f : fields()) {
            String k = f.getString("name");
            if (!v.containsKey(k) || k.equals("user_login") || k.equals("user_pass") || k.equals("user_email")) continue;
            String err = checkField(f, v.get(k));
            if (err != null) return result(false, err, null);
        }
        for (JSONObject f : fields()) {
            String k = f.getString("name");
            if (v.containsKey(k) && !k.equals("user_login") && !k.equals("user_pass") && !k.equals("user_email")) u.put(k, v.get(k));
        }
        return result(true, "Profile saved", profile(u));
    }

    /** ?hami_changepass&in={"user_name","old_pass","new_pass"}: "1" done, "-1" wrong user or old password, "0" empty new one. */
    private SiteServer.Reply changePassword(SiteServer.Req r) {
        JSONObject in = r.in();
        JSONObject u = in == null ? null : user(in.optString("user_name"));
        if (u == null || !u.optString("user_pass").equals(in.optString("old_pass"))) return SiteServer.Reply.text(200, "-1");
        if (in.optString("new_pass").isEmpty()) return SiteServer.Reply.text(200, "0");
        try {
            u.put("user_pass", in.optString("new_pass"));
        } catch (JSONException e) {
            return SiteServer.Reply.text(200, "0");
        }
        return SiteServer.Reply.text(200, "1");
    }

    /** ?hami_forget&in={"user_name"}: "1" and a reset mail to the user, "-1" when there is no such user. */
    private SiteServer.Reply forget(SiteServer.Req r) throws JSONException {
        JSONObject in = r.in();
        JSONObject u = in == null ? null : user(in.optString("user_name"));
        if (u == null) return SiteServer.Reply.text(200, "-1");
        mailOutbox.add(new JSONObject().put("to", u.optString("user_email")).put("user_login", u.optString("user_login")));
        return SiteServer.Reply.text(200, "1");
    }

    /** /valreria/generate_password?in={"username"}: a new password, texted to the user's mobile. */
    private SiteServer.Reply generatePassword(SiteServer.Req r) throws JSONException {
        JSONObject in = r.in();
        JSONObject u = in == null ? null : user(in.optString("username"));
        if (u == null) return result(false, "No user with this mobile number", null);
        if (!validMobile(u.optString("billing_phone"))) return result(false, "This user has no mobile number", null);
        String pass = String.valueOf(100000 + random.nextInt(900000));
        u.put("user_pass", pass);
        smsOutbox.add(new JSONObject().put("mobile", u.getString("billing_phone")).put("text", pass));
        return result(true, "A new password was sent by SMS", null);
    }

    /** in={"mobile"}: texts a code and returns it as "rand" (the app compares it itself). */
    private SiteServer.Reply registerSms(SiteServer.Req r) throws JSONException {
        JSONObject in = r.in();
        String mobile = in == null ? null : in.optString("mobile");
        boolean ok = validMobile(mobile);
        int code = ok ? 1000 + random.nextInt(9000) : 0;
        if (ok) {
            smsCodes.put(mobile, code);
            smsOutbox.add(new JSONObject().put("mobile", mobile).put("text", String.valueOf(code)));
        }
        return SiteServer.Reply.json(new JSONObject().put("result", new JSONObject().put("status", ok).put("rand", code)));
    }

    /** in={"base":<Base64 JPEG or PNG>}: kept and served under /uploads/. */
    private SiteServer.Reply upload(SiteServer.Req r) throws JSONException {
        JSONObject in = r.in();
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(in == null ? "" : in.optString("base"));
        } catch (IllegalArgumentException e) {
            b = new byte[0];
        }
        boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        if (!jpeg && !png) return SiteServer.Reply.json(new JSONObject().put("status", false).put("url", "").put("msg", "The file is not an image"));
        String name = site.files.saveUpload(b);
        return SiteServer.Reply.json(new JSONObject().put("status", true).put("url", site.getBaseUrl() + "/uploads/" + name).put("msg", "Image uploaded"));
    }

    /** /?valreria_login_web_view&api_key=<Base64 {"username","password"}>: opens a cookie session. */
    private SiteServer.Reply webLogin(SiteServer.Req r) {
        JSONObject key;
        try {
            String raw = r.query.get("api_key");
            key = new JSONObject(new String(Base64.getMimeDecoder().decode(raw), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return SiteServer.Reply.html(400, "Login", "<p>Bad login key</p>");
        }
        JSONObject u = user(key.optString("username"));
        if (u == null || !u.optString("user_pass").equals(key.optString("password")))
            return SiteServer.Reply.html(403, "Login", "<p>Wrong username or password</p>");
        String token = Long.toHexString(random.nextLong());
        return SiteServer.Reply.html(200, "Login", "<p>Logged in as " + SiteServer.esc(u.optString("user_login")) + "</p>")
                .header("Set-Cookie", "wordpress_logged_in=" + token + "; Path=/; HttpOnly");
    }

    private SiteServer.Reply webLogout(SiteServer.Req r) {
        return SiteServer.Reply.html(200, "Logout", "<p>Logged out</p>")
                .header("Set-Cookie", "wordpress_logged_in=; Path=/; Max-Age=0");
    }
}
