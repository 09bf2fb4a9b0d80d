package com.android.internal.util;

/**
 * Stand-in for the platform's hidden {@code com.android.internal.util.Predicate}, which ACRA 4.9.2 was
 * built against (it filters the lines of a stream with it) and which newer Android releases, and so
 * Robolectric's android-all, no longer hold.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
