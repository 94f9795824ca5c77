/*
 * Builds a settings page as a scrollable list of collapsible categories, each followed by rows
 * bound by reflection to static fields, mostly on Settings. A click on a row stores the chosen
 * value in its field and runs any side effect the row adds. Rows marked for rebuild then replace
 * this stage with a new one that carries over the scroll offset and each category's open flag.
 * Category flags travel as a boolean array indexed by the order in which categories appear in the
 * list. Leaving the stage saves the settings.
 */
package info.zenromex.theotown.theotownmod.stages;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.map.Pathfinding;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.MusicBox;
import info.zenromex.theotown.theotownmod.resources.Orientation;
import info.zenromex.theotown.theotownmod.resources.OrientationManager;
import info.zenromex.theotown.theotownmod.resources.ResolutionManager;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.ShaderConfig;
import info.zenromex.theotown.theotownmod.resources.ShaderRepository;
import info.zenromex.theotown.theotownmod.resources.WinterManager;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.GUICache;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.Page;

import java.lang.reflect.Field;

public final class SettingsStage extends BaseStage {
   /**
    * Built anew on every enter; both the category toggling and the rebuild logic scan its items in
    * list order.
    */
   ListBox listBox;
   /**
    * Scroll offset applied to the list on enter; leave copies the current offset back, so a
    * re-push of this same instance keeps the scroll position.
    */
   private float shiftY;
   /**
    * Open flag per category, in list order; null means every category starts collapsed.
    */
   private boolean[] openCats;

   /**
    * Starts at the top with every category collapsed, since openCats stays null.
    */
   public SettingsStage(Stapel2DGameContext context) {
      super(context);
      this.shiftY = 0.0F;
   }

   /**
    * Used by the rebuild paths to restore scroll and category states; openCats needs an entry for
    * each category the new list creates.
    */
   public SettingsStage(Stapel2DGameContext context, float shiftY, boolean[] openCats) {
      super(context);
      this.shiftY = shiftY;
      this.openCats = openCats;
   }

   /**
    * Adds a header followed by a spacer that is neither a category nor a setting row.
    * CategoryItem.onClick skips exactly one item after its header, so the spacer must stay
    * directly after it.
    */
   private void addCategory(String title) {
      this.listBox.addItem(new SettingsStage.CategoryItem(title));
      // Invisible zero-height spacer that follows every category header
      this.listBox.addItem(new ListItem("") {
         @Override
         public final void draw(boolean selected, int index, int x, int y, int width, int height, Skin skin) {
         }

         @Override
         protected final void drawBackground(boolean selected, int index, int x, int y, int width, int height, Skin skin) {
         }

         @Override
         public final int getHeight(boolean selected) {
            return 0;
         }
      });
   }

   @Override
   public final void drop() {
      super.drop();
   }

