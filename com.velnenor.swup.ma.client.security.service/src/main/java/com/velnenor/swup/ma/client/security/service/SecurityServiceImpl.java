/*
 * Builds X509 trust managers that first run the platform's default check on a server chain and
 * then, once enablePinning has been called, also require the leaf certificate's public key to
 * match a pinned key. Pinned keys are read from key files bundled with this plug-in, which are
 * resolved to local file paths through the OSGi bundle and the Eclipse FileLocator, or from file
 * paths the caller supplies in their place. The same path resolution serves the update application
 * key files returned by getUaPublicKeyPaths. The pinning flag belongs to the instance and is read
 * on each check, while the flag that limits the success log message is shared by all instances.
 */
package com.velnenor.swup.ma.client.security.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.security.Signature;
import com.velnenor.cs.ma.client.api.SecurityService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class SecurityServiceImpl implements SecurityService {

	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	/**
	 * Static, so the pinning success message is logged at most once per class load, across all
	 * instances and trust managers.
	 */
	private static boolean aHasLoggedPinning = false;

	/**
	 * Starts false; enablePinning sets it and no code here clears it.
	 */
	private boolean aPinningEnabled;

	@Override
	public X509TrustManager getX509TrustManager(final List<String> pOverridePublicKeys) {
		return new X509TrustManager() {
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}

			// Client chains are accepted without any check.
			public void checkClientTrusted(final X509Certificate[] pX509CertificateArray, final String pAuthType) {
			}

			// Returns true when the key equals the key read from any override file or, with no
			// overrides, from any bundled ESS CDN key file; IOException from reading or locating
			// the files propagates to the caller.
			private static boolean isTrusted(final PublicKey pPublicKeyToVerify, final List<String> pOverridePublicKeys)
					throws IOException {
				// A non-empty override list holds the paths of the key files to pin against instead of
				// the bundled ones.
				if (pOverridePublicKeys != null && !pOverridePublicKeys.isEmpty()) {
					aLogger.warn("Pinning against override keys. This is OK for DUTC only.");
					for (String vOverridePublicKey : pOverridePublicKeys) {
						if (Signature.getPublicKey(Path.of(vOverridePublicKey)).equals(pPublicKeyToVerify)) {
							return true;
						}
					}
					return false;
				}

				if (pPublicKeyToVerify == null) {
					aLogger.error("No public key to pin against");
					return false;
				}

				// The key files are located and read again on every call; nothing is cached.
				for (Path vPublicKeyPath : getEssCdnPublicKeyPaths()) {
					PublicKey vPublicKey = Signature.getPublicKey(vPublicKeyPath);
					boolean vIsTrusted = pPublicKeyToVerify.equals(vPublicKey);
					if (vIsTrusted) {
						if (!aHasLoggedPinning) {
							aLogger.info("Pinning enabled! isTrusted returning true.");
							aHasLoggedPinning = true;
						}
						return true;
					}
				}

				return false;
			}

			// Runs the structural checks first, then every default trust manager, then pinning, so
			// the pin is checked only on chains the platform already accepts.
			public void checkServerTrusted(final X509Certificate[] pX509CertificateArray, final String pAuthType)
					throws CertificateException {
				if (pX509CertificateArray == null) {
					throw new CertificateException("X509Certificate array is null");
				}

				// A chain with only one certificate fails here even if its key is pinned.
				if (pX509CertificateArray.length < 2) {
					throw new CertificateException("X509Certificate array is too short, the lenght was: "
							+ pX509CertificateArray.length + " and we require at least 2 entries");
				}

				// The comparison ignores case, so "ecdhe_rsa" passes while "ECDHE_ECDSA" throws.
				if (pAuthType == null
						|| !("RSA".equalsIgnoreCase(pAuthType) || "UNKNOWN".equalsIgnoreCase(pAuthType) || "ECDHE_RSA"
								.equalsIgnoreCase(pAuthType))) {
					throw new CertificateException("AuthType is not RSA or ECDHE_RSA");
				}

				try {
					TrustManagerFactory vTmf = TrustManagerFactory.getInstance("X509");
					// A null KeyStore makes the factory use the JRE's default trust store.
					vTmf.init((KeyStore) null);

					for (TrustManager vTrustManager : vTmf.getTrustManagers()) {
						((X509TrustManager) vTrustManager).checkServerTrusted(pX509CertificateArray, pAuthType);
					}
				}
				catch (NoSuchAlgorithmException | KeyStoreException vException) {
					throw new CertificateException(vException);
				}

				// Pinning
				PublicKey vPubKey = pX509CertificateArray[0].getPublicKey();
				try {
					if (aPinningEnabled && !isTrusted(vPubKey, pOverridePublicKeys)) {
						throw new CertificateException("X509Certificate public key not trusted: " + vPubKey);
					}
				}
				catch (IOException pEx) {
					// Wrapping the IOException makes a missing or unreadable key file fail the
					// check as a CertificateException.
					throw new CertificateException("IOException during pinning", pEx);
				}
			}
		};
	}

	private static Set<Path> getEssCdnPublicKeyPaths() throws IOException {
		return getPublicKeyPaths(SecurityService.EssCdnPublicKeys.values());
	}

	@Override
	public Set<Path> getUaPublicKeyPaths() throws IOException {
		return getPublicKeyPaths(SecurityService.UpdateApplicationPublicKeys.values());
	}

	/**
	 * Each constant's value is a path relative to the bundle root; entries the bundle lacks are
	 * logged and skipped. With two constants of which one is missing, the set holds one path; with
	 * none found, FileNotFoundException is thrown.
	 */
	private static Set<Path> getPublicKeyPaths(final PublicKeys[] pPublicKeys) throws IOException {
		Set<Path> vPublicKeyPaths = new HashSet<Path>();

		for (PublicKeys vPublicKey : pPublicKeys) {
			String vRelativePublicKeyPath = vPublicKey.getValue();

			try {
				Bundle vBundle = FrameworkUtil.getBundle(SecurityServiceImpl.class);
				URL vBundlePathURL = FileLocator.find(vBundle, new org.eclipse.core.runtime.Path(vRelativePublicKeyPath), null);
				URL vLocalPathURL = vBundlePathURL == null ? null : FileLocator.toFileURL(vBundlePathURL);

				if (vLocalPathURL != null) {
					// The multi-argument URI constructor quotes illegal characters such as spaces
					URI vLocalPathURI = new URI(vLocalPathURL.getProtocol(), vLocalPathURL.getUserInfo(),
							vLocalPathURL.getHost(), vLocalPathURL.getPort(), vLocalPathURL.getPath(),
							vLocalPathURL.getQuery(), vLocalPathURL.getRef());
					// Normalizing removes "." and ".." segments, so two spellings of the same file
					// collapse into one set entry.
					vPublicKeyPaths.add(new File(vLocalPathURI).toPath().normalize());
				}
				else {
					aLogger.debug("Public key path not found: " + vRelativePublicKeyPath);
				}
			}
			catch (URISyntaxException vURISyntaxException) {
				// A single unresolvable path aborts the whole lookup instead of being skipped.
				throw new IOException("Could not resolve the public key file: " + vRelativePublicKeyPath,
						vURISyntaxException);
			}
		}

		if (vPublicKeyPaths.isEmpty()) {
			throw new FileNotFoundException("Could not find any public keys");
		}

		return vPublicKeyPaths;
	}

	@Override
	public void enablePinning() {
		// Managers already handed out see the flag at their next check.
		aPinningEnabled = true;
		aLogger.info("Pinning enabled");
	}

}
