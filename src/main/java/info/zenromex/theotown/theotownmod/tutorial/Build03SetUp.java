package info.zenromex.theotown.theotownmod.tutorial;

public final class Build03SetUp implements Runnable {
    final Tutorial tutorial;

    public Build03SetUp(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Sets the date speed to 0. Build03SetDown and Build06SetDown set it back to 2.
        tutorial.date.speed = 0;
    }
}
