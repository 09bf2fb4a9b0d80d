/*
 * Stand-in for the WordPress site's app API, posts side: ?check, ?setting, ?cats, ?appost, the REST
 * post/get, post/visit, post/like, ?gcomments and ?scomments; and, at its place, the
 * outside device-registration service (register_one_signal). Posts, categories, app posts, settings and
 * comments come from the seed; visits, likes, comments and device registrations the app sends are kept.
 */
package site;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PostsApi {
    private final SiteServer site;
    /** Live posts, app pages, comments and categories (seed objects; visits and likes are kept on the posts). */
    public final List<JSONObject> posts, pages, comments, cats;
    /** The forms the app sends to register_one_signal, one per device registration. */
    public final List<JSONObject> devices = new ArrayList<>();
    private int nextCommentId = 1;

    PostsApi(SiteServer site) throws JSONException {
        this.site = site;
        posts = SiteServer.list(site.data.getJSONArray("posts"));
        pages = SiteServer.list(site.data.getJSONArray("pages"));
        comments = SiteServer.list(site.data.getJSONArray("comments"));
        cats = SiteServer.list(site.data.getJSONArray("categories"));
        for (JSONObject c : comments) nextCommentId = Math.max(nextCommentId, c.getInt("id") + 1);
        site.route("", this::page);
        site.route("check", this::check);
        site.route("register_one_signal", r -> {
            devices.add(new JSONObject(r.form));
            return SiteServer.Reply.json(new JSONObject().put("result", 1));
        });
        site.route("setting", r -> SiteServer.Reply.json(settings()));
        site.route("cats", r -> SiteServer.Reply.json(categories()));
        site.route("appost", r -> SiteServer.Reply.json(appPosts()));
        site.route("wp-json/valreria/api/v1/post/get", this::getPosts);
        site.route("wp-json/valreria/api/v1/post/visit", this::visit);
        site.route("wp-json/valreria/api/v1/post/like", this::like);
        site.route("gcomments", this::getComments);
        site.route("scomments", this::submitComment);
    }

    /** A post or app page by id, or null. */
    public JSONObject find(int id) {
        for (List<JSONObject> l : Arrays.asList(posts, pages))
            for (JSONObject p : l) if (p.optInt("id") == id) return p;
        return null;
    }

    /** The stored comments of a post, oldest first. */
    public List<JSONObject> commentsOf(int postId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : comments) if (c.optInt("post_id") == postId) l.add(c);
        return l;
    }

    public String setting(String name) {
        for (JSONObject s : SiteServer.list(site.data.optJSONArray("settings")))
            if (s.optString("name").equals(name)) return s.optString("value");
        return "";
    }

    /** The site's web pages: "/?p=<id>" or "/?page_id=<id>" shows a post, "/" lists the latest posts. */
    private SiteServer.Reply page(SiteServer.Req r) throws JSONException {
        String id = r.query.containsKey("p") ? r.query.get("p") : r.query.get("page_id");
        JSONObject p = id == null || !id.matches("\\d+") ? null : find(Integer.parseInt(id));
        // The post's stored content is written out inside a bare page under its title, without the
        // theme, comment list or other parts a WordPress post page shows.
        if (p != null) return SiteServer.Reply.html(200, p.getString("title"), p.optString("content"));
        if (id != null) return SiteServer.Reply.html(404, "Not found", "<p>No such post</p>");
        StringBuilder sb = new StringBuilder("<p>" + SiteServer.esc(site.data.getJSONObject("site").getString("description")) + "</p><ul>");
        // Every post is listed on one page, in seed order, unlike a WordPress home page, which
        // shows the newest posts first and splits them into pages.
        for (JSONObject x : posts) sb.append("<li><a href=\"/?p=").append(x.getInt("id")).append("\">").append(SiteServer.esc(x.getString("title"))).append("</a></li>");
        return SiteServer.Reply.html(200, site.data.getJSONObject("site").getString("name"), sb.append("</ul>").toString());
    }

    private SiteServer.Reply check(SiteServer.Req r) throws JSONException {
        return SiteServer.Reply.json(new JSONObject().put("result", 1)
                .put("version", setting("TXT_LASTANDRVER")).put("link", setting("TXT_LASTANDRLINK")));
    }

    /** app_set rows (Hami_Set), plus the main page: "slider" items and "banners" sections. */
    JSONObject settings() throws JSONException {
        return new JSONObject().put("app_set", site.data.getJSONArray("settings"))
                .put("slider", site.data.optJSONArray("slider") == null ? new JSONArray() : site.data.getJSONArray("slider"))
                .put("banners", site.data.optJSONArray("banners") == null ? new JSONArray() : site.data.getJSONArray("banners"));
    }

    private Object categories() throws JSONException {
        if (cats.isEmpty()) return "null";
        JSONArray a = new JSONArray();
        for (JSONObject c : cats) {
            int n = 0;
            for (JSONObject p : posts) if (idSet(p.opt("cats")).contains(c.getInt("term_id"))) n++;
            a.put(new JSONObject().put("term_id", c.getInt("term_id")).put("name", c.getString("name"))
                    .put("parent", c.optInt("parent")).put("count", n).put("description", c.optString("description")));
        }
        return new JSONObject().put("cats", a);
    }

    private Object appPosts() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject m : SiteServer.list(site.data.getJSONArray("appost"))) {
            JSONObject o = new JSONObject().put("post_id", String.valueOf(m.getInt("post_id"))).put("Title", m.getString("Title"))
                    .put("order_post", m.optInt("order_post")).put("Menu", m.getInt("Menu")).put("Type", m.getInt("Type"))
                    .put("Metadata", m.optString("Metadata")).put("icon", m.optString("icon"))
                    .put("required_login", m.optInt("required_login"));
            JSONObject p = find(m.getInt("post_id"));
            if (p != null) {
                JSONObject full = toReply(p);
                for (String k : new String[]{"Post_pic", "Post_author", "Post_date", "Post_content", "Post_title", "Comment_count", "Comment_status"})
                    o.put(k, full.get(k));
            }
            a.put(o);
        }
        return a.length() == 0 ? "null" : new JSONObject().put("appost", a);
    }

    /** A stored post in the reply shape post/get gives. */
    JSONObject toReply(JSONObject p) throws JSONException {
        int id = p.getInt("id");
        JSONObject o = new JSONObject().put("id", id).put("Post_author", p.optString("author"))
                .put("Post_date", p.getString("date")).put("Post_content", p.optString("content"))
                .put("Post_title", p.getString("title")).put("Comment_count", commentsOf(id).size())
                .put("Comment_status", p.optString("comment_status", "open")).put("Post_pic", p.optString("pic", "null"))
                .put("cat", join(idSet(p.opt("cats")))).put("tag", join(p.optJSONArray("tags")))
                .put("Post_link", site.getBaseUrl() + "/?p=" + id)
                .put("Custom_fields", new JSONObject().put("post_views_count", String.valueOf(p.optInt("visits")))
                        .put("post_like", String.valueOf(p.optInt("likes"))));
        if (p.has("attachments") || p.has("meta_sale"))
            o.put("valreria_post_option", new JSONObject().put("downloads", p.optJSONArray("attachments"))
                    .put("meta_sale", p.optJSONObject("meta_sale")));
        return o;
    }

    /** in={"filter":{"tag":[],"search":"","post_id":[],"cat_id":[]},"sort":"newest","page":0,"count":10} */
    private SiteServer.Reply getPosts(SiteServer.Req r) throws JSONException {
        JSONObject in = r.in();
        if (in == null) return SiteServer.Reply.text(200, "0");
        JSONObject f = in.optJSONObject("filter") == null ? new JSONObject() : in.getJSONObject("filter");
        Set<Integer> ids = idSet(f.opt("post_id")), catIds = withChildren(idSet(f.opt("cat_id")));
        Set<String> tags = new HashSet<>();
        JSONArray t = f.optJSONArray("tag");
        for (int i = 0; t != null && i < t.length(); i++) tags.add(t.getString(i).trim().toLowerCase(Locale.ROOT));
        String[] words = f.optString("search").trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject p : ids.isEmpty() ? posts : concat(posts, pages)) {
            if (!ids.isEmpty() && !ids.contains(p.getInt("id"))) continue;
            if (!catIds.isEmpty() && disjoint(catIds, idSet(p.opt("cats")))) continue;
            if (!tags.isEmpty() && !anyTag(p, tags)) continue;
            String text = (p.getString("title") + " " + p.optString("content").replaceAll("<[^>]*>", " ")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= text.contains(w);
            if (all) hits.add(p);
        }
        hits.sort(order(in.optString("sort")));
        int count = Math.max(1, Math.min(100, in.optInt("count", 10))), from = Math.max(0, in.optInt("page")) * count;
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(hits.size(), from + count); i++) out.put(toReply(hits.get(i)));
        return SiteServer.Reply.json(new JSONObject().put("status", 1).put("total", hits.size()).put("post", out));
    }

    private Comparator<JSONObject> order(String sort) {
        Comparator<JSONObject> newest = Comparator.comparing((JSONObject p) -> p.optString("date")).reversed();
        switch (sort.toLowerCase(Locale.ROOT)) {
            case "visit":
                return Comparator.comparingInt((JSONObject p) -> -p.optInt("visits")).thenComparing(newest);
            default: return newest;
        }
    }

    private SiteServer.Reply visit(SiteServer.Req r) throws JSONException {
        JSONObject in = r.in(), p = in == null ? null : find(in.optInt("post_id"));
        if (p != null) p.put("visits", p.optInt("visits") + 1);
        return SiteServer.Reply.json(new JSONObject().put("result", new JSONObject()
                .put("status", p == null ? 0 : 1).put("visit", p == null ? 0 : p.getInt("visits"))));
    }

    /** like 1 adds one like, 0 takes one away. */
    private SiteServer.Reply like(SiteServer.Req r) throws JSONException {
        JSONObject in = r.in(), p = in == null ? null : find(in.optInt("post_id"));
        if (p != null) p.put("likes", Math.max(0, p.optInt("likes") + (in.optInt("like") == 1 ? 1 : -1)));
        return SiteServer.Reply.json(new JSONObject().put("result", new JSONObject()
                .put("status", p == null ? 0 : 1).put("likes", p == null ? 0 : p.getInt("likes"))));
    }

    /** ?gcomments&in={"Count":n,"LastCount":skip,"Post_id":id}: newest first. */
    private SiteServer.Reply getComments(SiteServer.Req r) throws JSONException {
        JSONObject in = r.in();
        JSONArray a = new JSONArray();
        if (in != null) {
            List<JSONObject> l = commentsOf(in.optInt("Post_id"));
            int count = in.optInt("Count", 10), skip = Math.max(0, in.optInt("LastCount"));
            for (int i = l.size() - 1 - skip; i >= 0 && a.length() < count; i--) {
                JSONObject c = l.get(i);
                a.put(new JSONObject().put("Comment_id", String.valueOf(c.getInt("id"))).put("Comment_author", c.getString("author"))
                        .put("Comment_date", c.getString("date")).put("Comment_content", c.getString("content"))
                        .put("Comment_parent", String.valueOf(c.optInt("parent"))));
            }
        }
        return SiteServer.Reply.json(new JSONObject().put("comments", a));
    }

    /** ?scomments&in={comment}: kept when the post takes comments, text, name and e-mail (or a user) are given and the parent is on the same post. */
    private SiteServer.Reply submitComment(SiteServer.Req r) throws JSONException {
        JSONObject in = r.in();
        JSONObject p = in == null ? null : find(in.optInt("comment_post_id"));
        boolean ok = p != null && "open".equals(p.optString("comment_status", "open"))
                && !in.optString("comment_content").trim().isEmpty()
                && (in.optInt("user_id") > 0 || (!in.optString("comment_author").trim().isEmpty() && in.optString("comment_author_email").contains("@")));
        int parent = in == null ? 0 : in.optInt("comment_parent");
        if (ok && parent != 0) {
            boolean found = false;
            for (JSONObject c : commentsOf(p.getInt("id"))) found |= c.getInt("id") == parent;
            ok = found;
        }
        if (ok) comments.add(new JSONObject().put("id", nextCommentId++).put("post_id", p.getInt("id"))
                .put("author", in.optString("comment_author")).put("email", in.optString("comment_author_email"))
                .put("url", in.optString("comment_author_url")).put("user_id", in.optInt("user_id"))
                .put("date", SiteServer.now()).put("content", in.getString("comment_content").trim()).put("parent", parent));
        return SiteServer.Reply.json(new JSONObject().put("result", ok ? "1" : "0"));
    }

    // ----- small helpers -----

    /** Ids from a JSON array, an int, or a "3,5" string. */
    static Set<Integer> idSet(Object o) {
        Set<Integer> s = new HashSet<>();
        if (o instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) o).length(); i++) s.addAll(idSet(((JSONArray) o).opt(i)));
        } else if (o instanceof Number) {
            s.add(((Number) o).intValue());
        } else if (o instanceof String) {
            for (String x : ((String) o).split("[,\\s]+")) if (x.matches("-?\\d+")) s.add(Integer.parseInt(x));
        }
        return s;
    }

    /** A category filter takes in its child categories, as WordPress does. */
    private Set<Integer> withChildren(Set<Integer> ids) {
        Set<Integer> all = new HashSet<>(ids);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JSONObject c : cats) if (all.contains(c.optInt("parent")) && all.add(c.optInt("term_id"))) grew = true;
        }
        return all;
    }

    private static boolean anyTag(JSONObject p, Set<String> tags) {
        JSONArray t = p.optJSONArray("tags");
        for (int i = 0; t != null && i < t.length(); i++) if (tags.contains(t.optString(i).toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    private static boolean disjoint(Set<Integer> a, Set<Integer> b) {
        for (Integer x : b) if (a.contains(x)) return false;
        return true;
    }

    private static List<JSONObject> concat(List<JSONObject> a, List<JSONObject> b) {
        List<JSONObject> l = new ArrayList<>(a);
        l.addAll(b);
        return l;
    }

    private static String join(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o == null) return "";
        if (o instanceof JSONArray) for (int i = 0; i < ((JSONArray) o).length(); i++) sb.append(i > 0 ? "," : "").append(((JSONArray) o).opt(i));
        else for (Object x : (Set<?>) o) sb.append(sb.length() > 0 ? "," : "").append(x);
        return sb.toString();
    }
}
