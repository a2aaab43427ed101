package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.solsatra.android.ANMP.GloftNAHM.installer.IReferrerReceiver;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;

final class TrackingRequest implements Runnable {
	final String url;
	final int mode;

	TrackingRequest(final String url, final int mode) {
		this.url = url;
		this.mode = mode;
	}

	public final void run() {
		Tracking.requestLock.lock();

		try {
			Thread.sleep(250L);

			String urlString = Tracking.buildURL(Tracking.baseUrl);
			urlString = urlString + this.url;

			int flags = SUtils.getContext().getApplicationInfo().flags;

			// Updated system apps are checked first because they also carry FLAG_SYSTEM; flags
			// with both bits set give appType=2.
			if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				urlString = urlString + "&appType=2";
			} else if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				urlString = urlString + "&appType=1";
			} else {
				urlString = urlString + "&appType=3";
			}

			if(!TextUtils.isEmpty(SUtils.getInjectedIGP())) {
				urlString = urlString + "&injected_igp=" + SUtils.getInjectedIGP();
			}

			if(!TextUtils.isEmpty(SUtils.getInjectedSerialKey())) {
				urlString = urlString + "&d=" + SUtils.getInjectedSerialKey();
			}

			switch(this.mode) {
				case 1:
				case 3:
					urlString = urlString + "&check=1";
					break;

				case 2:
					// Mode 2 continues only when testFlags(17) holds; the flags are cleared either
					// way.
					if(!Tracking.testFlags(17)) {
						Tracking.clearFlags();
						Tracking.requestLock.unlock();
						return;
					}
					Tracking.clearFlags();
					urlString = urlString + "&check=2";
					break;
			}

			// A stored version that differs from Tracking.gameVersion, including the "0.0.0"
			// default, clears both sent markers so that the once-per-version sends happen again.
			if(SUtils.getPreferenceString("trc_LI_ver", "0.0.0", Tracking.prefsFile).compareTo(Tracking.gameVersion) != 0) {
				SUtils.removePreference("trc_SentIR", Tracking.prefsFile);
				SUtils.removePreference("trc_SentLI", Tracking.prefsFile);
			}

			// Modes 1 and 3 stop once the referrer has been sent for this version. A non-empty
			// referrer adds the InstallReferrer action and is appended as raw query parameters.
			if(this.mode != 2) {
				if(SUtils.getPreferenceBoolean("trc_SentIR", false, Tracking.prefsFile)) {
					Tracking.requestLock.unlock();
					return;
				}

				String referrer = IReferrerReceiver.getReferrer(SUtils.getContext());
				if (referrer != null && referrer.compareTo("") != 0) {
					if(!SUtils.getPreferenceBoolean("trc_SentIR", false, Tracking.prefsFile)) {
						urlString = urlString + "&action=InstallReferrer";
					}

					urlString = urlString + "&" + referrer;
				}

				// Without a referrer, mode 3 sends nothing, and mode 1 stops if trc_SentLI is
				// already set.
				if((this.mode == 3)
						&& (referrer == null || referrer.compareTo("") == 0)) {
					Tracking.requestLock.unlock();
				    return;
				}

				if((this.mode == 1) && (referrer == null || referrer.compareTo("") == 0) && (SUtils.getPreferenceBoolean("trc_SentLI", false, Tracking.prefsFile))) {
					Tracking.requestLock.unlock();
					return;
				}
			}

			// Rebuilding through URI percent-encodes characters that are illegal in a URL, so a
			// space in the query becomes %20. If parsing fails, the string is used as built.
			urlString = urlString + "&enc=1";
			try {
			    URL u = new URL(urlString);
			    URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
			    urlString = uri.toURL().toString();
			} catch(Exception e) { }

			HttpURLConnection urlconnection = new HTTP().open(urlString);
			urlconnection.setConnectTimeout(Tracking.connectTimeout);
			urlconnection.setRequestMethod("GET");
			urlconnection.setRequestProperty("Connection", "close");
			// Reading the response code sends the request; the body is never read.
			urlconnection.getResponseCode();
			urlconnection.disconnect();

			// Markers are stored only after the response arrives, so a failed request throws past
			// them and is retried next time. A referrer send marks both markers; a plain send
			// marks only trc_SentLI.
			if(((this.mode == 1) || (this.mode == 3)) && (urlString.contains("action=InstallReferrer"))) {
				SUtils.setPreference("trc_SentIR", true, Tracking.prefsFile);
				SUtils.setPreference("trc_SentLI", true, Tracking.prefsFile);
				SUtils.setPreference("trc_LI_ver", Tracking.gameVersion, Tracking.prefsFile);
			}

			if(((this.mode == 1) || (this.mode == 3)) && (!urlString.contains("action=InstallReferrer"))) {
				SUtils.setPreference("trc_SentLI", true, Tracking.prefsFile);
				SUtils.setPreference("trc_LI_ver", Tracking.gameVersion, Tracking.prefsFile);
			}
		} catch(UnknownHostException e) {
		} catch(Exception e) {
		}

		Tracking.requestLock.unlock();
	}
}
