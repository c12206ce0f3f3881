package com.sollezo.host;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/** Refuses (and reports) every URL connection that is not to a loopback host: the app's SDKs must
 *  not reach the internet from a test or the host. Works for HttpURLConnection/OkHttp (both ask
 *  the default ProxySelector); raw sockets (Smack) are not covered. */
public final class OutboundGuard extends ProxySelector {
    private static final ProxySelector INSTANCE = new OutboundGuard();
    public static void install() { ProxySelector.setDefault(INSTANCE); }

    @Override public List<Proxy> select(URI uri) {
        String host = uri.getHost();
        boolean local = host != null && (host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]") || host.equals("::1"));
        if (!local) {
            StackTraceElement[] st = new Throwable().getStackTrace();
            StringBuilder who = new StringBuilder();
            for (StackTraceElement e : st) {
                String c = e.getClassName();
                if (c.startsWith("com.google") || c.startsWith("com.sollezo")) { who.append(c).append('.').append(e.getMethodName()); break; }
            }
            System.out.println("[outbound-guard] refused " + uri + " from " + who + " on " + Thread.currentThread().getName());
            throw new IllegalStateException("outbound connection refused by OutboundGuard: " + uri);
        }
        return List.of(Proxy.NO_PROXY);
    }

    @Override public void connectFailed(URI uri, SocketAddress sa, IOException ioe) { }
}
