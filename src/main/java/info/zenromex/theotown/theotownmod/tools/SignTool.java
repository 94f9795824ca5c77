/*
 * Places and edits signs through a caller-supplied editor. A click first hit-tests existing signs
 * at the screen position; a hit is handed to the editor for editing, and a miss asks the editor
 * for a new sign at the clicked tile. The tool keeps no sign state of its own beyond the Signs
 * component it fetches in bind and draws after the map.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.Signs;
import info.zenromex.theotown.theotownmod.map.objects.Sign;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;

public final class SignTool extends BuildTool {
   private Signs signs;
   private SignTool.SignEditor signEditor;

   public SignTool(SignTool.SignEditor signEditor) {
      this.signEditor = signEditor;
   }

   public final void bind(City city) {
      super.bind(city);
      // The Signs component sits in slot 18 of the city components. drawAfter and onClick both use
      // it, so bind must run first.
      this.signs = (Signs)city.components[18];
   }

   public final void drawAfter(Engine engine) {
      this.signs.drawSigns(engine, true);
   }

   public final int getIcon() {
      return Resources.ICON_SIGN;
   }

   public final String getName() {
      return this.city.translator.translate(R.string.draft_sign_tool_title);
   }

   public final void onClick(int x, int y, Tile tile, float offsetX, float offsetY, int screenX, int screenY) {
      Sign sign = this.signs.getSignAt(screenX, screenY);
      if (sign == null) {
         // Tile coordinates are widened to float for the editor.
         this.signEditor.newSign(x, y);
         return;
      }

      this.signEditor.editSign(sign);
   }

   /**
    * Callback pair implemented by the caller. The tool decides which one to call from the hit test
    * alone.
    */
   public interface SignEditor {
      void editSign(Sign sign);

      void newSign(float x, float y);
   }
}
