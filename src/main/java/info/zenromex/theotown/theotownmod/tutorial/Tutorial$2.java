package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$2 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$2(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Clears both masks, so no flagged element is visible or marked.
        Tutorial.hideAll();
    }
}
