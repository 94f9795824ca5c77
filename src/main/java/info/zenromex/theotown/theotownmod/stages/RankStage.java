/*
 * Shows what a city gains on reaching a rank and lists the drafts that rank unlocks. The
 * constructor taking only a city performs the promotion itself: it moves city.rank to the rank the
 * requirement component reports, credits the summed award to the budget and collects every rank
 * passed. The constructor taking a RankDraft only previews that one rank. enter() builds a Page
 * from the collected ranks, the award and the showHeader flag, and its buttons either pop the
 * stage or swap it for a CityInfoStage.
 */
package info.zenromex.theotown.theotownmod.stages;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultRequirement;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.RankDraft;
import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.draft.UpgradeDraft;
import info.zenromex.theotown.theotownmod.draft.ZoneDraft;
import info.zenromex.theotown.theotownmod.draft.requirement.FeatureRequirement;
import info.zenromex.theotown.theotownmod.draft.requirement.RankRequirement;
import info.zenromex.theotown.theotownmod.draft.requirement.SingleRequirement;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.resources.TaskManager;
import info.zenromex.theotown.theotownmod.stages.cityinfo.CityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RankCityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.ui.Page;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.Selector;
import info.zenromex.theotown.theotownmod.ui.TaskCompletionDialogShower;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableBuildingDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableRoadDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableUpgrade;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableZone;
import info.zenromex.theotown.theotownmod.ui.selectable.Separator;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;
import info.zenromex.theotown.theotownmod.util.Localizer;

import java.util.ArrayList;
import java.util.List;

public final class RankStage extends BaseStage {
	City city;
	/**
	 * Rank before the promotion. The preview constructor leaves it null, and it is only read when
	 * deciding on separators.
	 */
	private RankDraft oldRank;
	/**
	 * Ranks whose unlocks are listed, highest first after a promotion.
	 */
	private List<RankDraft> ranks = new ArrayList<RankDraft>();
	private int award;
	/**
	 * True for a real promotion. It enables the congratulation header, the rank-reached task
	 * dialog, the separators and the rank info button.
	 */
	private boolean showHeader;
	
	public RankStage(Stapel2DGameContext context, City city) {
		super(context);
		this.city = city;
		
		DefaultRequirement requirement = (DefaultRequirement) city.components[11];
		oldRank = city.rank;
		RankDraft newRank = requirement.getNewRank();
		city.rank = newRank;
		award = 0;
		// Walks down from the new rank to just above the old one. With old ordinal 2 and new 4, it
		// adds the awards of ranks 4 and 3 and lists them in that order. A new rank not above the
		// old one leaves the award at 0 and the list empty.
		for (int i = newRank.ordinal; i > oldRank.ordinal; i--) {
			award += Drafts.RANKS.get(i).award;
			ranks.add(Drafts.RANKS.get(i));
		}
		showHeader = true;
		
		((Budget) city.components[CityComponent.TYPE_BUDGET]).earn(award);
		requirement.nextDay();
		requirement.lastUnlocked.clear();
		
		Analytics.instance.logRankUpgrade(newRank);
		
		// The sound and achievement are skipped in infinite-money mode and for ranks without an
		// achievement id.
		if (newRank.achievementId != null && !city.mode.infinityMoney) {
			SoundPlayer.instance.play(Resources.SOUND_NEWRANK, SoundType.GAME);
			GameHandler.getInstance().unlockAchievement(newRank.achievementId, false);
		}
	}
	
	public RankStage(Stapel2DGameContext context, City city, RankDraft rankDraft) {
		super(context);
		this.city = city;
		ranks.add(rankDraft);
		award = rankDraft.award;
		showHeader = false;
	}
	
	@Override
	protected final void bind(GameStack stack) {
		super.bind(stack);
		
		// In infinite-money mode the stage removes itself as soon as it is bound, so nothing is
		// shown. The promoting constructor has already changed the rank and budget by then.
		if (city.mode.infinityMoney)
			stack.pop();
	}
	
