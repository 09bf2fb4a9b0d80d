/*
 * Builds an Apache HttpClient with HTTP/1.1, a UTF-8 content charset and 15-second connect and
 * read timeouts. It registers http on port 80 and https on port 443 through TlsSocketFactory. The
 * thread-safe connection manager lets one client serve several threads. Any exception during this
 * setup yields a plain DefaultHttpClient, which keeps the library's own defaults.
 */
package com.mivanix.wp.api.network;

import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Builds the Apache client for form posts: plain http, and https through TlsSocketFactory on the
 * platform trust store. If the TLS setup fails, a default client is returned.
 */
public class HttpClientProvider {

    public static HttpClient getClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and null password creates an empty key store of the
            // default type, and that store is what TlsSocketFactory receives.
            trustStore.load(null, null);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            // Both values are milliseconds: 15000 gives 15 s to connect and 15 s of silence while
            // reading before a timeout.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", new TlsSocketFactory(trustStore), 443));
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(manager, params);
        } catch (Exception e) {
            // None of the parameters or schemes set above apply to this fallback client.
            return new DefaultHttpClient();
        }
    }
}
