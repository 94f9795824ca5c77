package info.zenromex.theotown.theotownmod.resources;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Holds the package information of the running app; versionCode and versionName come from the
 * manifest. Created by MainActivity before anything asks for it.
 */
public final class VersionManager {

	public static VersionManager instance;

	public PackageInfo info;

	public VersionManager(Context context) {
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Cannot happen for the own package; an empty info reads as version 0.
			Log.e("VersionManager", e.toString());
			info = new PackageInfo();
		}
	}

	public static VersionManager getInstance() {
		return instance;
	}
}
