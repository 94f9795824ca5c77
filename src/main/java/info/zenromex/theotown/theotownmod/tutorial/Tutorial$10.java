package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$10 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$10(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    /**
     * A no-op runnable; running it changes no tutorial or game state.
     */
    @Override
    public void run() {
    }
}
