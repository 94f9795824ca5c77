package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.GameHandler;

public final class Tutorial$33 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$33(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        GameHandler handler = GameHandler.getInstance();
        // Refunds diamonds spent since Tutorial$31. Example: 50 saved and 30 now earns 20.
        // Diamonds are never taken away.
        int diamonds = Math.round(tutorial.user_x) - handler.getDiamonds();
        if (diamonds > 0)
            handler.earnDiamonds(diamonds);
    }
}
