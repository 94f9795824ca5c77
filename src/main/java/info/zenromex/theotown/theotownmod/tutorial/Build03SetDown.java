package info.zenromex.theotown.theotownmod.tutorial;

public final class Build03SetDown implements Runnable {
    final Tutorial tutorial;

    public Build03SetDown(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Sets the date speed back to 2, the value Build01SetUp also uses.
        tutorial.date.speed = 2;
    }
}
