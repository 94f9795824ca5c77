package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.resources.Settings;

public final class Tutorial$13 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$13(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Turns back on the auto roads that Tutorial$12 switched off, and returns to the default
        // tool.
        Settings.autoRoadForZones = true;
        tutorial.city.applyComponent(tutorial.city.defaultTool);
    }
}
