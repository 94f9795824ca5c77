/*
 * Points the focus at the building stored in user_building, at scale 2; if user_building is null,
 * the focus fields are left as they were.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build07SetUp implements Runnable {
    final Tutorial tutorial;

    public Build07SetUp(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        if (tutorial.user_building != null) {
            tutorial.focusX = tutorial.user_building.x;
            tutorial.focusY = tutorial.user_building.y;
            tutorial.focusScale = 2f;
            tutorial.focusActive = true;
        }
    }
}
