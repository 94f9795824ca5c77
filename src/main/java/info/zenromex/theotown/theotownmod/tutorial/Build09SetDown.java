package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.GameHandler;

public final class Build09SetDown implements Runnable {
    final Tutorial tutorial;

    public Build09SetDown(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        GameHandler handler = GameHandler.getInstance();
        // Refunds diamonds spent since Build09SetUp. Example: 50 saved and 30 now earns 20.
        // Diamonds are never taken away.
        int diamonds = Math.round(tutorial.user_x) - handler.getDiamonds();
        if (diamonds > 0)
            handler.earnDiamonds(diamonds);
    }
}
