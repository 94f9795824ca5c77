/*
 * Lets the player fire rockets from registered launcher buildings at whatever lies at the centre
 * of the view. On every update the tool drops launchers that are gone or not working and picks the
 * target. The target is a UFO under the view centre if there is one, otherwise the ground point
 * there, and each launcher is turned towards it. Both the red-button action and a map click call
 * launch, which asks the UFO disaster to add one rocket per launcher. The tool needs bind before
 * update or launch, and it falls back to the city's default tool once no launcher is left.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.components.DefaultDate;
import info.zenromex.theotown.theotownmod.components.disaster.UfoDisaster;
import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.ToolAction;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.util.ScreenRect;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

import java.util.ArrayList;
import java.util.List;

public final class RocketAimTool extends DefaultTool {
   /**
    * Filled through addLauncher and pruned in update; launch fires from every entry still present.
    */
   List<Building> launchers = new ArrayList<>();
   DefaultDate date;
   UfoDisaster ufoDisaster;
   /**
    * The animation time of the last accepted launch. A launch call with the same time is ignored.
    */
   private int lastLaunch;
   /**
    * Target in unrotated map coordinates, recomputed in each update and read by launch.
    */
   float targetX;
   float targetY;
   /**
    * Stays null while no UFO is under the view centre. It selects the aim frame and the rocket's
    * target height.
    */
   UfoDisaster.Ufo targetUfo;
   AnimationDraft aimDraft = (AnimationDraft)Drafts.ALL.get("$mltry_aim00");

   public RocketAimTool() {
      this.actions.add(new ToolAction() {
         public final int getIcon() {
            return Resources.ICON_RED_BUTTON;
         }

         public final String getId() {
            return "cmdLaunchRocket";
         }

         public final void onClick() {
            RocketAimTool.this.launch();
         }
      });
   }

   public final void addLauncher(Building building) {
      this.launchers.add(building);
   }

   public final void bind(City city) {
      super.bind(city);
      // Both components are read by update and launch, so bind has to run before either is used.
      this.date = (DefaultDate)city.components[CityComponent.TYPE_DATE];
      this.ufoDisaster = ((DefaultCatastrophe)city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(UfoDisaster.class);
   }

   public final void drawAfter(Engine engine) {
      super.drawAfter(engine);
      ScreenRect view = this.city.iso.view;
      engine.setScale(1.0F, 1.0F);
      // Frame 2 covers the whole view. Frame 1 (UFO locked) or frame 0 (no UFO) is then drawn at
      // the view centre, matching where update looks for a target.
      engine.drawImage(Resources.IMAGE_WORLD, view.x, view.y, view.width, view.height, this.aimDraft.frames[2]);
      engine.drawImage(Resources.IMAGE_WORLD, view.x + view.width / 2, view.y + view.height / 2, this.aimDraft.frames[this.targetUfo != null ? 1 : 0]);
   }

   public final boolean ensureValidPosition() {
      return false;
   }

   public final String getName() {
      return (new DraftLocalizer(this.city.translator)).getTitle("launch_rocket");
   }

   final void launch() {
      int animationTime = this.date.animationTime;
      // Launch at most once per animation tick
      if (this.lastLaunch != animationTime) {
         for(int i = 0; i < this.launchers.size(); ++i) {
            Building launcher = this.launchers.get(i);
            float dx = this.targetX - launcher.x - launcher.draft.width / 2.0F;
            float dy = this.targetY - launcher.y - launcher.draft.height / 2.0F;
            // Launchers whose centre is within 2 units of the target on both axes do not fire. For
            // example, dx 1.5 and dy -2 give a maximum of 2, so no rocket is launched.
            if (Math.max(Math.abs(dx), Math.abs(dy)) > 2.0F) {
               // The frame 0..3 set in update becomes a single-bit direction flag (1, 2, 4 or 8)
               // for the Direction helpers.
               int direction = 1 << launcher.frame;
               float dirX = Direction.differenceX(direction);
               float dirY = Direction.differenceY(direction);
               // The rocket starts 1.05 units from the launcher centre along its facing.
               float startX = launcher.x + launcher.draft.width / 2.0F + dirX * 1.05F;
               float startY = launcher.y + launcher.draft.height / 2.0F + dirY * 1.05F;
               float toX = this.targetX;
               float toY = this.targetY;
               // Ground targets use height 0; a targeted UFO passes its current height.
               float targetHeight = 0.0F;
               if (this.targetUfo != null) {
                  targetHeight = this.targetUfo.height;
               }

               this.ufoDisaster.addRocket(startX, startY, dirX, dirY, toX, toY, targetHeight);
            }
         }

         // The time is recorded even when every launcher was too close to fire, so a second call
         // in the same tick still does nothing.
         this.lastLaunch = animationTime;
      }

   }

   /**
    * The tapped position is ignored, because the target always comes from the view centre chosen
    * in update.
    */
   public final void onClick(int x, int y, Tile tile, float offsetX, float offsetY, int screenX, int screenY) {
      this.launch();
   }

   public final void update() {
      super.update();

      for(int i = 0; i < this.launchers.size(); ++i) {
         Building launcher = this.launchers.get(i);
         // A launcher is kept only while the tile at its position still holds this same building
         // and it is working.
         if (this.city.getTile(launcher.x, launcher.y).building == launcher && launcher.isWorking()) {
            ScreenRect view = this.city.iso.view;
            // The view centre is converted to iso coordinates and then, below, through the city's
            // rotation, so the target shares the frame of launcher.x and launcher.y.
            float isoX = this.city.iso.absToIsoX(view.width / 2.0F, view.height / 2.0F);
            float isoY = this.city.iso.absToIsoY(view.width / 2.0F, view.height / 2.0F);
            // A UFO at the view centre takes priority over the ground point.
            this.targetUfo = this.ufoDisaster.getUfoAt(view.width / 2.0F, view.height / 2.0F);
            if (this.targetUfo == null) {
               this.targetX = this.city.rotatedToOriginalX(isoX, isoY);
               this.targetY = this.city.rotatedToOriginalY(isoX, isoY);
            } else {
               this.targetX = this.targetUfo.x;
               this.targetY = this.targetUfo.y;
            }

            float dx = this.targetX - launcher.x - launcher.draft.width / 2.0F;
            float dy = this.targetY - launcher.y - launcher.draft.height / 2.0F;
            // Turn the launcher towards the target
            if (Math.abs(dx) >= Math.abs(dy)) {
               // The larger axis wins, and ties go to the x axis. For example, dx 3 and dy -3 give
               // frame 0.
               launcher.frame = dx > 0.0F ? 0 : 2;
            } else {
               launcher.frame = dy > 0.0F ? 1 : 3;
            }
         } else {
            // Decrementing i after the removal keeps the element that shifted into slot i from
            // being skipped.
            this.launchers.remove(i);
            --i;
         }
      }

      if (this.launchers.isEmpty()) {
         // With no launcher left, the city switches back to its default tool.
         this.city.applyComponent(this.city.defaultTool);
      }

   }
}
