/*
 * Wraps the platform's default X509 trust manager and forwards client and server certificate
 * checks to it. The constructor asks a TrustManagerFactory for the default algorithm, initialises
 * it with the default trust store and keeps the first X509 manager found. If that lookup fails,
 * the delegate stays null: both check methods then reject every chain with a CertificateException,
 * and getAcceptedIssuers returns null.
 */
package com.zaltatro.common.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DefaultTrustManager implements X509TrustManager {
    private X509TrustManager delegate;

    public DefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            delegate = findX509Manager(factory.getTrustManagers());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (delegate == null) {
            throw new CertificateException("no TrustManager");
        }
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (delegate == null) {
            throw new CertificateException("no TrustManager");
        }
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns null, not an empty array, when no delegate was found.
        return delegate != null ? delegate.getAcceptedIssuers() : null;
    }

    /**
     * Picks the first X509TrustManager in array order; a null array or no match yields null.
     */
    private X509TrustManager findX509Manager(TrustManager[] managers) {
        for (int i = 0; managers != null && i < managers.length; i++) {
            if (managers[i] instanceof X509TrustManager) {
                return (X509TrustManager) managers[i];
            }
        }
        return null;
    }
}