	public final void enter() {
		super.enter();
		Translator translator = city.translator;

		final CityInfo rankInfo = new RankCityInfo();
		String title = showHeader ? translator.translate(R.string.rank_title) : new DraftLocalizer(translator).getTitle(ranks.get(0));
		final Page page = new Page(context, title, Resources.ICON_RANK, gui);
		page.onBackgroundClick = new Runnable() {
			public final void run() {
				stack.pop();
			}
		};
		
		// Running y position inside the page content. The header takes 15 px for the sentence and
		// 20 px for the banner, so the list starts at 35 when the header is shown and at 0
		// otherwise.
		int currentY = 0;
		if (showHeader) {
			RankDraft newRank = city.rank;
			
			Label label = new Label(String.format(translator.translate(R.string.rank_newrank), city.name), 0, currentY, 0, 15, page.panelContent);
			currentY += 15;
			
			label = new Label(new DraftLocalizer(translator).getTitle(newRank), 0, currentY, page.panelContent.getClientWidth(), 20, page.panelContent) {
				@Override
				public final void draw(int x, int y) {
					skin.engine.setColor(Colors.MARINE_BLUE);
					// Fills the label's padded client area with marine blue before the text. It
					// then restores the skin's default color so later drawing is not tinted.
					skin.engine.drawImage(Resources.IMAGE_WORLD, this.x + x + paddingLeft, this.y + y + paddingTop, getClientWidth(), getClientHeight(), Resources.FRAME_RECT);
					skin.engine.setColor(skin.colorDefault);
					super.draw(x, y);
				}
			};
			label.setColor(Colors.WHITE);
			label.setAlignment(0.5f, 0.5f);
			label.setFont(gui.getSkin().fontBig);
			
			currentY += 20;
			TaskCompletionDialogShower.showDialog(R.string.task_reachrank_title, R.string.task_reachrank_text, context, gui, TaskManager.getInstance().TASK_REACH_RANK);
		}
		
		if (city.mode.hasGameLogic() && !city.mode.infinityMoney) {
			if (award > 0) {
				// Right aligned, so it shares its line with the label of available drafts
				Label labelBudget = new Label(String.format(translator.translate(R.string.rank_reward), Localizer.localizeMoney(award, false)), 0, currentY, page.panelContent.getClientWidth(), 15, page.panelContent);
				labelBudget.setAlignment(1, 0.5f);
			}
			
			// For each rank, every visible draft with requirements is scanned, checking its single
			// requirements in order. An unmet FeatureRequirement stops the scan, and the first
			// RankRequirement naming this rank adds one entry. A feature requirement listed after
			// the matching rank requirement therefore does not block the draft.
			List<Selectable> list = new ArrayList<Selectable>();
			for (RankDraft rank : ranks) {
				for (Draft draft : Drafts.ALL.values()) {
					if (draft.hasRequirement() && !draft.hidden) {
						List<SingleRequirement> requirements = draft.requirement.singleRequirements;
						for (int i = 0; i < requirements.size(); i++) {
							SingleRequirement requirement = requirements.get(i);
							if (requirement instanceof FeatureRequirement && !requirement.isFullfilled(city))
								break;
							
							if (requirement instanceof RankRequirement && ((RankRequirement) requirement).getRank() == rank) {
								Selectable selectable = null;
								// Only buildings, roads, zones and upgrades get an entry. Other
								// draft kinds leave selectable null, and the scan goes on.
								if (draft instanceof BuildingDraft) {
									selectable = new SelectableBuildingDraft(city, (BuildingDraft) draft);
								} else if (draft instanceof RoadDraft) {
									selectable = new SelectableRoadDraft(city, (RoadDraft) draft);
								} else if (draft instanceof ZoneDraft) {
									selectable = new SelectableZone(city, Drafts.resolveZone((ZoneDraft) draft));
								} else if (draft instanceof UpgradeDraft) {
									selectable = new SelectableUpgrade(city, (UpgradeDraft) draft, null);
								}

								if (selectable != null) {
									selectable.setOnSelect(new Runnable() {
										@Override
										public final void run() {
											// Picking an entry pops stages until a GameStage is on
											// top or the stack is empty.
											while (!stack.stages.isEmpty() && !(stack.peek() instanceof GameStage))
												stack.pop();
										}
									});
									list.add(selectable);
									break;
								}
							}
						}
					}
				}
				// During a promotion, a separator follows each rank's entries unless the rank is
				// the old one or has an ordinal of 1 or below.
				if (rank != oldRank && showHeader && rank.ordinal > 1)
					list.add(new Separator());
			}
			if (!list.isEmpty()) {
				new Label(translator.translate(R.string.rank_available), 0, currentY, 0, 15, page.panelContent);
				currentY += 15;
				
				// The selector panel takes all the height left below the available label.
				Panel panel = new Panel(0, currentY, page.panelContent.getClientWidth(), page.panelContent.getClientHeight() - currentY, page.panelContent);
				new Selector(null, panel, list, true);
			}
		}

		page.addButton(Resources.ICON_OK, city.translator.translate(R.string.control_ok), false, true, new Runnable() {
			public final void run() {
				stack.pop();
			}
		}).marked = true;

		if (showHeader) {
			page.addButton(rankInfo.getIcon(), city.translator.translate(rankInfo.getTitleId()), true, false, new Runnable() {
				public final void run() {
					stack.pop();
					// The rank page is popped before the info stage is pushed, so the info stage
					// takes its place on the stack. The background city setting is handed over to
					// it.
					CityInfoStage stage = new CityInfoStage(city, context);
					stage.selectCityInfo(rankInfo);
					stage.ownBackgroundCity = ownBackgroundCity;
					stack.push(stage);
				}
			});
		}
	}
	
	@Override
	public final void onUpdate() {
		drawBackground();
	}
	
	public final void prepare() {
		super.prepare();
	}
}
