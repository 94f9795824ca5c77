package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.GameHandler;

public final class Tutorial$31 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$31(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        tutorial.date.speed = 0;
        GameHandler handler = GameHandler.getInstance();
        // Saves the diamond count in user_x so that Tutorial$33 can top it back up.
        tutorial.user_x = handler.getDiamonds();
    }
}
