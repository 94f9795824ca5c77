/*
 * Wraps a Draft supplied by a subclass through getDraft so it can be listed as a selectable entry,
 * with title and text taken from a DraftLocalizer built on the city's translator. isActive filters
 * out missing, hidden and dev drafts, and drafts gated behind an unfulfilled feature that cannot
 * be bought. build fills the label list with the count limit, upgrades, power, water, price,
 * monthly cost and unmet requirements, and may add rank and feature buy buttons. Subclasses
 * override the zero or -1 defaults to make those labels appear. The static stageSetter and context
 * must be assigned before any buy dialog or features stage is opened, because those callbacks pass
 * them on.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultRequirement;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.draft.requirement.FeatureRequirement;
import info.zenromex.theotown.theotownmod.draft.requirement.RankRequirement;
import info.zenromex.theotown.theotownmod.draft.requirement.SingleRequirement;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Features;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.FeaturesStage;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.gui.TextFrame;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.stapel2d.util.StaticGetter;
import info.zenromex.theotown.theotownmod.ui.BuyOrVideoDialog;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;
import info.zenromex.theotown.theotownmod.util.Localizer;

import java.util.List;

/** Converts drafts to {@link Selectable}s and provide some additional information. */
public abstract class SelectableDraft extends DefaultSelectable {

	/**
	 * Shared by every instance; handed to BuyOrVideoDialog and used to push a FeaturesStage, so it
	 * has to be set up front.
	 */
	public static Setter<Stage> stageSetter;
	public static Stapel2DGameContext context;

	/**
	 * Source of the translator, the game mode, the city components and the state that requirements
	 * are checked against.
	 */
	protected City city;

	public SelectableDraft(City city) {
		this.city = city;
	}
	
	/**
	 * Called afresh by most methods here rather than cached; an implementation may return a new
	 * object each time, as SelectableMarker does.
	 */
	public abstract Draft getDraft();
	
	@Override
	public String getTitle() {
		// A localizer is made on each call, so the city's current translator is always used.
		DraftLocalizer localizer = new DraftLocalizer(city.translator);
		return localizer.getTitle(getDraft());
	}
	
	@Override
	public String getText() {
		DraftLocalizer localizer = new DraftLocalizer(city.translator);
		return localizer.getText(getDraft());
	}
	
	@Override
	public boolean isActive() {
		Draft draft = getDraft();
		// A null draft counts as inactive; dev drafts only show in infinite-money mode.
		if(draft == null || draft.hidden || (draft.dev && !city.mode.infinityMoney))
			return false;
		
		// Only the first single requirement is inspected: a non-buyable feature that is not yet
		// fulfilled hides the entry, while a buyable one keeps it visible so build can offer a buy
		// button.
		if(draft.hasRequirement()) {
			SingleRequirement requirement = draft.requirement.singleRequirements.get(0);
			if(requirement instanceof FeatureRequirement && !(((FeatureRequirement) requirement).getFeature().buyable)) {
				if(!draft.requirement.singleRequirements.get(0).isFullfilled(city))
					return false;
			}
		}
		return !draft.hidden;
	}
	
	@Override
	public boolean hasRequirement() {
		// Unlike isActive, this and isUnlocked expect getDraft to return non-null.
		return getDraft().hasRequirement();
	}
	
	@Override
	public boolean isUnlocked() {
		return getDraft().isUnlocked();
	}
	
	@Override
	public int getSelectIcon() {
		return Resources.ICON_BUILD;
	}
	
	@Override
	public String getSelectText() {
		return city.translator.translate(R.string.draftselector_cmdbuild);
	}
	
	@Override
	public final String getSelectId() {
		// Appending the draft id gives each draft its own id; being final, subclasses cannot
		// change this scheme.
		return super.getSelectId() + getDraft().id;
	}
	
	@Override
	public final boolean isMarkable() {
		return true;
	}
	
	public abstract int getPrice();
	
	/**
	 * Compared with getMaxCount in build to color the limit label; the default 0 means nothing
	 * counted yet.
	 */
	public int getActualCount() {
		return 0;
	}
	
	/** Returns the maximum count, or -1 for unlimited. */
	public int getMaxCount() {
		return -1;
	}
	
	/**
	 * Positive means a cost label, negative an income label showing the absolute value, and zero
	 * shows nothing.
	 */
	public int getMonthlyPrice() {
		return 0;
	}

