/*
 * Installs a java.net CookieManager as the process-wide default once. Later calls leave an
 * existing handler, and the cookies it holds, in place.
 */
package com.mivanix.wp.api.network;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * Prepares the shared HTTP state before a request: a cookie store, so the site's session cookies
 * set by one request go with the next ones.
 */
public class RequestInitializer {

    public static void initialize() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }
}
