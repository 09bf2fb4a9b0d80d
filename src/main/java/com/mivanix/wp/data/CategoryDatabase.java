/*
 * Keeps synced site content in one SQLite file with five tables and turns rows back into Category,
 * Post, PostTerm, Article and Comment objects. open() must run before any other instance method,
 * since every query and save uses the db field it sets; close() comes from SQLiteOpenHelper.
 * Categories and app posts are replaced wholesale on each save, while posts and comments are
 * upserted by id. Posts are read back only from their stored JSON, so Post.toJson and
 * Post.fromJson must keep writing and reading the same keys.
 */
package com.mivanix.wp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store of categories, posts, their categories, app posts (menu items) and
 * comments. Where clauses given by callers are raw SQL fragments; "" selects every row.
 */
public class CategoryDatabase extends SQLiteOpenHelper {
    static final String DB_NAME = "wp_content.db";
    static final String CATEGORIES = "categories";
    static final String POSTS = "posts";
    static final String POST_TERMS = "post_terms";
    static final String APP_POSTS = "app_posts";
    static final String COMMENTS = "comments";
    /**
     * Null until open() runs; every instance query and save goes through it.
     */
    SQLiteDatabase db;

    public CategoryDatabase(Context context) {
        // Version 1: onCreate runs only when the file does not exist yet, so changed CREATE
        // statements reach only new installs while onUpgrade stays empty.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CATEGORIES + " (term_id INTEGER PRIMARY KEY, name TEXT, parent INTEGER, count INTEGER, description TEXT)");
        db.execSQL("CREATE TABLE " + POSTS + " (post_id INTEGER PRIMARY KEY, author TEXT, date TEXT, content TEXT, title TEXT, comment_count INTEGER, comment_status TEXT, pic TEXT, json TEXT)");
        // The composite key lets a post sit in several categories but rejects the same pair twice.
        db.execSQL("CREATE TABLE " + POST_TERMS + " (term_taxonomy_id INTEGER, post_id INTEGER, PRIMARY KEY (term_taxonomy_id, post_id))");
        // app_posts has no primary key, so rows with the same post_id can coexist; saveAppPosts
        // clears the table before each batch, so rows do not accumulate across syncs.
        db.execSQL("CREATE TABLE " + APP_POSTS + " (post_id INTEGER, author TEXT, date TEXT, content TEXT, title TEXT, comment_count INTEGER, comment_status TEXT, pic TEXT, order_post INTEGER, menu INTEGER, type INTEGER, meta TEXT, icon TEXT, required_login INTEGER)");
        db.execSQL("CREATE TABLE " + COMMENTS + " (comment_id INTEGER PRIMARY KEY, post_id INTEGER, author TEXT, date TEXT, content TEXT, parent INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Maps null, empty or blank text such as "  " to null, which SQLiteDatabase.query takes as no
     * WHERE clause, so every row comes back; any other text is used as raw SQL.
     */
    static String where(String where) {
        return where == null || where.trim().equals("") ? null : where;
    }

    /** Replaces the stored categories with the synced list. */
    public void saveCategories(List<Category> categories) {
        // The delete and the inserts share one transaction, so a failure partway through the list
        // rolls back to the previous categories instead of leaving a partial set.
        db.beginTransaction();
        try {
            db.delete(CATEGORIES, null, null);
            for (Category c : categories) {
                ContentValues v = new ContentValues();
                v.put("term_id", c.termId);
                v.put("name", c.name);
                v.put("parent", c.parent);
                v.put("count", c.count);
                v.put("description", c.description);
                db.insert(CATEGORIES, null, v);
            }
            // Without this mark endTransaction rolls back, so an exception from any insert
            // discards the whole batch, including the delete.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Category> getCategories(String where) {
        List<Category> result = new ArrayList<>();
        // No ORDER BY, so rows come in SQLite's own order.
        Cursor c = db.query(CATEGORIES, new String[]{"term_id", "name", "parent", "count", "description"}, where(where), null, null, null, null);
        while (c.moveToNext()) {
            result.add(new Category(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getString(4)));
        }
        c.close();
        return result;
    }

    public boolean hasChildren(int id) {
        // LIMIT 1 stops at the first child; moveToFirst is true exactly when such a row exists.
        Cursor c = db.rawQuery("SELECT 1 FROM " + CATEGORIES + " WHERE parent = ? LIMIT 1", new String[]{String.valueOf(id)});
        boolean result = c.moveToFirst();
        c.close();
        return result;
    }

    public List<Category> getChildren(int id) {
        List<Category> result = new ArrayList<>();
        Cursor c = db.query(CATEGORIES, new String[]{"term_id", "name", "parent", "count", "description"}, "parent = ?", new String[]{String.valueOf(id)}, null, null, null);
        while (c.moveToNext()) {
            result.add(new Category(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getString(4)));
        }
        c.close();
        return result;
    }

    /** Every category below catId, at any depth. */
    public static List<Category> getSubCategories(int catId, Context context) {
        // Opens its own helper instance and closes it before returning, so callers need no open
        // database.
        CategoryDatabase database = new CategoryDatabase(context);
        database.open();
        List<Category> result = database.getChildren(catId);
        // Breadth-first walk: size() is re-read each pass and the list grows while it is scanned,
        // so every added child is visited too. For category 1 with children 2 and 3, and 4 under
        // 2, the list goes [2,3] then [2,3,4].
        for (int i = 0; i < result.size(); i++) {
            result.addAll(database.getChildren(result.get(i).getId()));
        }
        database.close();
        return result;
    }

    /** Stores or updates each post and its category relations. */
    public void savePosts(List<Post> posts) {
        // One transaction for all posts, so either every post and its relations are written or
        // none are.
        db.beginTransaction();
        try {
            for (Post p : posts) {
                ContentValues v = new ContentValues();
                v.put("post_id", p.id);
                v.put("author", p.author);
                v.put("date", p.date);
                v.put("content", p.content);
                v.put("title", p.title);
                v.put("comment_count", p.commentCount);
                v.put("comment_status", p.commentStatus);
                v.put("pic", p.picUrl);
                // The json column holds the whole post, including cat, link, custom fields and
                // post option; getPosts rebuilds posts from this column alone.
                v.put("json", Post.toJson(p).toString());
                // CONFLICT_REPLACE on post_id overwrites an already stored post instead of
                // failing.
                db.insertWithOnConflict(POSTS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
                // Old relations are dropped first, so a post taken out of a category no longer
                // lists it after a re-sync.
                db.delete(POST_TERMS, "post_id = ?", new String[]{String.valueOf(p.id)});
                for (Integer catId : p.catIds) {
                    ContentValues t = new ContentValues();
                    t.put("term_taxonomy_id", catId);
                    t.put("post_id", p.id);
                    db.insertWithOnConflict(POST_TERMS, null, t, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertPosts(List<Post> posts) {
        savePosts(posts);
    }

    public void savePost(Post post) {
        List<Post> posts = new ArrayList<>();
        posts.add(post);
        savePosts(posts);
    }

    public List<Post> getPosts(String where) {
        List<Post> result = new ArrayList<>();
        // Newest first by post_id. Post.fromJson returns null for stored JSON without an id, and
        // that null is added to the list as is.
        Cursor c = db.query(POSTS, new String[]{"json"}, where(where), null, null, null, "post_id DESC");
        while (c.moveToNext()) {
            result.add(Post.fromJson(c.getString(0)));
        }
        c.close();
        return result;
    }

    public List<PostTerm> getRelations(String where) {
        List<PostTerm> result = new ArrayList<>();
        // Ordered newest post first, like getPosts.
        Cursor c = db.query(POST_TERMS, new String[]{"term_taxonomy_id", "post_id"}, where(where), null, null, null, "post_id DESC");
        while (c.moveToNext()) {
            result.add(new PostTerm(c.getInt(0), c.getInt(1)));
        }
        c.close();
        return result;
    }

    public List<PostTerm> getPostTerms(String where) {
        return getRelations(where);
    }

    /** The names of the categories post postId is in. */
    public List<String> getCategoryNames(int postId) {
        List<String> result = new ArrayList<>();
        // Inner join: relations whose category is not stored are left out, so the list can be
        // shorter than the post's catIds.
        Cursor c = db.rawQuery("SELECT c.name FROM " + CATEGORIES + " c JOIN " + POST_TERMS
                + " t ON t.term_taxonomy_id = c.term_id WHERE t.post_id = ?", new String[]{String.valueOf(postId)});
        while (c.moveToNext()) {
            result.add(c.getString(0));
        }
        c.close();
        return result;
    }

    /** Replaces the stored app posts with the synced list. */
    public void saveAppPosts(List<Article> articles) {
        db.beginTransaction();
        try {
            // Full replacement inside the transaction, matching saveCategories.
            db.delete(APP_POSTS, null, null);
            for (Article a : articles) {
                ContentValues v = new ContentValues();
                v.put("post_id", a.id);
                v.put("author", a.author);
                v.put("date", a.date);
                v.put("content", a.content);
                v.put("title", a.title);
                v.put("comment_count", a.commentCount);
                v.put("comment_status", a.commentStatus);
                v.put("pic", a.picUrl);
                v.put("order_post", a.order);
                v.put("menu", a.menu);
                v.put("type", a.type);
                v.put("meta", a.meta);
                v.put("icon", a.icon);
                v.put("required_login", a.loginRequired);
                db.insert(APP_POSTS, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** App posts in their order_post order. */
    public List<Article> getMenuItems(String where) {
        List<Article> result = new ArrayList<>();
        Cursor c = db.query(APP_POSTS, new String[]{"post_id", "author", "date", "content", "title", "comment_count",
                "comment_status", "pic", "order_post", "menu", "type", "meta", "icon", "required_login"}, where(where), null, null, null, "order_post");
        while (c.moveToNext()) {
            // The column indexes follow the projection order above, so both lists must change
            // together.
            result.add(new Article(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5),
                    c.getString(6), c.getString(7), c.getInt(8), c.getInt(9), c.getInt(10), c.getString(11), c.getString(12), c.getInt(13)));
        }
        c.close();
        return result;
    }

    public List<Article> getAppPosts(String where) {
        return getMenuItems(where);
    }

    public List<Comment> getComments(String where) {
        List<Comment> result = new ArrayList<>();
        Cursor c = db.query(COMMENTS, new String[]{"comment_id", "post_id", "author", "date", "content", "parent"}, where(where), null, null, null, null);
        while (c.moveToNext()) {
            result.add(new Comment(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5)));
        }
        c.close();
        return result;
    }

    /** Stores comments loaded for a post, so a reply can quote its parent by comment_id. */
    public void saveComments(List<Comment> comments) {
        // Each row is written on its own, not in one transaction; CONFLICT_REPLACE on comment_id
        // overwrites earlier copies of the same comment, and comments of other posts stay stored.
        for (Comment comment : comments) {
            ContentValues v = new ContentValues();
            v.put("comment_id", comment.getId());
            v.put("post_id", comment.getPostId());
            v.put("author", comment.getAuthor());
            v.put("date", comment.getDate());
            v.put("content", comment.getContent());
            v.put("parent", comment.getParentId());
            db.insertWithOnConflict(COMMENTS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