	/**
	 * The defaults of 0 here and for power and water suppress their labels in build.
	 */
	public int getUpgrades() {
		return 0;
	}

	public int getPower() {
		return 0;
	}

	public int getWater() {
		return 0;
	}
	
	@Override
	public void build(Panel panel) {
		super.build(panel);
		
		final Translator translator = city.translator;
		Draft draft = getDraft();
		// A negative value means unlimited and shows no label; maxCount 1 picks the "only one"
		// string, and 3 picks the "only n" string formatted with 3.
		final int maxCount = getMaxCount();
		if(maxCount >= 0) {
			String text = String.format(translator.translate(maxCount == 1 ? R.string.draftselector_onlyone : R.string.draftselector_onlyn), maxCount);
			TextFrame maxCountView = new TextFrame(text, 0, 0, getLabelList().getClientWidth(), 0, getLabelList()) {
				@Override
				public Color getColor() {
					// Re-evaluated on each getColor, so the color follows live counts: with max 2,
					// one built gives green and two give red.
					int actualCount = getActualCount();
					return maxCount > actualCount ? Colors.DARK_GREEN : Colors.DARK_RED;
				}
			};
			// The frame is created with height 0, so its height is set from the measured text and
			// the list is laid out again.
			maxCountView.setSize(getLabelList().getClientWidth(), maxCountView.calculateTextHeight());
			getLabelList().layout();
		}
		if(getUpgrades() > 0)
			new Label(String.format(city.translator.translate(R.string.draftselector_upgrades), getUpgrades()), 0, 0, 0, getLabelHeight(), getLabelList());
		if(getPower() > 0)
			new Label(String.format(city.translator.translate(R.string.draftselector_power), getPower()), 0, 0, 0, getLabelHeight(), getLabelList());
		if(getWater() > 0)
			new Label(String.format(city.translator.translate(R.string.draftselector_water), getWater()), 0, 0, 0, getLabelHeight(), getLabelList());
		// No price label when the price is 0 or in infinite-money mode.
		if(getPrice() > 0 && !city.mode.infinityMoney) {
			new Label("", 0, 0, 0, getLabelHeight(), getLabelList()) {
				int price = getPrice();
				// Starting one below the price forces a mismatch, so the first onUpdate fills in
				// the empty text; a price of 500 gives lastPrice 499.
				int lastPrice = price - 1;
				
				Budget budget = ((Budget) city.components[CityComponent.TYPE_BUDGET]);
				
				@Override
				public void draw(int x, int y) {
					// Color is picked on each draw from whether the budget can currently pay the
					// price: green if so, red otherwise.
					if(budget.canSpend(price))
						color.setTo(0, 100, 0, 255);
					else
						color.setTo(100, 0, 0, 255);
					super.draw(x, y);
				}
				
				@Override
				protected void onUpdate() {
					super.onUpdate();
					
					// The price is re-read on each update, but the text is only reformatted when
					// it differs from the last shown value.
					price = getPrice();
					if(lastPrice != price) {
						lastPrice = price;
						setText(String.format(translator.translate(R.string.draftselector_price), Localizer.localizeMoney(price, false)));
					}
				}
			};
		}
		if(!city.mode.infinityMoney) {
			// For example, -200 produces the monthly income label with 200.
			int mP = getMonthlyPrice();
			if(mP > 0)
				new Label(String.format(city.translator.translate(R.string.draftselector_monthlyprice), Localizer.localizeMoney(mP, false)),
						0, 0, 0, getLabelHeight(), getLabelList());
			else if(mP < 0)
				new Label(String.format(city.translator.translate(R.string.draftselector_monthlyincome), Localizer.localizeMoney(-mP, false)),
						0, 0, 0, getLabelHeight(), getLabelList());
		}
		
		// Requirement labels and buttons are only shown while the draft is still locked.
		if(draft.hasRequirement() && !isUnlocked()) {
			final List<SingleRequirement> singleRequirements = draft.requirement.singleRequirements;
			RankRequirement rankRequirement = null;
			for(int i = 0; i < singleRequirements.size(); i ++) {
				final SingleRequirement singleRequirement = singleRequirements.get(i);
				// Fulfilled feature requirements are left out; every other requirement is listed
				// even when fulfilled, with its color following its state.
				if(singleRequirement instanceof FeatureRequirement && singleRequirement.isFullfilled(city))
					continue;
				new Label(singleRequirement.localize(translator), 0, 0, 0, getLabelHeight(), getLabelList()) {
					@Override
					public Color getColor() {
						return singleRequirement.isFullfilled(city) ? Colors.DARK_GREEN : Colors.DARK_RED;
					}
				};
				// An important requirement ends the list after its own label, so later
				// requirements, rank ones included, are not shown or considered.
				if(singleRequirement.isImportant())
					break;
				// Keeps the last unfulfilled rank requirement seen before the loop ends, which
				// decides the rank button below.
				if(singleRequirement instanceof RankRequirement && !singleRequirement.isFullfilled(city))
					rankRequirement = (RankRequirement) singleRequirement;
			}
			
			if(rankRequirement != null && !Settings.hideRankFeature) {
				String title = translator.translate(R.string.features_getrank);
				final RankRequirement rank = rankRequirement;
				// Placed in line next to the build command, with the same height as cmdBuild.
				IconButton button = new IconButton(Resources.ICON_DIAMOND, title, 0, 0, 0, cmdBuild.getHeight(), line) {
					@Override
					public void draw(int x, int y) {
						super.draw(x, y);
					}
					
					@Override
					public boolean isVisible() {
						// Visible only while the rank is unmet and Features reports that it can be
						// unlocked for this city.
						return !rank.isFullfilled(city) && Features.getInstance().canUnlockRank(city, rank.getRank());
					}
					
					@Override
					protected void onClick() {
						// Rechecked on click so a stale button does nothing once the rank is met
						// or can no longer be unlocked.
						if(!isVisible())
							return;
						
						final FeatureDraft feature = Features.getInstance().getUnlockRankFeature(city, rank.getRank());
						// On success the setter stores the required rank as newRank on the city
						// component cast to DefaultRequirement.
						BuyOrVideoDialog message = new BuyOrVideoDialog(Resources.ICON_RANK,
								translator.translate(R.string.features_getrank),
								translator.translate(R.string.dialog_getrank_text),
								(Master) panel.getAbsoluteParent(),
								feature.priceDiamonds,
								new Setter<Object>() {
									@Override
									public void set(Object value) {
										((DefaultRequirement) city.components[11]).newRank = rank.getRank();
									}
								}, stageSetter, context, feature.id);
						message.setVisible(true);
					}
				};
				button.id = "cmdGetRank";
			}

			// Only the first requirement decides whether the feature buy and info buttons appear.
			final SingleRequirement requirement = draft.requirement.singleRequirements.get(0);
			if(requirement instanceof FeatureRequirement) {
				final FeatureDraft feature = ((FeatureRequirement) requirement).getFeature();
				if(!feature.isUnlocked()) {
					if(feature.buyable) {
						// The line's first part is cleared so the buy and info buttons take its
						// place.
						line.firstPart.removeAllChildren();
						addButton(Resources.ICON_FEATURES, translator.translate(R.string.features_buy), new Runnable() {
							@Override
							public void run() {
								DraftLocalizer localizer = new DraftLocalizer(translator);
								String title = localizer.getTitle(feature);
								String description = localizer.getText(feature);
								BuyOrVideoDialog message = new BuyOrVideoDialog(Resources.ICON_FEATURES,
										title, description, (Master) panel.getAbsoluteParent(),
										feature.priceDiamonds,
										
										new Setter<Object>() {
											@Override
											public void set(Object value) {
												// After the purchase the panel is emptied and
												// rebuilt so labels and buttons reflect the new
												// state.
												GameHandler.getInstance().buyFeature(feature);
												panel.removeAllChildren();
												build(panel);
											}
										}, stageSetter, context, feature.id);
								message.setVisible(true);
							}
						}, new StaticGetter<>(true));
						addButton(Resources.ICON_INFO, "", new Runnable() {
							@Override
							public void run() {
								// Opens the features stage for this feature, then rebuilds the
								// panel the same way as after a purchase.
								stageSetter.set(new FeaturesStage(context, feature));
								panel.removeAllChildren();
								build(panel);
							}
						}, new StaticGetter<>(true)).id = "cmdGetFeature";
					}
				}
			}
		}
		
		// Debug aid: prints the draft id in small gray text, only for unlocked drafts with both
		// debug flags on.
		if(Settings.debugMode && Settings.experimentalFeatures && isUnlocked()) {
			Label label = new Label(draft.id, 0, 0, 0, 6, getLabelList());
			label.setColor(Colors.LIGHT_GRAY);
			label.setFont(Resources.skin.fontSmall);
		}
	}
}
