package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.resources.Settings;

public final class Build17SetDown implements Runnable {
    final Tutorial tutorial;

    public Build17SetDown(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Turns back on the auto roads switched off by Build17SetUp, and returns to the default
        // tool.
        Settings.autoRoadForZones = true;
        tutorial.city.applyComponent(tutorial.city.defaultTool);
    }
}
