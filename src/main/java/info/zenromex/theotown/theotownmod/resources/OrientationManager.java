/*
 * Applies the orientation chosen in Settings to the activity held here; activity must be assigned
 * before apply is called.
 */
package info.zenromex.theotown.theotownmod.resources;

import android.app.Activity;

public final class OrientationManager
{
    private static OrientationManager instance;

    public Activity activity;

    private OrientationManager()
    {}

    public static OrientationManager getInstance()
    {
        if(instance == null)
            instance = new OrientationManager();
        return instance;
    }

    public final void apply()
    {
        activity.setRequestedOrientation(Settings.screenOrientation.orientationId);
    }
}
