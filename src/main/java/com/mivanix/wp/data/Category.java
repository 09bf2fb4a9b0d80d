/*
 * Holds one category row as CategoryDatabase stores and reads it; the fields are package-visible
 * so the database copies them to and from table columns directly, and getTitle returns the same
 * name as getName.
 */
package com.mivanix.wp.data;

/**
 * A post category (a WordPress term). parent is 0 for a top-level category.
 */
public class Category {
    int termId;
    String name;
    int parent;
    int count;
    String description;

    public Category(int termId, String name, int parent, int count, String description) {
        this.termId = termId;
        this.name = name;
        this.parent = parent;
        this.count = count;
        this.description = description;
    }

    public int getId() {
        return termId;
    }

    public int getParentId() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }
}
