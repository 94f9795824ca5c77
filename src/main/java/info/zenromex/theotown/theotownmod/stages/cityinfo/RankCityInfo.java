/*
 * Lists the ranks of Drafts.RANKS, in list order, as clickable rows on a list-based city info
 * page. A flag starts true and turns false after the row of the requirement component's new rank,
 * so that rank and all before it are drawn black with an OK icon and later ones are drawn gray. A
 * rank counts as purchasable when Features allows unlocking it and Settings.hideRankFeature is
 * off. Clicking such a row opens a buy-or-video dialog; clicking any other row opens a RankStage,
 * but only for ranks up to the city's current one.
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultRequirement;
import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.draft.RankDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Features;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.RankStage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.stapel2d.util.StaticGetter;
import info.zenromex.theotown.theotownmod.ui.BuyOrVideoDialog;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

public final class RankCityInfo extends ListBasedCityInfo {

    @Override
    public void build(final City city, final Gadget parent, final Stapel2DGameContext context, final GameStack gameStack) {
        super.build(city, parent, context, gameStack);

        DraftLocalizer localizer = new DraftLocalizer(city.translator);
        boolean above = true;

        for (int i = 0; i < Drafts.RANKS.size(); i++) {
            final RankDraft rankDraft = Drafts.RANKS.get(i);
            // Decided once per row at build time and captured by the click handler, so a purchase
            // changes this row's look or click behavior only after the page is built again.
            final boolean canBeBought = Features.getInstance().canUnlockRank(city, rankDraft)
                    && !Settings.hideRankFeature;
            // The needed-XP template is filled with the rank's xp through String.format;
            // purchasable ranks get the unlock text appended after five spaces.
            String description = String.format(city.translator.translate(
                    R.string.rank_needed_xp), rankDraft.xp);
            if (canBeBought) {
                description += "     " + city.translator.translate(R.string.features_getrank);
            }
            // Color and icon depend on above. With ranks A, B, C and new rank B, A and B show
            // black with ICON_OK, while C is gray with ICON_DIAMOND if purchasable, or icon id 0
            // otherwise.
            addClickableItem(
                    new StaticGetter<String>(localizer.getTitle(rankDraft)),
                    new StaticGetter<String>(description),
                    above ? Colors.BLACK : Colors.GRAY,
                    above ? Resources.ICON_OK : canBeBought ? Resources.ICON_DIAMOND : 0, new Runnable() {
                        @Override
                        public void run() {
                            if (canBeBought) {
                                // diamond
                                final FeatureDraft draft = Features.getInstance().getUnlockRankFeature(city, rankDraft);
                                // The dialog is given the diamond price and id of the unlock
                                // feature. Its first setter stores this rank as the requirement
                                // component's newRank, and its second pushes whatever Stage it
                                // receives onto the game stack.
                                BuyOrVideoDialog dialog = new BuyOrVideoDialog(Resources.ICON_RANK, context.translate(
                                        R.string.features_getrank), context.translate(
                                        R.string.dialog_getrank_text), (Master) parent.getAbsoluteParent(),
                                        draft.priceDiamonds,
                                        new Setter() {
                                            @Override
                                            public void set(Object value) {
                                                ((DefaultRequirement) city.components[11]).newRank = rankDraft;
                                            }
                                        },
                                        new Setter() {
                                            @Override
                                            public void set(Object value) {
                                                gameStack.push((Stage) value);
                                            }
                                        },
                                        context, draft.id
                                );
                                dialog.setVisible(true);

                            } else {
                                // normal
                                if (rankDraft.ordinal <= city.rank.ordinal) {
                                    // A rank whose ordinal is above the city's current rank does
                                    // nothing on click unless it is purchasable.
                                    gameStack.push(new RankStage(context, city, rankDraft));
                                }
                            }
                        }
                    }
            );

            // Checked after the row is added, so the matching rank itself still counts as reached
            // and only later rows turn gray; if no rank matches, every row stays black.
            if (rankDraft == ((DefaultRequirement) city.components[11]).getNewRank()) {
                above = false;
            }
        }
    }

    @Override
    public int getIcon() {
        return Resources.ICON_RANK;
    }

    @Override
    public int getTitleId() {
        return R.string.ci_rank_title;
    }

    @Override
    public String toString() {
        return "Rank";
    }
}
