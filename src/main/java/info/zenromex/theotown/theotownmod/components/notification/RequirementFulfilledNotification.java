/*
 * Announces that a building draft has just become available through fulfilled requirements.
 * checkCondition pulls newly unlocked drafts from the requirement component until one is a
 * BuildingDraft with no rank or feature requirement, and keeps it in currentDraft until the
 * notification is closed. The ID, message and build action all use that stored draft, and onClose
 * clears it so the next check can pick another draft.
 */
package info.zenromex.theotown.theotownmod.components.notification;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.UpgradeDraft;
import info.zenromex.theotown.theotownmod.draft.requirement.FeatureRequirement;
import info.zenromex.theotown.theotownmod.draft.requirement.RankRequirement;
import info.zenromex.theotown.theotownmod.draft.requirement.SingleRequirement;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Notification;
import info.zenromex.theotown.theotownmod.map.components.NotificationAction;
import info.zenromex.theotown.theotownmod.map.components.Requirement;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

import java.util.List;

public final class RequirementFulfilledNotification extends Notification {
    /**
     * Draft being announced; stays set across checks until onClose, so one draft is shown at a
     * time.
     */
    Draft currentDraft;
    /**
     * Made once in the constructor and reused by the build action.
     */
    ToolResolver resolver;

    public RequirementFulfilledNotification(City city) {
        super(city);
        resolver = new ToolResolver(city);
    }

    @Override
    public final boolean checkCondition() {
        // While a draft is held no new drafts are taken, so drafts unlocked meanwhile wait for a
        // later check.
        if (currentDraft == null) {
            // Slot 11 of the city components is cast to Requirement.
            Requirement requirement = (Requirement) city.components[11];
            // Takes drafts one at a time until one qualifies or none remain; a draft that fails
            // the checks is not stored here.
            while (requirement.hasNewUnlockedDraft() && currentDraft == null) {
                Draft unlocked = requirement.getNewUnlockedDraft();
                if (unlocked instanceof BuildingDraft) {
                    boolean isOKAY = true;
                    // Stops at the first rank or feature requirement; drafts with either kind are
                    // not announced.
                    for (int i = 0; i < unlocked.requirement.singleRequirements.size() && isOKAY; i++) {
                        SingleRequirement requ = unlocked.requirement.singleRequirements.get(i);
                        if (requ instanceof RankRequirement || requ instanceof FeatureRequirement)
                            isOKAY = false;
                    }
                    // Only reached for BuildingDraft instances, so the cast cannot fail.
                    if (isOKAY)
                        currentDraft = (BuildingDraft) unlocked;
                }
            }
        }
        return currentDraft != null;
    }

    @Override
    public final List<NotificationAction> getActions() {
        List<NotificationAction> list = super.getActions();
        // No build action is added while no building draft is held.
        if (currentDraft instanceof BuildingDraft)
            list.add(new NotificationAction(Resources.ICON_BUILD, new Runnable() {
                @Override
                public final void run() {
                    // Picks the build tool for the draft, passing -1, then closes the notice,
                    // which clears currentDraft through onClose.
                    RequirementFulfilledNotification.this.city.applyComponent(RequirementFulfilledNotification.this.resolver.resolve((BuildingDraft) RequirementFulfilledNotification.this.currentDraft, -1));
                    RequirementFulfilledNotification.this.close();
                }
            }));
        return list;
    }

    @Override
    public final String getID() {
        // Including the draft's unified ID keeps the ID distinct for each announced draft.
        if (currentDraft != null)
            return "$requirementdraft_" + currentDraft.getUnifiedId();
        else return "$requirementnone";
    }

    @Override
    public final int getIconID() {
        return Resources.PEOPLE_MAYOR;
    }

    @Override
    public final String getMessage() {
        Translator TOTranslator = city.translator;
        DraftLocalizer localizer = new DraftLocalizer(TOTranslator);
        // Building drafts fill the building wording with the draft title; upgrade drafts also fill
        // in the parent's title; anything else gets a fixed English fallback.
        if (currentDraft instanceof BuildingDraft)
            return String.format(TOTranslator.translate(R.string.notify_requirementbuilding), localizer.getTitle(currentDraft));
        if (currentDraft instanceof UpgradeDraft) {
            UpgradeDraft upgrade = (UpgradeDraft) currentDraft;
            return String.format(TOTranslator.translate(R.string.notify_requirementupgrade), localizer.getTitle(currentDraft), localizer.getTitle(upgrade.parent));
        }
        return "Requirement fulfilled for " + localizer.getTitle(currentDraft);
    }

    @Override
    public final void onClose() {
        super.onClose();
        // Clearing the draft here lets checkCondition look for the next unlocked draft.
        currentDraft = null;
    }
}
