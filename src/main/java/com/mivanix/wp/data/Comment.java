/*
 * Carries one comment row between CategoryDatabase's comments table, which saves it through these
 * getters and rebuilds it through the constructor, and the list that shows it; parentId links a
 * reply to the comment it answers, and replyText is the only field set after construction.
 */
package com.mivanix.wp.data;

/**
 * A post comment; parentId is the comment it answers, 0 for none. replyText is filled by the
 * list that shows it.
 */
public class Comment {
    int id;
    int postId;
    String author;
    String date;
    String content;
    int parentId;
    public String replyText;

    public Comment(int id, int postId, String author, String date, String content, int parentId) {
        this.id = id;
        this.postId = postId;
        this.author = author;
        this.date = date;
        this.content = content;
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public int getPostId() {
        return postId;
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public int getParentId() {
        return parentId;
    }
}
