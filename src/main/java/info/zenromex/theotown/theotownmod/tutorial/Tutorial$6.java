package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$6 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$6(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    /**
     * A no-op runnable; running it changes no tutorial or game state.
     */
    @Override
    public void run() {
    }
}
