/*
 * Each call moves the camera around tile 32,32 with radius 20 at 0.05 radians per second, so one
 * lap takes about 126 s.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import android.os.SystemClock;

public final class Start00Update implements Runnable {
    final Tutorial tutorial;

    public Start00Update(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        float time = SystemClock.uptimeMillis() / 1000f;
        tutorial.city.focus(32 + (float) Math.cos(time * 0.05f) * 20, 32 + (float) Math.sin(time * 0.05f) * 20, 1f);
    }
}
