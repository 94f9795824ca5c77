/*
 * Sends key and touch input from the OpenGL view straight to the game context's key and touch
 * mappers. The activity forwards its own key events here too, so all game input passes through
 * this view.
 */
package info.zenromex.theotown.theotownmod;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;

final class MyGLSurfaceView extends GLSurfaceView {
    private Stapel2DGameContext context;

    public MyGLSurfaceView(MainActivity activity, Stapel2DGameContext context) {
        super(activity);
        this.context = context;
    }

    /**
     * Returning false for the three volume keys leaves them unhandled, so the system's default
     * volume handling still applies.
     */
    private static boolean handleKey(KeyEvent event) {
        return event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP && event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN && event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_MUTE;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!handleKey(event))
            return false;

        context.key.map(event);
        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!handleKey(event))
            return false;

        context.key.map(event);
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed; the game handles all touches itself.
        context.touch.map(event);
        return true;
    }
}
