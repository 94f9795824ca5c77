/*
 * Turns tiles into water or land over a dragged rectangle of at most 14 tiles per side, charging
 * the budget per buildable tile. In mode 1, drawBefore fills a 29x29 table of cumulative prices
 * around the selected tile. drawOnTop then reads from that table the cost of dragging to each tile
 * and marks only the tiles the budget covers, so the table must be filled before marking in each
 * frame. build changes the terrain, reshapes heights into a centre-peaked bump or dip and can swap
 * in a ground draft. The price field is shared scratch state between isValid, drawOnTop and build.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.draft.GroundDraft;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Ground;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.util.MathUtil;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

public final class TerrainTool extends TwoModesTool {
   /**
    * True makes water, false makes land. The draft constructor always uses land.
    */
   private boolean setToWater;
   private int price;
   private GroundDraft draft;
   /**
    * 29*29 entries indexed by (offsetX + 14) + (offsetY + 14) * 29, where offsets are relative to
    * the selected tile.
    */
   private int[] prices = new int[841];

   public TerrainTool(GroundDraft draft) {
      this.setToWater = false;
      this.draft = draft;
   }

   public TerrainTool(boolean setToWater) {
      this.setToWater = setToWater;
   }

   public static String getId(boolean water) {
      // For example, true yields "$terrainwater", which getName uses as its localization key.
      StringBuilder id = (new StringBuilder("$terrain")).append(water ? "water" : "land");
      return id.toString();
   }

   protected final void build(int startX, int startY, int endX, int endY) {
      // Stepping towards the end coordinate covers the inclusive rectangle whichever corner the
      // drag began at. For example, start 5 and end 3 visit 5, 4 and 3, and equal coordinates use
      // step 1 and visit a single column.
      int signX = (int)Math.signum(endX - startX);
      int signY = (int)Math.signum(endY - startY);
      int stepX = signX;
      if (signX == 0) {
         stepX = 1;
      }

      int stepY = signY;
      if (signY == 0) {
         stepY = 1;
      }

      float centerX = (startX + endX) * 0.5F;
      float centerY = (startY + endY) * 0.5F;
      float sizeX = Math.abs(endX - startX) + 1;
      float sizeY = Math.abs(endY - startY) + 1;
      this.price = 0;
      int built = 0;

      for(int x = startX; x != endX + stepX; x += stepX) {
         for(int y = startY; y != endY + stepY; y += stepY) {
            Tile tile = this.city.getTile(x, y);
            // Only buildable tiles are charged and converted; the draft and height steps below run
            // for every tile in the rectangle.
            if (this.modifier.isTerrainBuildable(this.setToWater, x, y)) {
               this.price += this.modifier.getPriceForTerrain();
               this.modifier.buildTerrain(this.setToWater, x, y);
               ++built;
            }

            // The ground draft is swapped only on tiles whose water state matches the draft's,
            // with a random frame for variety.
            if (this.draft != null && this.draft.isWater == tile.ground.isWater()) {
               tile.ground.draft = this.draft;
               tile.ground.frame = (byte)Resources.RND.nextInt(this.draft.frames.length);
            }

            // Heights are reshaped only on tiles that now have the tool's target water state.
            if (this.setToWater == tile.ground.isWater()) {
               int delta;
               if (this.setToWater) {
                  // Heights are clamped to at most 0 for water and at least 0 for land, so the
                  // falloff starts from the correct side of zero.
                  delta = Math.min(tile.ground.height, 0);
                  tile.ground.height = (short)delta;
               }

               if (!this.setToWater) {
                  delta = Math.max(tile.ground.height, 0);
                  tile.ground.height = (short)delta;
               }

               // Height change peaks in the middle of the selection and falls off towards its edges
               delta = Math.round((1.0F - Math.abs(x - centerX) / sizeX * 2.0F) * 100.0F * (1.0F - Math.abs(y - centerY) / sizeY * 2.0F));
               Ground ground = tile.ground;
               short height = ground.height;
               if (this.setToWater) {
                  // For a 3x3 drag from (0,0) to (2,2), centre 1 and size 3 give 100 in the
                  // middle, 33 on edge midpoints and 11 at corners. Water mode subtracts these
                  // amounts.
                  delta = -delta;
               }

               ground.height = (short)(height + delta);
            }
         }
      }

      // The whole accumulated price is charged at once, with the end tile as the position.
      this.getBudget().spend(this.price, endX, endY);
      // The sound plays only if at least one tile was actually converted.
      if (built > 0) {
         if (this.setToWater) {
            this.playSound(Resources.SOUND_BUILD_WATER, endX, endY, 1, 1);
         } else {
            this.playSound(Resources.SOUND_BUILD_LAND, endX, endY, 1, 1);
         }
      }

   }

   public final void drawBefore(Engine engine) {
      super.drawBefore(engine);
      switch(this.mode) {
      case 1:
         // Accumulate prices in a 29x29 table around the selected tile, working outward from it
         for(int row = -14; row <= 14; ++row) {
            for(int column = -14; column <= 14; ++column) {
               int offsetX;
               if (column <= 0) {
                  // Columns -14..0 map to offsets 0..-14 and columns 1..14 to offsets 1..14, and
                  // rows are mapped the same way. Each entry's inward neighbours are therefore
                  // computed before it.
                  offsetX = -14 - column;
               } else {
                  offsetX = column;
               }

               int offsetY;
               if (row <= 0) {
                  offsetY = -14 - row;
               } else {
                  offsetY = row;
               }

               int indexX = offsetX + 14;
               int indexY = offsetY + 14;
               int x = this.selectedX + offsetX;
               int y = this.selectedY + offsetY;
               if (this.city.isValid(x, y)) {
                  // Each step points back towards the selected tile and is zero on the row or
                  // column through it.
                  int stepX = -MathUtil.signum(offsetX);
                  int stepY = -MathUtil.signum(offsetY);
                  int sum = 0;
                  if (stepX != 0) {
                     // Inclusion-exclusion adds the inward x and y neighbours, subtracts the
                     // inward diagonal counted by both, then adds this tile's own price. Each
                     // entry thus holds the total price of the rectangle from the selected tile to
                     // (x, y).
                     sum = this.prices[indexX + stepX + indexY * 29] + 0;
                  }

                  if (stepY != 0) {
                     sum += this.prices[(indexY + stepY) * 29 + indexX];
                  }

                  if (stepX * stepY != 0) {
                     sum -= this.prices[stepX + indexX + (stepY + indexY) * 29];
                  }

                  if (this.modifier.isTerrainBuildable(this.setToWater, x, y)) {
                     sum += this.modifier.getPriceForTerrain();
                  }

                  this.prices[indexX + indexY * 29] = sum;
               }
            }
         }
      default:
      }

   }

   public final void drawOnTop(int x, int y, Tile tile, Drawer drawer) {
      super.drawOnTop(x, y, tile, drawer);
      switch(this.mode) {
      case 1: {
         int selectedX = this.selectedX;
         int selectedY = this.selectedY;
         boolean affordable;
         // Tiles that would make the rectangle wider than 14 per side are not marked, matching the
         // limit in isValid. This also keeps the index within the table, since offsets stay at
         // most 13.
         if (Math.max(Math.abs(x - selectedX), Math.abs(y - selectedY)) + 1 > 14) {
            affordable = false;
         } else {
            // The lookup turns the table into the cost of dragging from the selection to this
            // tile.
            this.price = this.prices[x - selectedX + 14 + (y - selectedY + 14) * 29];
            affordable = this.getBudget().canSpend(this.price);
         }

         if (affordable) {
            // Affordable tiles get one toolmark frame if buildable and a different one otherwise.
            if (this.modifier.isTerrainBuildable(this.setToWater, x, y)) {
               drawer.draw(Resources.IMAGE_WORLD, 0.0F, 0.0F, Resources.FRAME_TOOLMARK + 17);
            } else {
               drawer.draw(Resources.IMAGE_WORLD, 0.0F, 0.0F, Resources.FRAME_TOOLMARK + 26);
            }
         }
         break;
      }
      default:
      }

   }

   public final int getIcon() {
      return Resources.ICON_TERRAIN;
   }

   public final String getName() {
      return (new DraftLocalizer(this.city.translator)).getTitle(getId(this.setToWater));
   }

   protected final boolean isValid(int x, int y) {
      // The single-tile check compares the budget with one tile's price only and does not test
      // buildability.
      return this.getBudget().canSpend(this.modifier.getPriceForTerrain());
   }

   protected final boolean isValid(int startX, int startY, int endX, int endY) {
      boolean valid = false;
      this.price = 0;
      // For example, 0 to 13 spans 14 tiles and is allowed, while 0 to 14 is rejected with price
      // left at 0.
      if (Math.max(Math.abs(endX - startX), Math.abs(endY - startY)) + 1 <= 14) {
         int signX = (int)Math.signum(endX - startX);
         int signY = (int)Math.signum(endY - startY);
         int stepX = signX;
         if (signX == 0) {
            stepX = 1;
         }

         int stepY = signY;
         if (signY == 0) {
            stepY = 1;
         }

         // startX itself serves as the column cursor here.
         while(startX != endX + stepX) {
            for(int y = startY; y != endY + stepY; y += stepY) {
               if (this.modifier.isTerrainBuildable(this.setToWater, startX, y)) {
                  this.price += this.modifier.getPriceForTerrain();
               }
            }

            startX += stepX;
         }

         valid = this.getBudget().canSpend(this.price);
      }

      return valid;
   }
}
