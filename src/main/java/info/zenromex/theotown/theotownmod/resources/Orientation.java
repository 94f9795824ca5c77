/*
 * Lists the screen orientation choices offered in settings, pairing each Activity orientation
 * constant with the string resource that labels it.
 */
package info.zenromex.theotown.theotownmod.resources;

import android.content.pm.ActivityInfo;
import android.os.Build;

import info.zenromex.theotown.theotownmod.R;

public enum Orientation
{
    /**
     * On API 18 and later the user variants are used, which honor the system rotation lock; older
     * versions fall back to the sensor variants.
     */
    LANDSCAPE(Build.VERSION.SDK_INT >= 18 ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, R.string.settings_orientationlandscape),
    PORTRAIT(Build.VERSION.SDK_INT >= 18 ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, R.string.settings_orientationportrait),
    AUTO(ActivityInfo.SCREEN_ORIENTATION_USER, R.string.settings_orientationauto);

    int orientationId;
    public int localizationId;

    Orientation(int orientationId, int localizationId)
    {
        this.orientationId = orientationId;
        this.localizationId = localizationId;
    }
}
