package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.resources.Settings;

public final class Tutorial$44 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$44(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Turns back on the auto roads switched off by Tutorial$43, and returns to the default
        // tool.
        Settings.autoRoadForZones = true;
        tutorial.city.applyComponent(tutorial.city.defaultTool);
    }
}
