/*
 * Builds the TLS socket factory and trust manager that OkHttp needs, from optional CA certificate
 * streams and an optional BKS client keystore. createSslConfig loads trust managers from the
 * certificates and key managers from the keystore, then initialises a TLS context with them. When
 * certificates load, server chains are checked by the platform trust store first and by the custom
 * certificates only if that fails; when none load, the platform trust manager is used alone.
 * Loading errors are printed and become null, which selects the default path, while errors in
 * building the context are rethrown as AssertionError.
 */
package com.selnolix.account.net;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtil {

    public static class SslResult {
        /**
         * Both fields are filled at the end of createSslConfig; OkHttp must receive this trust
         * manager together with the factory built from it.
         */
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * create the SSL socket factory and its trust manager
     *
     * @param caStreams          All certificates which need to be trusted
     * @param clientCertStream,  client certificate store, BKS format
     * @param clientCertPassword the client certificate password
     */
    public static SslResult createSslConfig(InputStream[] caStreams, InputStream clientCertStream, String clientCertPassword) {
        SslResult sslConfig = new SslResult();
        try {
            // create trustManager
            TrustManager[] trustManagers = loadTrustManagers(caStreams);

            // create keyManager
            KeyManager[] keyManagers = loadKeyManagers(clientCertStream, clientCertPassword);

            SSLContext sc = SSLContext.getInstance("TLS");

            X509TrustManager trustManager = null;
            if (trustManagers != null) {
                trustManager = new FallbackTrustManager(findX509TrustManager(trustManagers));
            } else {
                // no custom certificates: use the system default trust managers
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                trustManager = findX509TrustManager(factory.getTrustManagers());
            }

            // When no keystore was given, the key managers are null, which lets the installed
            // providers supply the default key management.
            sc.init(keyManagers, new TrustManager[]{trustManager}, null);
            sslConfig.socketFactory = sc.getSocketFactory();
            sslConfig.trustManager = trustManager;
        } catch (NoSuchAlgorithmException e) {
            // These failures mean the platform lacks TLS or a default trust algorithm, and they
            // are rethrown as errors rather than recovered from.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }

        return sslConfig;
    }


    private static TrustManager[] loadTrustManagers(InputStream... certStreams) {
        // Null or empty input returns null, which createSslConfig takes as a request for system
        // trust only.
        if (certStreams == null || certStreams.length <= 0) {
            return null;
        }
        try {
            /**
             * 1. 通过CA证书的输入流创建Certificate
             */
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            /**
             * 2. 创建包含我们证书的KeyStore，用来建立我们的TrustManager
             */
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty in-memory keystore; setCertificateEntry throws if
            // the store was never loaded.
            keyStore.load(null);

            int index = 0;
            for (InputStream certStream : certStreams) {
                /**
                 * 3 使用公钥证书流创建公钥.cer证书,创建可信任的证书节点
                 */
                keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certStream));

                // Each stream is closed once it has been read, so callers hand over ownership; a
                // close failure is ignored because the certificate is already parsed.
                if (certStream != null) {
                    try {
                        certStream.close();
                    } catch (IOException e) {
                    }
                }
            }

            /**
             * 4. 用keyStore初始化TrustManagerFactory
             */
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            trustManagerFactory.init(keyStore);

            return trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure, including a malformed certificate, drops all custom certificates rather
        // than keeping the ones already read.
        return null;
    }

    private static KeyManager[] loadKeyManagers(InputStream clientCertStream, String clientCertPassword) {
        try {
            // Both a stream and a password are needed; without either, no client certificate is
            // configured.
            if (clientCertStream == null || clientCertPassword == null) {
                return null;
            }

            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(clientCertStream, clientCertPassword.toCharArray());
            String algorithm = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
            // The same password opens the store and recovers the private key, so the key's
            // password must equal the store's.
            kmf.init(keyStore, clientCertPassword.toCharArray());

            return kmf.getKeyManagers();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Returns the first X509 manager found, or null when the array has none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }


    /**
     * Combines the platform trust store with a custom one, so servers signed either by a public CA
     * or by the bundled certificate are accepted.
     */
    private static class FallbackTrustManager implements X509TrustManager {
        private X509TrustManager systemTrustManager;
        private X509TrustManager fallbackTrustManager;

        public FallbackTrustManager(X509TrustManager fallbackTrustManager) throws KeyStoreException, NoSuchAlgorithmException {
            /**
             * Retrieves the default trust managers
             */
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null keystore makes the factory use the platform's installed CA certificates.
            factory.init((KeyStore) null);
            this.systemTrustManager = findX509TrustManager(factory.getTrustManagers());

            this.fallbackTrustManager = fallbackTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                // Use first system trust managers
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                // Use backup trust managers
                fallbackTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

}
