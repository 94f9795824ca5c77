package info.zenromex.theotown.theotownmod.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;

/**
 * Helpers for calls into the Android system.
 */
public final class AndroidUtil {

	private AndroidUtil() {
	}

	/**
	 * Opens the url in the app that handles it, usually the browser. When no app does, nothing
	 * happens.
	 */
	public static void openUrl(Stapel2DGameContext gc, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			intent.setData(Uri.parse(url));
			gc.context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}
}
