package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.GameHandler;

public final class Build09SetUp implements Runnable {
    final Tutorial tutorial;

    public Build09SetUp(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        tutorial.date.speed = 0;
        GameHandler handler = GameHandler.getInstance();
        // Saves the diamond count in user_x so that Build09SetDown can top it back up.
        tutorial.user_x = handler.getDiamonds();
    }
}
