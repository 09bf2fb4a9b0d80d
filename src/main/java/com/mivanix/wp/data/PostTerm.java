/*
 * Holds one post_terms row as CategoryDatabase.getRelations reads it; only the post id has a
 * getter.
 */
package com.mivanix.wp.data;

/**
 * One row of the post-category relation: post postId is in category termTaxonomyId.
 */
public class PostTerm {
    int termTaxonomyId;
    int postId;

    public PostTerm(int termTaxonomyId, int postId) {
        this.termTaxonomyId = termTaxonomyId;
        this.postId = postId;
    }

    public int getPostId() {
        return postId;
    }
}
