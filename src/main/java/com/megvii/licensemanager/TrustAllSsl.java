/*
 * Sets process-wide defaults for HttpsURLConnection. It installs an SSL socket factory built on
 * TrustAllManager, which hands every certificate check to the platform's default X509TrustManager.
 * It also installs a hostname verifier that forwards to the verifier that was default before the
 * call. disableHostnameVerification is the only public entry. It captures the current verifier
 * first, then installs the socket factory, and sets the verifier last.
 */
package com.megvii.licensemanager;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllSsl {

	private static void installTrustAllManager() throws Exception {
		TrustAllManager trustAllManager = new TrustAllManager();
		TrustManager[] trustAllCerts = { trustAllManager };

		// Null key managers and a null SecureRandom leave those to the installed providers'
		// defaults; only the trust manager is supplied.
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, trustAllCerts, null);

		SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
		// This affects every HttpsURLConnection created afterwards in the process, not only those
		// in this package.
		HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
	}

	public static void disableHostnameVerification() throws Exception {
		// 沿用系统默认的主机名校验。
		final HostnameVerifier systemVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// The default is captured before anything is replaced, so the wrapper delegates to the
		// earlier verifier rather than to itself.
		HostnameVerifier defaultHostVer = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return systemVerifier.verify(hostname, session);
			}
		};

		// If building the trust manager or the SSL context throws, the exception propagates before
		// either default is replaced.
		installTrustAllManager();
		HttpsURLConnection.setDefaultHostnameVerifier(defaultHostVer);
	}

	// 证书校验交给系统默认的X509TrustManager。
	static class TrustAllManager implements TrustManager, X509TrustManager {

		private final X509TrustManager systemManager;

		TrustAllManager() throws Exception {
			// A null KeyStore loads the platform's default trusted certificates. The first
			// X509TrustManager found is used, and if none is found, construction fails with
			// IllegalStateException.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					found = (X509TrustManager) manager;
					break;
				}
			}
			if (found == null) {
				throw new IllegalStateException("No default X509TrustManager");
			}
			systemManager = found;
		}

		public boolean isTrustedChain(X509Certificate[] cert) {
			return true;
		}

		public boolean isTrustedCertificates(X509Certificate[] chain) {
			return true;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] x509Certificates,
				String s) throws CertificateException {
			// The chain and auth type pass straight through, so a chain the platform rejects
			// throws CertificateException here as well.
			systemManager.checkClientTrusted(x509Certificates, s);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] x509Certificates,
				String s) throws CertificateException {
			systemManager.checkServerTrusted(x509Certificates, s);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return systemManager.getAcceptedIssuers();
		}
	}
}
