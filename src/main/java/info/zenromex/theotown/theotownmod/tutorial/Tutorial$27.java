package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$27 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$27(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Sets the date speed back to 2.
        tutorial.date.speed = 2;
    }
}
