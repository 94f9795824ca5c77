/*
 * Shows the saved cities of the default map directory as a list and lets the player load, copy or
 * delete one. enter() rebuilds the page, list, dialogs and buttons each time the stage becomes
 * current. leave() saves the scroll offset and selected city, then releases the preview renderers.
 * Previews are uploaded by onUpdate and faded in by each list item. Loading runs on a
 * LoadWaitingStage thread and either pushes a GameStage or records the failed keeper, so the next
 * enter() can offer recovery.
 */
package info.zenromex.theotown.theotownmod.stages;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.android.internal.util.Predicate;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.cityfile.MapDirectory;
import info.zenromex.theotown.theotownmod.cityfile.MapPreviewRenderer;
import info.zenromex.theotown.theotownmod.map.MapSize;
import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.maploader.LightCityInfo;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.VersionManager;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.ExternalStorageDialog;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.ui.Page;
import info.zenromex.theotown.theotownmod.ui.RenameDialogBuilder;
import info.zenromex.theotown.theotownmod.ui.SmoothHeightListItem;
import info.zenromex.theotown.theotownmod.util.Cursor;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class LoadCityStage extends BaseStage {
    /**
     * Set when a load or copy finds no city after load(). The recovery dialog is shown on enter()
     * while this is set, and leave() clears it.
     */
    CityKeeper cityLoadingFailed;
    /**
     * Item that was clicked last. A click on the item that is already stored here loads the city.
     * enter() primes it with the selected item, so one click on that item loads it.
     */
    CityListItem lastItem;
    /**
     * Scroll offset of the list box: saved in leave() and restored at the end of enter().
     */
    private float listBoxMovement;
    /**
     * City selected when the stage was left, used to reselect its row on the next enter().
     */
    private CityKeeper selectedCity;
    ListBox listBox = null;
    Dialog deleteDialog = null;
    MapDirectory mapDirectory = null;
    /**
     * Renderers whose preview is not uploaded yet. onUpdate drains this list, one renderer per
     * frame.
     */
    private List<MapPreviewRenderer> waitingForUpload = new ArrayList();
    /**
     * Every renderer created in enter(), kept so leave() can release them all.
     */
    private List<MapPreviewRenderer> mapPreviewRenderers = new ArrayList();

    public LoadCityStage(Stapel2DGameContext context) {
        super(context);
    }

    /**
     * Pushes a waiting stage whose thread calls keeper.load(); the runnable then decides between
     * the game and the failure path.
     */
    final void loadCity(final CityKeeper keeper) {
        Thread thread = new Thread() {
            @Override
            public final void run() {
                keeper.load();
            }
        };
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                // A null city after load() means loading failed. The keeper is stored so the error
                // dialog appears when this stage is entered again.
                if (keeper.getCity() != null) {
                    LoadCityStage.this.stack.pop();
                    LoadCityStage.this.stack.push(new GameStage(LoadCityStage.this.context, keeper));
                } else {
                    LoadCityStage.this.cityLoadingFailed = keeper;
                }
            }
        };
        LoadWaitingStage loadWaitingStage = new LoadWaitingStage(this.context, thread, runnable, keeper);
        this.stack.push(loadWaitingStage);
    }

    @Override
    public final void drop() {
        super.drop();
    }

    @Override
    public final void enter() {
        super.enter();
        // Runs before the map directory is read, so the listing is built only after waitForSaving
        // returns.
        CityKeeper.waitForSaving();
        Page page = new Page(this.context, this.context.translate(R.string.loadcity_title), Resources.ICON_LOAD, this.gui);
        page.onBackgroundClick = new Runnable() {
            @Override
            public final void run() {
                LoadCityStage.this.stack.pop();
            }
        };
        Panel panelContent = page.panelContent;
        this.listBox = new ListBox(0, panelContent.getClientWidth(), panelContent.getClientHeight(), panelContent);
        this.mapDirectory = MapDirectory.getDefault(this.context);
        // Each map gets one renderer, registered in both renderer lists, and one list row in the
        // same order as maps. Later code relies on this order when it indexes maps with
        // listBox.selectedItem.
        for (CityKeeper cityKeeper : this.mapDirectory.maps) {
            MapPreviewRenderer mapPreviewRenderer = new MapPreviewRenderer(cityKeeper, this.engine);
            this.mapPreviewRenderers.add(mapPreviewRenderer);
            this.waitingForUpload.add(mapPreviewRenderer);
            CityListItem cityListItem = new CityListItem(mapPreviewRenderer, cityKeeper);
            this.listBox.addItem(cityListItem);
            // The row just added has index countItems() - 1, so the remembered city is selected
            // again.
            if (cityKeeper.equals(this.selectedCity)) {
                this.listBox.selectItemIndex(this.listBox.countItems() - 1);
            }
        }
        if (this.mapDirectory.noMemoryAccess && Settings.showNoMemAccessDialog) {
            showDialog(new ExternalStorageDialog(this.context, this.gui));
        }
        // The load error dialog is always built but starts hidden. It is shown below only when a
        // failed keeper is pending.
        Dialog dialog = new Dialog(Resources.FRAME_PEOPLE + 4, this.context.translate(R.string.loadcity_errordialog_title), this.context.translate(R.string.loadcity_errordialog_text), this.gui);
        new IconButton(Resources.ICON_MEDIC, this.context.translate(R.string.loadcity_errordialog_cmdrecover), 0, 0, 0, dialog.lineControl.thirdPart.getClientHeight(), dialog.lineControl.thirdPart) {
            @Override
            public final boolean isVisible() {
                // The recover button appears only for a failed city whose file MapDirectory
                // reports as recoverable.
                return LoadCityStage.this.cityLoadingFailed != null && MapDirectory.canRecoverFile(LoadCityStage.this.cityLoadingFailed.file);
            }

            @Override
            protected final void onClick() {
                if (LoadCityStage.this.cityLoadingFailed != null) {
                    File file = LoadCityStage.this.cityLoadingFailed.file;
                    if (MapDirectory.canRecoverFile(file)) {
                        Log.d("FileRecovery", "Recover " + file);
                        // Recovery renames the file with a ".backup" suffix over the broken file.
                        // If the rename returns false, nothing else happens.
                        if (new File(file.getPath() + ".backup").renameTo(file)) {
                            final CityKeeper keeper = LoadCityStage.this.cityLoadingFailed;
                            // Maps of older versions ask for confirmation before loading
                            if (keeper.info.version < 251) {
                                Dialog oldMapDialog = new Dialog(Resources.FRAME_ZONE_OVERLOADED, LoadCityStage.this.context.translate(R.string.dialog_oldmap_title), LoadCityStage.this.context.translate(R.string.dialog_oldmap_text), LoadCityStage.this.gui);
                                oldMapDialog.addButton(Resources.ICON_OK, LoadCityStage.this.context.translate(R.string.dialog_oldmap_cmdproceed), new Runnable() {
                                    @Override
                                    public final void run() {
                                        LoadCityStage.this.loadCity(keeper);
                                    }
                                }, false).marked = true;
                                oldMapDialog.addCancelButton(Resources.ICON_CANCEL, LoadCityStage.this.context.translate(R.string.dialog_oldmap_cmdcancel));
                                oldMapDialog.setVisible(true);
                            } else {
                                LoadCityStage.this.loadCity(keeper);
                            }
                        }
                    }
                }
            }
        };
        // Cancel is the marked button of the error dialog.
        dialog.addCancelButton(Resources.ICON_CANCEL, this.context.translate(R.string.loadcity_errordialog_cmdcancel)).marked = true;
        dialog.setVisible(false);
        if (this.cityLoadingFailed != null) {
            showDialog(dialog);
        }
        this.deleteDialog = new Dialog(Resources.FRAME_PEOPLE + 5, this.context.translate(R.string.loadcity_deletedialog_title), this.context.translate(R.string.loadcity_deletedialog_text), this.gui);
        this.deleteDialog.addCancelButton(Resources.ICON_CANCEL, this.context.translate(R.string.loadcity_deletedialog_cmdcancel)).marked = true;
        this.deleteDialog.addButton(Resources.ICON_TRASH, this.context.translate(R.string.loadcity_deletedialog_cmddelete), new Runnable() {
            @Override
            public final void run() {
                // The delete works on the selected row. It removes the row, deletes its file and
                // logs the boolean result of File.delete(). It then refreshes the current stage so
                // the list is rebuilt.
                int selectedItem = LoadCityStage.this.listBox.selectedItem;
                CityListItem item = (CityListItem) LoadCityStage.this.listBox.getItem(selectedItem);
                File file = item.city.file;
                LoadCityStage.this.listBox.items.remove(item);
                Log.i("LoadCityStage", "Delete city in " + file.getName() + ": " + file.delete());
                LoadCityStage.this.stack.refreshCurrentStage();
            }
        }, false);
        this.deleteDialog.setVisible(false);
        // The delete and copy buttons are hidden when the directory holds no maps.
        page.addButton(Resources.ICON_TRASH, "", false, false, new Runnable() {
            @Override
            public final void run() {
                LoadCityStage.this.showDialog(LoadCityStage.this.deleteDialog);
            }
        }).setVisible(!this.mapDirectory.maps.isEmpty());
        page.addButton(Resources.ICON_COPY, "", false, false, new Runnable() {
            @Override
            public final void run() {
                // The source city is taken from maps at the selected row's index.
                final CityKeeper currentCity = LoadCityStage.this.mapDirectory.maps.get(LoadCityStage.this.listBox.selectedItem);
                String name = currentCity.info.name;
                // Split off a trailing number so the copy gets the next free number
                int length = name.length();
                while (true) {
                    if (length <= 0 || !Character.isDigit(name.charAt(length - 1))) {
                        break;
                    } else {
                        length--;
                    }
                }
                int nextNumber = length < name.length() ? Integer.parseInt(name.substring(length)) + 1 : 2;
                String baseName = length < name.length() ? name.substring(0, length) : name;
                // Tries baseName plus an increasing number until the directory reports the name
                // unused. The loop is left only through the return after the rename dialog is
                // shown.
                while (true) {
                    MapDirectory mapDirectory = LoadCityStage.this.mapDirectory;
                    StringBuilder builder = new StringBuilder().append(baseName);
                    int number = nextNumber;
                    nextNumber = number + 1;
                    String newName = builder.append(number).toString();
                    if (!mapDirectory.isNameInUse(newName)) {
                        RenameDialogBuilder renameDialogBuilder = new RenameDialogBuilder(LoadCityStage.this.gui, LoadCityStage.this.context);
                        // The name typed in the dialog must be a valid city name and not already
                        // used by another map.
                        renameDialogBuilder.filter = new Predicate<String>() {
                            @Override
                            public final boolean apply(String cityName) {
                                return CityKeeper.isCityNameValid(cityName) && !LoadCityStage.this.mapDirectory.isNameInUse(cityName);
                            }
                        };
                        renameDialogBuilder.onOk = new RenameDialogBuilder.Consumer() {
                            @Override
                            public final void accept(Object value) {
                                final String cityName = (String) value;
                                // On OK, a new file is chosen for the typed name and wrapped in a
                                // fresh keeper. The list box is emptied before the copy stage is
                                // pushed.
                                File file = LoadCityStage.this.mapDirectory.findFileForNewCity(cityName);
                                final CityKeeper newCity = new CityKeeper(file, LoadCityStage.this.context);
                                LoadCityStage.this.listBox.items.clear();
                                GameStack gameStack = LoadCityStage.this.stack;
                                Stapel2DGameContext gameContext = LoadCityStage.this.context;
                                int icon = Resources.ICON_COPY;
                                String title = LoadCityStage.this.context.translate(R.string.waiting_copycity);
                                // Runs on the waiting stage's thread. It loads the source, and if
                                // no city results it records the failure and stops. Otherwise the
                                // new keeper saves the loaded city under the new name, together
                                // with a converted preview.
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public final void run() {
                                        currentCity.load();
                                        if (currentCity.getCity() == null) {
                                            LoadCityStage.this.cityLoadingFailed = currentCity;
                                            return;
                                        }
                                        // The city object loaded for currentCity is handed to
                                        // newCity and renamed there.
                                        newCity.setCity(currentCity.getCity());
                                        newCity.getCity().name = cityName;
                                        if (currentCity.info.hasPreview) {
                                            int[] previewData = currentCity.info.previewData;
                                            int previewWidth = currentCity.info.previewWidth;
                                            int previewHeight = currentCity.info.previewHeight;
                                            // Only previewWidth * previewHeight entries are copied
                                            // from previewData into the buffer passed to
                                            // createBitmap.
                                            int[] pixels = new int[previewWidth * previewHeight];
                                            System.arraycopy(previewData, 0, pixels, 0, previewWidth * previewHeight);
                                            // Swap the red and blue channels
                                            for (int index = 0; index < pixels.length; index++) {
                                                int pixel = pixels[index];
                                                // Example: 0xFF112233 becomes 0xFF332211. The alpha
                                                // and green bytes stay put, and the masks keep the
                                                // sign-extending shift from leaking into other
                                                // bytes.
                                                pixels[index] = ((pixel >> 16) & 0xff) | (pixel & 0xff00ff00) | ((pixel & 0xff) << 16);
                                            }
                                            newCity.setPreview(Bitmap.createBitmap(pixels, previewWidth, previewHeight, Bitmap.Config.ARGB_8888));
                                        }
                                        newCity.save();
                                        // After saving, the city is disposed and detached, so
                                        // newCity holds no city afterwards.
                                        newCity.getCity().dispose();
                                        newCity.setCity(null);
                                    }
                                };
                                // The completion runnable is empty. Progress is read from
                                // newCity's progress value.
                                gameStack.push(new WaitingStage(gameContext, title, new Thread(runnable), new Runnable() {
                                    @Override
                                    public final void run() {
                                    }
                                }, newCity.progress));
                            }
                        };
                        renameDialogBuilder.textOk = LoadCityStage.this.context.translate(R.string.dialog_copycity_cmdok);
                        renameDialogBuilder.textCancel = LoadCityStage.this.context.translate(R.string.dialog_copycity_cmdcancel);
                        LoadCityStage.this.showDialog(renameDialogBuilder.build(Resources.ICON_COPY, LoadCityStage.this.context.translate(R.string.dialog_copycity_title), LoadCityStage.this.context.translate(R.string.dialog_copycity_text), newName));
                        return;
                    }
                }
            }
        }).setVisible(!this.mapDirectory.maps.isEmpty());
        // The load button exists only when there is at least one row.
        if (this.listBox.countItems() > 0) {
            this.lastItem = (CityListItem) this.listBox.getItem(this.listBox.selectedItem);
            page.addButton(Resources.ICON_FORWARD, this.context.translate(R.string.loadcity_load), false, true, new Runnable() {
                @Override
                public final void run() {
                    // The keeper is taken from maps at the selected index. Versions below 251 need
                    // the player to confirm before loading.
                    final CityKeeper keeper = LoadCityStage.this.mapDirectory.maps.get(LoadCityStage.this.listBox.selectedItem);
                    if (keeper.info.version < 251) {
                        Dialog oldMapDialog = new Dialog(Resources.FRAME_ZONE_OVERLOADED, LoadCityStage.this.context.translate(R.string.dialog_oldmap_title), LoadCityStage.this.context.translate(R.string.dialog_oldmap_text), LoadCityStage.this.gui);
                        oldMapDialog.addButton(Resources.ICON_OK, LoadCityStage.this.context.translate(R.string.dialog_oldmap_cmdproceed), new Runnable() {
                            @Override
                            public final void run() {
                                LoadCityStage.this.loadCity(keeper);
                            }
                        }, false).marked = true;
                        oldMapDialog.addCancelButton(Resources.ICON_CANCEL, LoadCityStage.this.context.translate(R.string.dialog_oldmap_cmdcancel));
                        oldMapDialog.setVisible(true);
                        return;
                    }
                    LoadCityStage.this.loadCity(keeper);
                }
            }).marked = true;
        }
        page.addButton(Resources.ICON_BACKWARD, this.context.translate(R.string.control_back), true, false, new Runnable() {
            @Override
            public final void run() {
                LoadCityStage.this.stack.pop();
            }
        });
        // With no saved maps, a dialog offers to replace this stage with CreateCityStage or to pop
        // back.
        if (this.mapDirectory.maps.isEmpty()) {
            Dialog noCitiesDialog = new Dialog(Resources.ICON_LOAD, this.context.translate(R.string.dialog_nocities_title), this.context.translate(R.string.dialog_nocities_text), this.gui);
            noCitiesDialog.addButton(Resources.ICON_CITY, this.context.translate(R.string.dialog_nocities_cmdnewcity), new Runnable() {
                @Override
                public final void run() {
                    LoadCityStage.this.stack.pop();
                    LoadCityStage.this.stack.push(new CreateCityStage(LoadCityStage.this.context));
                }
            }, false).marked = true;
            noCitiesDialog.addButton(Resources.ICON_CANCEL, this.context.translate(R.string.dialog_nocities_cmdback), new Runnable() {
                @Override
                public final void run() {
                    LoadCityStage.this.stack.pop();
                }
            }, true);
        }
        this.listBox.shiftY = this.listBoxMovement;
    }

    @Override
    public final void leave() {
        // The state saved here is restored by the next enter(). All renderers are released and
        // both lists are emptied, so enter() creates fresh ones.
        this.listBoxMovement = this.listBox.shiftY;
        this.cityLoadingFailed = null;
        if (this.listBox.countItems() > 0) {
            // Reads maps by the selected row index, which matches the order in which enter() added
            // the rows.
            this.selectedCity = this.mapDirectory.maps.get(this.listBox.selectedItem);
        }
        for (int i = 0; i < this.mapPreviewRenderers.size(); i++) {
            this.mapPreviewRenderers.get(i).release();
        }
        this.mapPreviewRenderers.clear();
        this.waitingForUpload.clear();
        super.leave();
    }

    @Override
    public final void onUpdate() {
        drawBackground();
        // Upload at most one finished preview per frame
        if (!this.waitingForUpload.isEmpty()) {
            for (int i = 0; i < this.waitingForUpload.size(); i++) {
                MapPreviewRenderer mapPreviewRenderer = this.waitingForUpload.get(i);
                if (mapPreviewRenderer.readyForUpload()) {
                    mapPreviewRenderer.upload();
                    // Removing by index is fine here because the method returns right away. Any
                    // other ready renderers are uploaded in later frames.
                    this.waitingForUpload.remove(i);
                    return;
                }
            }
        }
    }

    @Override
    public final void prepare() {
        super.prepare();
    }

    @Override
    public final String toString() {
        return "LoadCityStage";
    }

    /**
     * One list row: the city preview once it is uploaded, the name with author or rank, then map
     * size, habitants, game mode, file size and save version.
     */
    private final class CityListItem extends SmoothHeightListItem {
        private Cursor cursor;
        private MapPreviewRenderer minimap;
        CityKeeper city;

        public CityListItem(MapPreviewRenderer mapPreviewRenderer, CityKeeper cityKeeper) {
            super(cityKeeper.info.name);
            this.cursor = new Cursor();
            this.minimap = mapPreviewRenderer;
            this.city = cityKeeper;
        }

        @Override
        public final void draw(boolean selected, int index, int x, int y, int width, int height, Skin skin) {
            drawBackground(selected, index, x, y, width, height, skin);
            Engine engine = skin.engine;
            LightCityInfo lightCityInfo = this.city.info;
            float availableWidth = width;
            float availableHeight = height;
            // Text starts 2 px in from the row's corner and moves right of the preview once one is
            // drawn.
            this.cursor.resetTo(x + 2, y + 2);
            if (this.minimap.isUploaded) {
                MapPreviewRenderer mapPreviewRenderer = this.minimap;
                // Fade the preview in over 200 ms
                int elapsed = (int) Math.min((int) (SystemClock.uptimeMillis() - mapPreviewRenderer.finished), 200);
                // The preview is drawn at twice (height - 4). A 36 px row, for instance, gives
                // size 32 and a 64 x 64 image, and 70 px are taken from availableWidth.
                int size = height - 4;
                engine.setColor(Colors.WHITE);
                engine.setTransparency(Math.round((elapsed / 200.0f) * 255.0f));
                engine.drawImage(this.minimap.image, x + 2, y + (height / 2), size * 2, size * 2, 0);
                engine.setTransparency(255);
                availableWidth -= (size * 2) + 6;
                this.cursor.moveX((size * 2) + 4);
                // Resetting to the current position makes this the new start, so the second text
                // line at cursor.startX begins right of the preview.
                this.cursor.resetTo(this.cursor.x, this.cursor.y);
            }
            float textWidth = availableWidth - 2.0f;
            float textHeight = availableHeight - 4.0f;
            engine.setColor(selected ? Colors.WHITE : Colors.BLACK);
            engine.drawText(skin.fontBig, this.text, this.cursor.x, this.cursor.y);
            engine.setColor(selected ? Colors.WHITE : Colors.GRAY);
            this.cursor.moveX(skin.fontBig.getWidth(this.text) + 1.0f);
            // Author and rank text are drawn in small font at the same cursor position, just after
            // the name.
            if (!lightCityInfo.author.isEmpty()) {
                String author = String.format(LoadCityStage.this.context.translate(R.string.loadcity_author), lightCityInfo.author);
                engine.drawText(skin.fontSmall, author, this.cursor.x, this.cursor.y, 0.0f, skin.fontBig.getHeight(0), 0.0f, 1.0f);
            }
            if (lightCityInfo.rank != null) {
                engine.drawText(skin.fontSmall, new DraftLocalizer(LoadCityStage.this.context).getTitle(lightCityInfo.rank), this.cursor.x, this.cursor.y);
            }
            // Moves down to the second text line, 2 px below the big font's height.
            this.cursor.y += skin.fontBig.getHeight(0) + 2.0f;
            this.cursor.x = this.cursor.startX;
            float lineHeight = textHeight - (skin.fontBig.getHeight(0) + 2.0f);
            String details = LoadCityStage.this.context.translate(R.string.createcity_mapsize) + " " + LoadCityStage.this.context.translate(MapSize.fromSize(lightCityInfo.width, lightCityInfo.height).localizationId);
            // The habitant count is added only when it is zero or more.
            if (lightCityInfo.habitants >= 0) {
                details = details + ", " + String.format(LoadCityStage.this.context.translate(R.string.game_habitants), Integer.valueOf(lightCityInfo.habitants));
            }
            engine.drawText(skin.fontSmall, details + ", " + LoadCityStage.this.context.translate(R.string.createcity_gamemode) + " " + LoadCityStage.this.context.translate(lightCityInfo.gameMode.localizationId), this.cursor.x, this.cursor.y);
            // File size is shown in whole kilobytes, using integer division; 1536 bytes shows as
            // 1.
            engine.drawText(skin.fontSmall, String.format(LoadCityStage.this.context.translate(R.string.loadcity_kbsize), Long.valueOf(lightCityInfo.size / 1024)), this.cursor.x, this.cursor.y, textWidth, lineHeight, 1.0f, 0.0f);
            int version = lightCityInfo.version;
            boolean premium = lightCityInfo.premium;
            // Saves from an app version older than the running one are tinted: light orange when
            // selected, black otherwise. Newer or equal versions keep the white or gray set above.
            if (version < VersionManager.getInstance().info.versionCode) {
                engine.setColor(selected ? Colors.LIGHT_ORANGE : Colors.BLACK);
            }
            engine.drawText(skin.fontSmall, String.format(LoadCityStage.this.context.translate(premium ? R.string.loadcity_version_premium : R.string.loadcity_version), Integer.valueOf(version)), this.cursor.x, this.cursor.y - 12.0f, textWidth, lineHeight, 1.0f, 0.0f);
            // Restores the skin's default color so later drawing is not tinted.
            engine.setColor(skin.colorDefault);
        }

        @Override
        public final int getTargetHeight(boolean selected) {
            int height = 30;
            if (this.minimap != null) {
                if (selected) {
                    height = 4 + 64;
                } else {
                    height = 4 + 32;
                }
            }
            return height;
        }

        @Override
        public final void onClick(int x, int y) {
            // A second click on the same item loads the city
            if (LoadCityStage.this.lastItem == this) {
                final CityKeeper cityKeeper = this.city;
                if (cityKeeper.info.version < 251) {
                    Dialog dialog = new Dialog(Resources.FRAME_ZONE_OVERLOADED, LoadCityStage.this.context.translate(R.string.dialog_oldmap_title), LoadCityStage.this.context.translate(R.string.dialog_oldmap_text), LoadCityStage.this.gui);
                    dialog.addButton(Resources.ICON_OK, LoadCityStage.this.context.translate(R.string.dialog_oldmap_cmdproceed), new Runnable() {
                        @Override
                        public final void run() {
                            LoadCityStage.this.loadCity(cityKeeper);
                        }
                    }, false).marked = true;
                    dialog.addCancelButton(Resources.ICON_CANCEL, LoadCityStage.this.context.translate(R.string.dialog_oldmap_cmdcancel));
                    dialog.setVisible(true);
                } else {
                    LoadCityStage.this.loadCity(cityKeeper);
                }
            }
            // Updated after the check, so the first click on a row only records it and a second
            // click loads it.
            LoadCityStage.this.lastItem = this;
        }
    }
}
