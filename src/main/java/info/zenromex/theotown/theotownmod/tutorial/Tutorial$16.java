package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$16 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$16(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Sets the date speed to 0. Tutorial$18 and Tutorial$27 set it back to 2.
        tutorial.date.speed = 0;
    }
}