   @Override
   public final void enter() {
      super.enter();
      // The page hosts the list; tapping its background closes the settings, like the back button.
      final Page page = new Page(this.context, this.context.translate(R.string.settings_title), Resources.ICON_SETTINGS, this.gui);
      page.onBackgroundClick = new Runnable() {
         @Override
         public final void run() {
            SettingsStage.this.stack.pop();
         }
      };
      // Confirming this dialog turns ads off and rebuilds the stage, collecting each category's
      // open flag in list order the same way SettingsItem.onClick does.
      Dialog hideAdsDialog = new Dialog(Resources.FRAME_PEOPLE + 8, this.context.translate(R.string.settings_hideads_title), this.context.translate(R.string.settings_hideads_text), this.gui);
      hideAdsDialog.addCancelButton(Resources.ICON_CANCEL, this.context.translate(R.string.settings_hideads_no)).marked = true;
      hideAdsDialog.addButton(Resources.FRAME_ZONE_UNHAPPY, this.context.translate(R.string.settings_hideads_yes), new Runnable() {
         @Override
         public final void run() {
            Settings.showAds = false;
            SettingsStage.this.stack.pop();
            // 32 slots cap how many category states can be carried into the rebuilt stage.
            boolean[] openStates = new boolean[32];
            int categoryIndex = 0;

            // Only CategoryItems advance the index, so spacers and setting rows do not shift the
            // stored flags.
            for (int i = 0; i < SettingsStage.this.listBox.countItems(); i++) {
               if (SettingsStage.this.listBox.getItem(i) instanceof SettingsStage.CategoryItem) {
                  openStates[categoryIndex] = ((SettingsStage.CategoryItem)SettingsStage.this.listBox.getItem(i)).open;
                  categoryIndex++;
               }
            }

            // The new stage keeps the list's current scroll offset.
            SettingsStage.this.stack.push(new SettingsStage(SettingsStage.this.context, SettingsStage.this.listBox.shiftY, openStates));
         }
      }, false);
      hideAdsDialog.setVisible(false);
      // Reset restores the defaults, reapplies the orientation, then pops and pushes this same
      // instance. The scroll offset saved in leave is kept, while the category states are the ones
      // given to the constructor, not those changed by clicks since.
      final Dialog resetDialog = new Dialog(Resources.FRAME_ZONE_OVERLOADED, this.context.translate(R.string.settings_reset_title), this.context.translate(R.string.settings_reset_text), this.gui);
      resetDialog.addCancelButton(Resources.ICON_CANCEL, this.context.translate(R.string.control_cancel)).marked = true;
      resetDialog.addButton(Resources.ICON_RESET, this.context.translate(R.string.settings_defaults), new Runnable() {
         @Override
         public final void run() {
            // Release the current blitting shader before the reset, because the reset can change
            // the shader choice. The null marks it as released, so only a held one is released.
            if (Resources.SHADER_BLITTING_DEFAULT != null)
               SettingsStage.this.engine.releaseShader(Resources.SHADER_BLITTING_DEFAULT);
            Resources.SHADER_BLITTING_DEFAULT = null;
            Settings.reset();
            OrientationManager.getInstance().apply();
            SettingsStage.this.stack.pop();
            // Pushing this instance rather than a new one keeps its saved shiftY and its openCats.
            SettingsStage.this.stack.push(SettingsStage.this);
            GUICache.invalidateAllCaches();
         }
      }, false);
      resetDialog.setVisible(false);
      // The list fills the page's content panel; its scroll offset is set from shiftY before any
      // rows are added.
      this.listBox = new ListBox(0, page.panelContent.getClientWidth(), page.panelContent.getClientHeight(), page.panelContent);
      this.listBox.shiftY = this.shiftY;

      // Each getDeclaredField names its field by a string. A name that matches no field throws
      // NoSuchFieldException, which stops row building at that point and keeps only the rows added
      // before it.
      try {
         this.addCategory(this.context.translate(R.string.settings_category_graphics));
         // One choice per Orientation constant, labelled through its localization id.
         Orientation[] orientations = Orientation.values();
         String[] orientationNames = new String[orientations.length];

         for (int i = 0; i < orientations.length; i++) {
            orientationNames[i] = this.context.translate(orientations[i].localizationId);
         }

         this.listBox.addItem(new SettingsStage.ValueSettingsItem<Orientation>(this.context.translate(R.string.settings_orientation), orientationNames, orientations, Settings.class.getDeclaredField("screenOrientation")) {
            @Override
            public final void onClick(int x, int y) {
               super.onClick(x, y);
               // The orientation is applied after super.onClick has written the field, so it uses
               // the new value.
               OrientationManager.getInstance().apply();
            }
         });
         ResolutionManager resolutionManager = new ResolutionManager(this.context.context);
         int perfect = resolutionManager.perfect;
         int factorCount = resolutionManager.factors.size;
         // Offers at most two resolution steps on each side of the perfect factor, clamped to the
         // valid factor indices. For example, perfect 1 with 5 factors gives indices 0 to 3.
         int minIndex = Math.max(perfect - 2, 0);
         int maxIndex = Math.min(perfect + 2, factorCount - 1);
         // Labels for offsets -2 to 2 from the perfect factor, in that order.
         int[] resolutionNameIds = new int[]{
            R.string.settings_resolutionlowlow,
            R.string.settings_resolutionlow,
            R.string.settings_resolutionnormal,
            R.string.settings_resolutionbig,
            R.string.settings_resolutionbigbig
         };
         Integer[] resolutionValues = new Integer[maxIndex - minIndex + 1];
         String[] resolutionNames = new String[resolutionValues.length];

         // Values are offsets relative to the perfect resolution
         for (int i = 0; i < resolutionValues.length; i++) {
            // Stored values are offsets from perfect, and the label index is that offset plus 2.
            // With perfect 1 and minIndex 0, the four rows get offsets -1, 0, 1 and 2 and labels
            // at indices 1 to 4, from low up to the biggest.
            resolutionValues[i] = i + minIndex - perfect;
            resolutionNames[i] = this.context.translate(resolutionNameIds[i + minIndex - resolutionManager.perfect + 2]);
         }

         this.listBox.addItem(new SettingsStage.ValueSettingsItem<Integer>(this.context.translate(R.string.settings_resolution), resolutionNames, resolutionValues, Settings.class.getDeclaredField("displayResolution")));
         // The shader choice is offered only in single texture mode; the stored value is the
         // shader's index in the repository.
         if (Resources.SINGLE_TEXTURE_MODE) {
            ShaderRepository shaderRepository = ShaderRepository.getInstance();
            Integer[] shaderValues = new Integer[shaderRepository.countShaders()];
            String[] shaderNames = new String[shaderRepository.countShaders()];

            for (int i = 0; i < shaderValues.length; i++) {
               shaderValues[i] = i;
               shaderNames[i] = this.context.translate(shaderRepository.getShader(i).name);
            }

            this.listBox.addItem(new SettingsStage.ValueSettingsItem<Integer>(this.context.translate(R.string.settings_shader), shaderNames, shaderValues, Settings.class.getDeclaredField("shader")) {
               @Override
               public final void onClick(int x, int y) {
                  // Same null check and release as the reset action: the held blitting shader is
                  // released and cleared before super.onClick stores the new index and rebuilds
                  // the stage.
                  if (Resources.SHADER_BLITTING_DEFAULT != null) {
                     SettingsStage.this.engine.releaseShader(Resources.SHADER_BLITTING_DEFAULT);
                     Resources.SHADER_BLITTING_DEFAULT = null;
                  }

                  super.onClick(x, y);
               }
            });
         }

         // Labels follow the order cachedValues returns, which is also the order of the stored
         // values, so label i names value i.
         String[] shaderConfigNames = new String[ShaderConfig.cachedValues().length];

         for (int i = 0; i < shaderConfigNames.length; i++) {
            shaderConfigNames[i] = this.context.translate(ShaderConfig.cachedValues()[i].id);
         }

         this.listBox.addItem(new SettingsStage.ValueSettingsItem<ShaderConfig>(this.context.translate(R.string.settings_shaderconfig), shaderConfigNames, ShaderConfig.cachedValues(), Settings.class.getDeclaredField("shaderConfig")) {
            @Override
            public final void onClick(int x, int y) {
               super.onClick(x, y);
               // The newly stored config is applied to the engine's current shader at once.
               Settings.shaderConfig.apply(SettingsStage.this.engine.currentShader);
            }
         });
         // The boolean argument decides whether a click rebuilds the whole stage. These graphics
         // rows pass false, so a click only writes the field and the checkbox redraws from
         // selectedValue.
         this.listBox
            .addItem(
               new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_transparencybuildmode), Settings.class.getDeclaredField("transparencyInBuildMode"), false)
            );
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_buildgrid), Settings.class.getDeclaredField("gridInBuildMode"), false));
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_drawcars), Settings.class.getDeclaredField("drawCars"), false));
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_drawsmoke), Settings.class.getDeclaredField("drawSmoke"), false));
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_drawmapedges), Settings.class.getDeclaredField("drawMapEdges"), false));
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_weather), Settings.class.getDeclaredField("weather"), false));
         this.addCategory(this.context.translate(R.string.settings_category_ui));
         // These interface rows pass true, so a click rebuilds the stage and clears the GUI
         // caches.
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_rightsidebar), Settings.class.getDeclaredField("rightSidebar"), true));
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_topstatusbar), Settings.class.getDeclaredField("topStatusbar"), true));
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_leftminimap), Settings.class.getDeclaredField("leftMinimap"), true));
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_blur), Settings.class.getDeclaredField("useBlur"), true));
         this.addCategory(this.context.translate(R.string.settings_category_audio));
         // Music changes also clear the GUI caches and let the music box react to the new flag.
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_music), Settings.class.getDeclaredField("music"), false) {
            @Override
            public final void onClick(int x, int y) {
               super.onClick(x, y);
               GUICache.invalidateAllCaches();
               MusicBox.getInstance().update();
            }
         });
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_sound_ui), Settings.class.getDeclaredField("soundUI"), false));
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_sound_game), Settings.class.getDeclaredField("soundGame"), false));
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_sound_weather), Settings.class.getDeclaredField("soundWeather"), false));
         this.addCategory(this.context.translate(R.string.settings_category_other));
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_reversedbuildtool), Settings.class.getDeclaredField("reversedBuildTool"), false));
         // Stored values 0, 1 and 2 line up with the auto, on and off labels.
         this.listBox.addItem(new SettingsStage.ValueSettingsItem<Integer>(this.context.translate(R.string.settings_winter), new String[]{this.context.translate(R.string.control_auto), this.context.translate(R.string.control_on), this.context.translate(R.string.control_off)}, new Integer[]{0, 1, 2}, Settings.class.getDeclaredField("winter")) {
            @Override
            public final void onClick(int x, int y) {
               super.onClick(x, y);
               // The chosen mode is resolved to a winter on or off state and applied immediately.
               WinterManager.setWinter(WinterManager.shouldBeWinter(Settings.winter));
            }
         });
         // After the flag flips, each road draft takes the new side and only then gets its
         // pathfinding markers recalculated, so the markers come from the updated draft.
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_leftsidetraffic), Settings.class.getDeclaredField("leftSideTraffic"), true) {
            @Override
            public final void onClick(int x, int y) {
               super.onClick(x, y);

               for (RoadDraft draft : Drafts.ROADS) {
                  draft.setLeftSideTraffic(Settings.leftSideTraffic);
                  draft.pathfindingMarkers = Pathfinding.calculateMarkers(draft);
               }
            }
         });
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_shortmoney), Settings.class.getDeclaredField("shortMoney"), true));
         this.listBox
            .addItem(
               new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_showinfluencepreview), Settings.class.getDeclaredField("showTrafficMarkerInRoadTool"), true)
            );
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_smoothscrolling), Settings.class.getDeclaredField("smoothScrolling"), false));
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_buildingtoolold), Settings.class.getDeclaredField("buildingToolOld"), true));
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_roadautojoin), Settings.class.getDeclaredField("roadAutoJoin"), false));
         // Debug mode rebuilds on click, which makes the experimental toggle below appear or
         // disappear.
         this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_debugmode), Settings.class.getDeclaredField("debugMode"), true));
         // Shown when either flag is set, so turning debug mode off keeps this toggle while
         // experiments remain on.
         if (Settings.debugMode || Settings.experimentalFeatures) {
            this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_experimental), Settings.class.getDeclaredField("experimentalFeatures"), true));
         }

         // The experimental category comes last, so the earlier categories keep their indices.
         // When it first appears through a rebuild, its slot in the 32-entry array is still false,
         // so it starts collapsed.
         if (Settings.experimentalFeatures) {
            this.addCategory(this.context.translate(R.string.settings_experimental));
            this.listBox
               .addItem(
                  new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_energysaving), Settings.class.getDeclaredField("energySaving"), true)
               );
            // Energy saving rebuilds on click, so this extra row appears or vanishes right after
            // it is toggled.
            if (Settings.energySaving) {
               this.listBox
                  .addItem(
                     new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_energysavingplus), Settings.class.getDeclaredField("energySavingPlus"), false)
                  );
            }

            this.listBox
               .addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_autountouchable), Settings.class.getDeclaredField("autoUntouchable"), false));
            this.listBox
               .addItem(
                  new SettingsStage.BinarySettingsItem(
                     this.context.translate(R.string.settings_autorestoresamples), Settings.class.getDeclaredField("autoRestoreSampleMaps"), false
                  )
               );
            this.listBox
               .addItem(
                  new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_lowresmapscreenshot), Settings.class.getDeclaredField("lowResMapScreenshot"), false)
               );
            this.listBox
               .addItem(
                  new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_hide_rank_features), Settings.class.getDeclaredField("hideRankFeature"), false)
               );
            this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_saveminimap), Settings.class.getDeclaredField("saveMinimap"), false));
            this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_autosave), Settings.class.getDeclaredField("autoSave"), false));
            // Binds a static field of GameHandler instead of Settings; each change is followed by
            // GameHandler's saveData.
            this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_useservices), GameHandler.class.getDeclaredField("useServices"), false) {
               @Override
               public final void onClick(int x, int y) {
                  super.onClick(x, y);
                  GameHandler.getInstance().saveData();
               }
            });
            this.listBox
               .addItem(
                  new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_lowcolordepth), Settings.class.getDeclaredField("useLowColorDepth"), true) {
                     @Override
                     public final void onClick(int x, int y) {
                        // Switching low color depth off also turns blur back on. The current index
                        // is still the old one here, so 1 means the option is being switched off.
                        if (this.selectedValue > 0) {
                           Settings.useBlur = true;
                        }
                        super.onClick(x, y);
                        // The world texture is released after the new color depth has been stored.
                        Engine.releaseTexture(Resources.TEXTURE_WORLD);
                     }
                  }
               );
            this.listBox.addItem(new SettingsStage.BinarySettingsItem(this.context.translate(R.string.settings_autoload), Settings.class.getDeclaredField("autoLoading"), false));
         }
      } catch (NoSuchFieldException e) {
         e.printStackTrace();
      }

      // Without saved states every setting row is hidden, and the categories keep their closed
      // flag.
      if (this.openCats == null) {
         for (int i = 0; i < this.listBox.countItems(); i++) {
            ListItem item = this.listBox.getItem(i);
            if (item instanceof SettingsStage.SettingsItem) {
               item.setVisible(false);
            }
         }
      } else {
         // Starts at -1 and moves up at each header, so the list must begin with a category; a
         // setting row before the first header would index openCats at -1. Spacers match neither
         // branch and are skipped.
         int categoryIndex = -1;

         for (int i = 0; i < this.listBox.countItems(); i++) {
            ListItem item = this.listBox.getItem(i);
            if (item instanceof SettingsStage.SettingsItem) {
               item.setVisible(this.openCats[categoryIndex]);
            } else if (item instanceof SettingsStage.CategoryItem) {
               categoryIndex++;
               SettingsStage.CategoryItem category = (SettingsStage.CategoryItem)item;
               category.open = this.openCats[categoryIndex];
            }
         }
      }

      // This button only opens the confirmation dialog; the defaults are applied by the dialog's
      // confirm button.
      page.addButton(Resources.ICON_RESET, this.context.translate(R.string.settings_defaults), false, false, new Runnable() {
         @Override
         public final void run() {
            SettingsStage.this.showDialog(resetDialog);
         }
      });
      page.addButton(Resources.ICON_OK, this.context.translate(R.string.control_back), true, true, new Runnable() {
         @Override
         public final void run() {
            SettingsStage.this.stack.pop();
         }
      }).marked = true;
   }

   @Override
   public final void leave() {
      // Stored so that a later enter on this same instance, as the reset action causes, restores
      // the scroll position; the settings are then written out.
      this.shiftY = this.listBox.shiftY;
      super.leave();
      Settings.save(this.context.context);
   }

   @Override
   public final void onUpdate() {
      // Only the background is drawn here on each update.
      this.drawBackground();
   }

   @Override
   public final void prepare() {
      super.prepare();
   }

   @Override
   public final String toString() {
      return "SettingsStage";
   }

   /**
    * Header row that shows or hides the setting rows that follow it; its open flag is also what
    * the rebuild paths copy into the state array.
    */
   private final class CategoryItem extends ListItem {
      boolean open = false;

      public CategoryItem(String title) {
         super(title);
         this.open = false;
      }

      @Override
      public final void draw(boolean selected, int index, int x, int y, int width, int height, Skin skin) {
         this.drawBackground(false, 0, x, y, width, height, skin);
         Image font = skin.fontBig;
         Engine engine = skin.engine;
         // A minus marks an open category and a plus a closed one, with the text centred in the
         // row.
         String prefix = this.open ? "-" : "+";
         engine.setColor(this.open ? Colors.MARINE_BLUE : Colors.LIGHT_GRAY);
         engine.drawText(font, prefix + " " + this.text, x, y, width, height, 0.5F, 0.5F);
         engine.setColor(skin.colorDefault);
      }

      @Override
      public final int getHeight(boolean selected) {
         return 30;
      }

      @Override
      public final void onClick(int x, int y) {
         // Flipped first, so the rows below take the new state.
         this.open = !this.open;
         boolean found = false;

         // Toggle all settings items following this category up to the next non-setting item
         for (int i = 0; i < SettingsStage.this.listBox.countItems(); i++) {
            ListItem item = SettingsStage.this.listBox.getItem(i);
            if (found) {
               if (item instanceof SettingsStage.SettingsItem) {
                  item.setVisible(this.open);
               } else {
                  break;
               }
            }

            // Matching by identity finds this header; the extra increment steps over its spacer,
            // so the next item checked is the first setting row and the scan stops at the next
            // header. Without it, the spacer would end the scan at once.
            if (item == this) {
               found = true;
               // Skip the spacer item placed right after the category
               i++;
            }
         }
      }
   }

   /**
    * Base row binding an array of choices to a static field; selectedValue indexes values and is
    * what gets written. Subclasses set selectedValue in their onClick before calling this one.
    */
   private abstract class SettingsItem<T> extends ListItem {
      protected int selectedValue = 0;
      protected int lastSelectedValue;
      protected T[] values;
      protected Field attribute;
      protected boolean needsRebuild;
      /**
       * Finds the choice equal to the field's current value. If several match, the last wins, and
       * if none match, index 0 is shown. The field must be static, since it is read with a null
       * instance.
       */
      public SettingsItem(String title, T[] values, Field attribute, boolean needsRebuild) {
         super(title);
         try {
            for (int i = 0; i < values.length; i++) {
               if (attribute.get(null).equals(values[i])) {
                  this.selectedValue = i;
               }
            }
         } catch (IllegalAccessException e) {
            e.printStackTrace();
         }
         this.lastSelectedValue = this.selectedValue;
         this.values = values;
         this.attribute = attribute;
         this.needsRebuild = needsRebuild;
      }

      @Override
      public void draw(boolean selected, int index, int x, int y, int width, int height, Skin skin) {
         this.drawBackground(false, index, x, y, width, height, skin);
         Math.round(skin.fontDefault.getWidth(' '));
         // Centres the title vertically by the font's space height, 5 pixels from the left edge.
         int textY = y + (height - Math.round(skin.fontDefault.getSpaceHeight())) / 2;
         skin.engine.setColor(skin.colorFontDefault);
         skin.engine.drawText(skin.fontDefault, this.text, x + 5, textY);
         skin.engine.setColor(skin.colorDefault);
      }

      @Override
      public final int getHeight(boolean selected) {
         // Same 30 pixel height as the category headers.
         return 30;
      }

      /**
       * Writes values[selectedValue] into the field. With needsRebuild, it pops the stage and
       * pushes a new one with this list's scroll offset, each category's open flag in list order
       * and the same background city, then clears the GUI caches.
       */
      @Override
      public void onClick(int x, int y) {
         super.onClick(x, y);
         this.lastSelectedValue = this.selectedValue;
         ((Master)SettingsStage.this.listBox.getAbsoluteParent()).informAboutClickOn();

         // The field is written after the list's root has been told of the click; the root must be
         // a Master, or the cast fails.
         try {
            this.attribute.set(null, this.values[this.selectedValue]);
         } catch (IllegalAccessException e) {
            e.printStackTrace();
         }

         if (this.needsRebuild) {
            SettingsStage.this.stack.pop();
            // Same 32-entry cap on carried category states as the hide-ads path.
            boolean[] openStates = new boolean[32];
            int categoryIndex = 0;

            for (int i = 0; i < SettingsStage.this.listBox.countItems(); i++) {
               if (SettingsStage.this.listBox.getItem(i) instanceof SettingsStage.CategoryItem) {
                  openStates[categoryIndex] = ((SettingsStage.CategoryItem)SettingsStage.this.listBox.getItem(i)).open;
                  categoryIndex++;
               }
            }

            BaseStage stage = new SettingsStage(SettingsStage.this.context, SettingsStage.this.listBox.shiftY, openStates);
            // The new stage is given this stage's background city.
            stage.ownBackgroundCity = SettingsStage.this.ownBackgroundCity;
            SettingsStage.this.stack.push(stage);
            GUICache.invalidateAllCaches();
         }
      }
   }

   /**
    * Row with several labelled choices laid side by side at its right end; it always rebuilds the
    * stage on click. startX holds where each choice's clickable span begins, measured from the
    * row's left edge.
    */
   private class ValueSettingsItem<T> extends SettingsItem<T> {
      private String[] names;
      private int[] startX;
      public ValueSettingsItem(String title, String[] names, T[] values, Field attribute) {
         super(title, values, attribute, true);
         this.names = names;
         this.startX = new int[values.length];
      }

      @Override
      public final void draw(boolean selected, int index, int x, int y, int width, int height, Skin skin) {
         super.draw(selected, index, x, y, width, height, skin);
         Image font = skin.fontDefault;
         int fontHeight = Math.round(font.getHeight(0));
         int namesWidth = 0;

         for (int i = 0; i < this.values.length; i++) {
            namesWidth = (int)(namesWidth + font.getWidth(this.names[i]));
         }

         // Each name has an 8 pixel gap before it and one after it, except the last, hence 2n-1
         // gaps. With names 40 and 60 wide in a 300 wide row at x 0: the total is 124, drawing
         // starts at 171, the names are drawn at 179 and 235, and the last ends at 295, 5 pixels
         // from the edge.
         int totalWidth = namesWidth + (this.values.length * 2 - 1) * 8;
         int textX = x + width - totalWidth - 5;
         int textY = y + (height - fontHeight) / 2;

         for (int i = 0; i < this.values.length; i++) {
            // A choice's span starts at the gap before its name, so startX is 171 and 227 in the
            // example above.
            this.startX[i] = textX - x;
            textX += 8;
            skin.engine.setColor(i == this.selectedValue ? Colors.MARINE_BLUE : Colors.LIGHT_GRAY);
            skin.engine.drawText(skin.fontDefault, this.names[i], textX, textY);
            textX = (int)(textX + (font.getWidth(this.names[i]) + 8.0F));
         }

         skin.engine.setColor(skin.colorDefault);
      }

      @Override
      public void onClick(int x, int y) {
         // Picks the last choice whose span starts at or left of x, and falls back to 0 for clicks
         // left of every span. In the example, x 230 selects index 1 and x 200 selects index 0. x
         // is compared as an offset from the row's left edge, like startX.
         this.selectedValue = 0;

         for (int i = 0; i < this.values.length && this.startX[i] <= x; i++) {
            this.selectedValue = i;
         }

         super.onClick(x, y);
      }
   }

   /**
    * On and off row: index 0 stores false and index 1 stores true, drawn as a checkbox at the
    * right.
    */
   private class BinarySettingsItem extends SettingsStage.SettingsItem<Boolean> {
      public BinarySettingsItem(String title, Field attribute, boolean needsRebuild) {
         super(title, new Boolean[]{false, true}, attribute, needsRebuild);
      }

      @Override
      public final void draw(boolean selected, int index, int x, int y, int width, int height, Skin skin) {
         super.draw(selected, index, x, y, width, height, skin);
         int frame;
         if (this.selectedValue > 0) {
            frame = Resources.FRAME_CHECKBOX_ON;
         } else {
            frame = Resources.FRAME_CHECKBOX_OFF;
         }

         int frameWidth = Math.round(Resources.IMAGE_WORLD.getWidth(frame));
         int frameHeight = Math.round(Resources.IMAGE_WORLD.getHeight(frame));
         // The checkbox sits 5 pixels from the right edge and is centred vertically.
         skin.engine.drawImage(skin.img, x + width - frameWidth - 5, y + (height - frameHeight) / 2, frame);
         skin.engine.setColor(skin.colorDefault);
      }

      @Override
      public void onClick(int x, int y) {
         // Flips between 0 and 1 before the base class writes the matching Boolean.
         this.selectedValue = 1 - this.selectedValue;
         super.onClick(x, y);
      }
   }
}
