/*
 * Builds TLS settings for an OkHttp client. Given X.509 certificates form a trust store, and an
 * optional BKS store supplies a client key. An SSLContext ties the two together.
 * getSslSocketFactory returns the socket factory together with the trust manager it was built
 * from, and getHostnameVerifier supplies OkHttp's own certificate name check.
 */
package com.lorrirex.common.okhttp;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * HTTPS 证书配置
 */
public class OkHttpsUtils {

	public static class SSLParams {
		public SSLSocketFactory sSLSocketFactory;
		public X509TrustManager trustManager;
	}

	/**
	 * Trusts the given X.509 certificates (null entries skipped; a null array keeps the system's
	 * trust), with the client key from a BKS store when bks is not null.
	 */
	public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bks, String password) {
		try {
			KeyStore trustStore = null;
			if (certificates != null) {
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// Loading with null creates an empty in-memory store that will hold only the given
				// certificates.
				trustStore.load(null);
				int index = 0;
				for (InputStream certificate : certificates) {
					if (certificate == null) {
						continue;
					}
					Certificate cert = factory.generateCertificate(certificate);
					// Aliases come from a running index that counts only non-null streams, so each
					// certificate gets its own entry: "0", "1", and so on.
					trustStore.setCertificateEntry(Integer.toString(index++), cert);
					certificate.close();
				}
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// When no certificates were given, the store is null, and the factory falls back to
			// the platform's default trusted authorities.
			tmf.init(trustStore);
			KeyManager[] keyManagers = null;
			if (bks != null) {
				KeyStore keyStore = KeyStore.getInstance("BKS");
				// One password both opens the BKS store and unlocks its key; a null password is
				// passed through to both calls.
				char[] pass = password == null ? null : password.toCharArray();
				keyStore.load(bks, pass);
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keyStore, pass);
				keyManagers = kmf.getKeyManagers();
			}
			SSLParams params = new SSLParams();
			// The first trust manager is cast to X509TrustManager and kept in SSLParams, because
			// OkHttp takes the trust manager together with the socket factory.
			params.trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers, new TrustManager[] {params.trustManager}, null);
			params.sSLSocketFactory = context.getSocketFactory();
			return params;
		} catch (GeneralSecurityException | IOException e) {
			// Any certificate, key store or I/O failure becomes an unchecked exception, so callers
			// handle no checked exceptions.
			throw new IllegalStateException("Failed to set up the SSL socket factory.", e);
		}
	}

	/** 主机名校验(按证书中的名称) */
	public static HostnameVerifier getHostnameVerifier() {
		return OkHostnameVerifier.INSTANCE;
	}
}
