/*
 * Replaces the SDK-sandbox check with one that always returns false, so every intent it is asked
 * about is treated as an ordinary screen; isInAndroidSdk is false because the named class is
 * hidden from the public SDK.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's package manager cannot answer Android 15's SDK-sandbox check that ActivityThread
 * makes when LocalActivityManager (ProductContainer) starts an embedded screen; no screen of this
 * app is a sandbox screen.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class HostSandboxShadow {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
