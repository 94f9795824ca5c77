/*
 * Fills the tile dialog for a tile holding a building; it accepts any tile whose building is
 * non-null. finish adds controls to the dialog: skipping construction by paying or by watching a
 * video, renaming through the title, an untouchable toggle, weather presets, an upgrade picker and
 * a tank patrol toggle. The getters supply the title, text, icon, sound, city info pages and
 * influence vector. Each method reads the building and draft cached by setContext, so setContext
 * must run first. Text is built from translated format strings and from live city components such
 * as the date, people, traffic and coverage data.
 */
package info.zenromex.theotown.theotownmod.stages.tiledialog;

import android.util.Log;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultPeople;
import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.DefaultWeather;
import info.zenromex.theotown.theotownmod.components.coverage.Aspect;
import info.zenromex.theotown.theotownmod.components.coverage.CoverageAspect;
import info.zenromex.theotown.theotownmod.components.coverage.CoverageCalculator;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.components.management.attribute.Attribute;
import info.zenromex.theotown.theotownmod.components.management.attribute.AttributeFactory;
import info.zenromex.theotown.theotownmod.components.management.attribute.ConcreteAttributeContainer;
import info.zenromex.theotown.theotownmod.components.traffic.CarTrafficHandler;
import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.CarController;
import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.TankController;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.draft.UpgradeDraft;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.VideoAdStage;
import info.zenromex.theotown.theotownmod.stages.cityinfo.CityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.EducationCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.HealthCityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Icon;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.SensitiveGadget;
import info.zenromex.theotown.theotownmod.stapel2d.util.MinimumSelector;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.ui.BuyOrVideoDialog;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.ui.RenameDialogBuilder;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.Selector;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableUpgrade;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;
import info.zenromex.theotown.theotownmod.util.Localizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BuildingInformation extends AbstractBuildingInformation {

    @Override
    public final boolean canHandle() {
        return building != null;
    }

    @Override
    public final boolean isMutualExclusive() {
        return false;
    }

    @Override
    public final void finish(final Dialog dialog, final Stapel2DGameContext context, final Setter<Stage> stageVisitor) {
        // A negative daysBuilt means construction still has that many days to go, and only then is
        // the skip button added.
        long date = ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay();
        long daysBuilt = building.getDaysBuilt(date);
        if (building.inConstruction() && daysBuilt < 0) {
            final int daysToSkip = (int) -daysBuilt;
            // Buildings with buildTime under 20 skip for free. Otherwise the price is width times
            // remaining days, halved by integer division: width 3 and 10 days give 15, and width 1
            // and 1 day give 0.
            final int diamondPrice = draft.buildTime < 20 ? 0 : Math.max(draft.width * daysToSkip / 2, 0);

            // Clicking opens a buy-or-video dialog. daysToSkip and diamondPrice are final locals
            // captured by the nested callbacks, so they keep the values from when this dialog was
            // built.
            new IconButton(Resources.ICON_PLAYFASTFAST, translator.translate(R.string.dialog_buildnow_title), 0, 0, 0, dialog.lineControl.thirdPart.getClientHeight(), dialog.lineControl.thirdPart) {
                @Override
                protected final void onClick() {
                    super.onClick();

                    String text = BuildingInformation.this.translator.translate(R.string.dialog_buildnow_title);
                    // The buy dialog shows the remaining days in its text and runs the given
                    // setter when the purchase goes through.
                    final Dialog d =
                            new BuyOrVideoDialog(Resources.ICON_PLAYFASTFAST, text,
                                    String.format(BuildingInformation.this.translator.translate(R.string.dialog_buildnow_text), daysToSkip),
                                    (Master) this.getAbsoluteParent(),
                                    diamondPrice,
                                    new Setter() {
                                        @Override
                                        public void set(Object obj) {
                                            // Paying completes construction at once through a
                                            // CityModifier on this city, and the tile dialog is
                                            // then hidden.
                                            final CityModifier modifier = new CityModifier(BuildingInformation.this.city);
                                            modifier.finishBuilding(BuildingInformation.this.building);

                                            dialog.setVisible(false);
                                        }
                                    },
                                    null,
                                    context,
                                    "Skip skip build time");

                    // The video option is added only when skipping costs diamonds; a free skip
                    // gets no ad button.
                    if (diamondPrice > 0) {
                        final VideoAdStage stage =
                                new VideoAdStage(new Setter() {

                                    @Override // Video has been watched
                                    public void set(Object obj) {
                                        Analytics.instance.logEvent("Video skip30 days", "wachted ad", "");
                                        int DAY_SKIP = 30; // in days
                                        // A watched video moves buildDay 30 days earlier instead
                                        // of calling finishBuilding, and both dialogs are closed.
                                        BuildingInformation.this.building.buildDay -= DAY_SKIP;

                                        d.setVisible(false); // Close SkipBuildTime dialog
                                        dialog.setVisible(false); // Close current dialog
                                    }
                                });

                        // The ad button sits in the buy dialog's own line control and is marked.
                        // It stays disabled until the video stage reports it is loaded, and a
                        // click hands the stage to stageVisitor.
                        new IconButton(Resources.ICON_PLAY_AD_VIDEO, String.format(BuildingInformation.this.translator.translate(R.string.dialog_skipbuildtime_ad), 30), 0, 0, 0,
                                d.lineControl.getClientHeight(), d.lineControl.thirdPart, (byte) 0) {
                            @Override
                            protected void onClick() {
                                super.onClick();

                                stageVisitor.set(stage);
                            }

                            @Override
                            public boolean isEnabled() {
                                return stage.isLoaded();
                            }
                        }.marked = true;
                    }

                    d.setVisible(true);
                }
            };
        }

        // An invisible gadget that fills the title label makes the whole title tappable. A tap
        // opens a rename dialog prefilled with the current title.
        new SensitiveGadget(0, 0, 0, 0, dialog.lblTitle) {
            @Override
            protected void onClick() {
                super.onClick();

                RenameDialogBuilder builder = new RenameDialogBuilder((Master) dialog.contentPane.getAbsoluteParent(), context);
                builder.onOk = new RenameDialogBuilder.Consumer() {
                    @Override
                    public void accept(Object obj) {
                        String value = (String) obj;
                        // Blank or whitespace-only input stores null, so getTitle falls back to
                        // the generated title instead of an empty name. The label is then
                        // refreshed from getTitle.
                        value = value.trim().isEmpty() ? null : value;
                        BuildingInformation.this.building.name = value;
                        dialog.lblTitle.setText(BuildingInformation.this.getTitle());
                    }
                };
                builder.build(Resources.ICON_EDIT, BuildingInformation.this.translator.translate(R.string.dialog_renamebuilding_title), BuildingInformation.this.translator.translate(R.string.dialog_renamebuilding_text), BuildingInformation.this.getTitle()).setVisible(true);
            }
        }.fillParent();
        // The edit marker is drawn at half scale inside the title label. The engine scale is reset
        // to 1 afterwards so later drawing through the same engine is not shrunk.
        final Icon editIcon = new Icon(Resources.ICON_EDIT, 0, 0, 0, dialog.lblTitle) {
            @Override
            public void draw(int offX, int offY) {
                int x = offX + this.x;
                int y = offY + this.y;
                final Engine engine = skin.engine;
                engine.setScale(0.5f, 0.5f);
                engine.drawImage(Resources.IMAGE_WORLD, x, y, width, height, 1f, 0.5f, frame);
                engine.setScale(1f, 1f);
            }
        };
        editIcon.fillParent();
        editIcon.setAlignment(1.0f, 0.5f);

        // The untouchable toggle exists only for RCI building types other than decorations, the
        // same set that gets people counts in getText.
        if (building.draft.buildingType.rci && building.draft.buildingType != BuildingType.DECORATION) {
            new IconButton(Resources.ICON_UNTOUCHABLE,
                    translator.translate(R.string.buildinginfo_untouchable),
                    0, 0, 0, dialog.lineControl.firstPart.getClientHeight(), dialog.lineControl.firstPart) {

                @Override
                public void draw(int offsetX, int offsetY) {
                    // The pressed nine-patch is drawn while the flag is set, so the button shows
                    // the current untouchable state on every frame.
                    if (BuildingInformation.this.building.untouchable) {
                        this.drawNinePatch(offsetX, offsetY, skin.npButtonDown);
                    } else {
                        this.drawNinePatch(offsetX, offsetY, skin.npButtonDefault);
                    }
                    this.drawChildren(offsetX, offsetY);
                }

                @Override
                protected void onClick() {
                    super.onClick();
                    BuildingInformation.this.building.untouchable = !BuildingInformation.this.building.untouchable;
                }
            };
        }

        // Weather presets appear only when the draft id matches and the building is working. The
        // weather component is read from component slot 12.
        if (building.draft.id.equals("$weather_machine00") && building.isWorking()) {
            final DefaultWeather weather = (DefaultWeather) city.components[12];
            // Each preset button writes a fixed time into the weather component, locks it, sets
            // Settings.weather and closes the dialog. isPressed compares against the same literal,
            // so each pair of literals must stay equal or the active preset will not show as
            // pressed.
            new IconButton(Resources.ICON_WEATHER_SUNNY, "", 0, 0, 0, dialog.lineControl.getClientHeight(), dialog.lineControl.thirdPart) {
                @Override
                protected void onClick() {
                    super.onClick();
                    dialog.setVisible(false);
                    weather.time = 290373;
                    weather.timeLocked = true;
                    Settings.weather = true;
                }

                @Override
                protected boolean isPressed() {
                    return weather.timeLocked && weather.time == 290373;
                }
            };
            new IconButton(Resources.ICON_WEATHER_RAINY, "", 0, 0, 0, dialog.lineControl.getClientHeight(), dialog.lineControl.thirdPart) {
                @Override
                protected void onClick() {
                    super.onClick();
                    dialog.setVisible(false);
                    weather.time = 849711;
                    weather.timeLocked = true;
                    Settings.weather = true;
                }

                @Override
                protected boolean isPressed() {
                    return weather.timeLocked && weather.time == 849711;
                }
            };
            new IconButton(Resources.ICON_WEATHER_LIGHTING, "", 0, 0, 0, dialog.lineControl.getClientHeight(), dialog.lineControl.thirdPart) {
                @Override
                protected void onClick() {
                    super.onClick();
                    dialog.setVisible(false);
                    weather.time = 622697;
                    weather.timeLocked = true;
                    Settings.weather = true;
                }

                @Override
                protected boolean isPressed() {
                    return weather.timeLocked && weather.time == 622697;
                }
            };
            // The play button unlocks the weather time and shows as pressed whenever no preset is
            // locked.
            new IconButton(Resources.ICON_PLAY, "", 0, 0, 0, dialog.lineControl.getClientHeight(), dialog.lineControl.thirdPart) {
                @Override
                protected boolean isPressed() {
                    return !weather.timeLocked;
                }

                @Override
                protected void onClick() {
                    super.onClick();
                    weather.timeLocked = false;
                    dialog.setVisible(false);
                    Settings.weather = true;
                }
            };
        }

        // Upgrades are offered only once construction is done. The label shows installed upgrades
        // against those the draft allows, such as 1 of 3.
        if (building.draft.hasUpgrades() && !building.inConstruction()) {
            new IconButton(Resources.ICON_UPGRADE, String.format(translator.translate(R.string.buildinginfo_upgrades), building.upgrades.size(), building.draft.upgrades.size()),
                    0, 0, 0, dialog.lineControl.firstPart.getClientHeight(), dialog.lineControl.firstPart) {

                @Override
                protected void onClick() {
                    super.onClick();
                    // The dialog is reused: its buttons and content are cleared and replaced by a
                    // selector over one SelectableUpgrade for each draft upgrade, in draft order.
                    dialog.clearButtons();
                    dialog.contentPane.removeAllChildren();

                    List<Selectable> list = new ArrayList<Selectable>();
                    for (int i = 0; i < BuildingInformation.this.building.draft.upgrades.size(); i++) {
                        list.add(new SelectableUpgrade(BuildingInformation.this.city, BuildingInformation.this.building.draft.upgrades.get(i), BuildingInformation.this.building));
                    }

                    final Selector selector = new Selector(BuildingInformation.this.translator.translate(R.string.buildinginfo_upgrade), dialog.contentPane, list);
                    dialog.abuseFor(selector);

                    // Selecting any upgrade rebuilds the selector, so every entry reflects the
                    // changed building.
                    for (Selectable selectable : list)
                        selectable.setOnSelect(new Runnable() {
                            @Override
                            public void run() {
                                selector.rebuild();
                            }
                        });

                    dialog.addHiddenCancelButton();
                }
            };
        }

        // The military headquarters can toggle the patrol of the tank
        if (draft.id.equals("$mltry_hq00")) {
            // Scans the car controllers of the traffic component in slot 7 for the first one whose
            // class is exactly TankController. Subclasses do not match, because classes are
            // compared with equals.
            CarTrafficHandler carHandler = ((DefaultTraffic) city.components[7]).getTrafficHandler(CarTrafficHandler.class);
            CarController tankController = null;
            for (int i = 0; i < carHandler.carControllers.size(); i++) {
                tankController = carHandler.carControllers.get(i);
                if (tankController.getClass().equals(TankController.class)) {
                    break;
                }
                // Resetting to null after each miss leaves tankController null when no tank
                // exists, and then no patrol button is added.
                tankController = null;
            }

            final TankController tank = (TankController) tankController;
            if (tank != null) {
                new IconButton(Resources.PEOPLE_GENERAL, translator.translate(R.string.buildinginfo_patrol), 0, 0, 0, dialog.lineControl.getClientHeight(), dialog.lineControl.firstPart) {
                    @Override
                    protected boolean isPressed() {
                        // The button shows as pressed while the tank patrols, and a click flips
                        // the flag on that controller.
                        return tank.patrol;
                    }

                    @Override
                    protected void onClick() {
                        tank.patrol = !tank.patrol;
                    }
                };
            }
        }
    }

    @Override
    public final CityInfo[] getCityInfos() {
        switch (building.draft.buildingType) {
            case EDUCATION:
                return new CityInfo[]{new EducationCityInfo()};
            case MEDIC:
                return new CityInfo[]{new HealthCityInfo()};
            default:
                return null;
        }
    }

    @Override
    public final int getIcon() {
        return building.draft.buildingType.icon;
    }

    @Override
    public final int[] getInfluenceVector() {
        // A building under construction has no influence.
        if (building.inConstruction())
            return null;

        // With no upgrades the draft's own array is returned. With upgrades it is copied first, so
        // the sums are not written into the draft's array, and then each upgrade vector is added
        // element by element: [2,0] plus an upgrade [1,3] gives [3,3]. Each upgrade vector must be
        // at least as long as the draft's.
        int[] vec = draft.influenceInduceVector;
        List<UpgradeDraft> upgrades = building.upgrades;
        if (!upgrades.isEmpty()) {
            vec = Arrays.copyOf(vec, vec.length);
            for (int i = 0; i < upgrades.size(); i++) {
                for (int j = 0; j < vec.length; j++) {
                    vec[j] += upgrades.get(i).influenceInduceVector[j];
                }
            }
        }
        return vec;
    }

    @Override
    public final int getSound() {
        // The draft's own click sound wins unless it is -1. Otherwise the sound follows the
        // building type and falls back to the superclass default.
        if (draft.soundClick != -1)
            return draft.soundClick;

        switch (building.draft.buildingType) {
            case RESIDENTIAL:
                return Resources.SOUND_RESIDENTIAL;
            case COMMERCIAL:
                return Resources.SOUND_COMMERCIAL;
            case INDUSTRIAL:
                return Resources.SOUND_INDUSTRIAL;
            case EDUCATION:
                return Resources.SOUND_SCHOOL;
            case MEDIC:
                return Resources.SOUND_MEDIC;
            case PARK:
                return Resources.SOUND_PARK;
            case SPORT:
                return Resources.SOUND_SPORT;
            case FIRE_BRIGADE:
                return Resources.SOUND_FIREDEPARTMENT;
            case POLICE:
                return Resources.SOUND_POLICE;
            case ENERGY:
                return Resources.SOUND_POWER;
            case WATER:
                return Resources.SOUND_BUILD_WATER;
            default:
                return super.getSound();
        }
    }

    @Override
    public final String getText() {
        String string;
        // Under construction the text shows progress. Remaining days are clamped at 0, and
        // progress is 100 minus the remaining share of buildTime: 10 days left of 40 gives 75.
        if (building.inConstruction()) {
            long date = ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay();
            long daysBuilt = building.getDaysBuilt(date);
            int daysToBuild = Math.max((int) -daysBuilt, 0);
            // buildTime is floored at 1 to avoid dividing by zero, and the result is then clamped
            // to 0..100.
            float prc = Math.max(100 - 100f * daysToBuild / Math.max(building.draft.buildTime, 1), 0);
            prc = Math.min(prc, 100);
            string = String.format(translator.translate(R.string.buildinginfo_construction), prc, daysToBuild);
            // Capacity counts habitants plus workers. Residential base types use the habitants
            // text, and other RCI types use the worker text.
            int habitants = draft.habitants + draft.workers;
            BuildingType btype = building.draft.buildingType;
            if (btype.getBaseType() == BuildingType.RESIDENTIAL) {
                int current = Math.min(0, habitants);
                string += "\n" + String.format(translator.translate(R.string.buildinginfo_habitants), current, habitants);
            } else if (btype.rci) {
                int current = Math.min(0, habitants);
                string += "\n" + String.format(translator.translate(R.string.buildinginfo_worker), current, habitants);
            }
        } else {
            // Finished RCI buildings other than decorations show the people counted in the
            // building, rounded and capped at capacity, followed by happiness data.
            if (building.draft.buildingType.rci && building.draft.buildingType != BuildingType.DECORATION) {
                int current = Math.round(((DefaultPeople) city.components[9]).countPeopleInBuilding(building));
                int habitants = draft.habitants + draft.workers;
                if (building.draft.buildingType == BuildingType.RESIDENTIAL) {
                    current = Math.min(current, habitants);
                    string = String.format(translator.translate(R.string.buildinginfo_habitants), current, habitants);
                } else {
                    current = Math.min(current, habitants);
                    string = String.format(translator.translate(R.string.buildinginfo_worker), current, habitants);
                }
                ConcreteAttributeContainer con = (ConcreteAttributeContainer) building.attributeContainer;
                // An empty building, or one without an attribute container, stops after the people
                // line.
                if (building.isEmpty || con == null)
                    return string;
                // Finds the lowest value among visible happiness attributes. The index into the
                // attribute list matches the index into con.values.
                MinimumSelector<Attribute> selector = new MinimumSelector<Attribute>();
                AttributeFactory.prepare();
                List<Attribute> attributes = AttributeFactory.attributes;
                for (int i = 0; i < attributes.size(); i++) {
                    Attribute attr = attributes.get(i);
                    if (!attr.visible || !attr.happiness)
                        continue;
                    float val = con.values[i];
                    if (val < 0) // not initialized
                        continue;

                    selector.assume(attr, val);

                    Log.i("HappinessEva", attr + ": " + val);
                }
                // The weakest attribute is named only when its value is below 1, and it is shown
                // as a percent: 0.4 gives 40.
                if (selector.hasResult() && selector.minValue < 1) {
                    Attribute minAt = selector.getMinimum();
                    float prc = 100 * selector.minValue;
                    String aName = translator.translate(minAt.nameId);
                    string += "\n" + String.format(translator.translate(R.string.buildinginfo_happiness_comp), aName, prc);
                }
                // Overall happiness is clamped to 0..1 before it is shown as a percent.
                float happiness = con.getHappiness();
                happiness = Math.min(Math.max(happiness, 0), 1);
                string += "\n" + String.format(translator.translate(R.string.buildinginfo_happiness), 100 * happiness);
            } else {
                // Other buildings show the draft's localized description, then a blank line before
                // the money and coverage lines.
                DraftLocalizer localizer = new DraftLocalizer(translator);
                string = localizer.getText(draft);
                string += '\n';

                // Money lines are skipped in infinite-money mode. A positive monthly price shows
                // as a cost, a negative one as income of its absolute value, and zero adds
                // nothing.
                if (!city.mode.infinityMoney) {
                    int monthlyCosts = building.getMonthlyPrice();

                    if (monthlyCosts > 0) {
                        string += "\n";
                        string += String.format(translator.translate(R.string.draftselector_monthlyprice), Localizer.localizeMoney(monthlyCosts, false));
                    } else if (monthlyCosts < 0) {
                        string += "\n";
                        string += String.format(translator.translate(R.string.draftselector_monthlyincome), Localizer.localizeMoney(-monthlyCosts, false));
                    }
                }

                CoverageCalculator coverageCalculator = ((DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT]).coverageCalculator;
                // For each coverage aspect the building provides, the line shows the amount used
                // against the amount provided. Aspects it provides nothing of are left out.
                for (int id : CoverageAspect.values) {
                    Aspect aspect = coverageCalculator.aspects[id];
                    int used = building.usedAspectAmount[id];
                    int provided = aspect.providedAmount(building);
                    if (aspect.providedAmount(building) > 0)
                        string += "\n" + String.format(translator.translate(CoverageAspect.textIds[id]), used, provided);
                }
            }
        }
        return string;
    }

    @Override
    public final String getTitle() {
        // A name set through renaming wins over any generated title.
        if (building.name != null)
            return building.name;

        // Residential, commercial and industrial-like types (farm and harbor included) get a title
        // for levels 0 to 2. Any other level or type breaks out to the draft's localized title.
        switch (building.draft.buildingType) {
            case RESIDENTIAL:
                switch (building.getLevel()) {
                    case 0:
                        return translator.translate(R.string.buildinginfo_res0);
                    case 1:
                        return translator.translate(R.string.buildinginfo_res1);
                    case 2:
                        return translator.translate(R.string.buildinginfo_res2);
                }
                break;
            case COMMERCIAL:
                switch (building.getLevel()) {
                    case 0:
                        return translator.translate(R.string.buildinginfo_com0);
                    case 1:
                        return translator.translate(R.string.buildinginfo_com1);
                    case 2:
                        return translator.translate(R.string.buildinginfo_com2);
                }
                break;
            case INDUSTRIAL:
            case FARM:
            case HARBOR_IND:
            case HARBOR_PIER:
                switch (building.getLevel()) {
                    case 0:
                        return translator.translate(R.string.buildinginfo_ind0);
                    case 1:
                        return translator.translate(R.string.buildinginfo_ind1);
                    case 2:
                        return translator.translate(R.string.buildinginfo_ind2);
                }
                break;
            default:
                break;
        }

        DraftLocalizer localizer = new DraftLocalizer(translator);
        return localizer.getTitle(building.draft);
    }
}
