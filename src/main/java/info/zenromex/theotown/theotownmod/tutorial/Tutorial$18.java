package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$18 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$18(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Sets the date speed back to 2, the value Tutorial$12 also uses.
        tutorial.date.speed = 2;
    }
}
