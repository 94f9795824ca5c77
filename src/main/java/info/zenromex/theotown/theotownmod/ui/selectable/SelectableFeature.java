/*
 * Presents a FeatureDraft as a selectable entry with a diamond icon and a select text supplied by
 * the caller. A purchased feature is no longer selectable, and build swaps the build button for an
 * "already bought" label; a feature unlocked in another way instead names the draft that unlocked
 * it. Unlocked features get an OK mark drawn in the corner of the preview.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.TimeSpan;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

public final class SelectableFeature extends DefaultSelectable {

	private Translator translator;
	private DraftLocalizer localizer;
	private FeatureDraft featureDraft;
	private String selectText;
	
	public SelectableFeature(Translator translator, FeatureDraft featureDraft, String selectText) {
		this.translator = translator;
		// The localizer is created once here and reused by the title, text and build methods.
		this.localizer = new DraftLocalizer(translator);
		this.featureDraft = featureDraft;
		this.selectText = selectText;
	}
	
	@Override
	protected int getPreviewFrame() {
		// Uses the first frame when frames exist, otherwise the cancel icon.
		return featureDraft.frames != null ? featureDraft.frames[0] : Resources.ICON_CANCEL;
	}
	
	@Override
	public String getTitle() {
		return localizer.getTitle(featureDraft);
	}
	
	@Override
	public String getText() {
		return localizer.getText(featureDraft);
	}
	
	@Override
	public int getSelectIcon() {
		return Resources.ICON_DIAMOND;
	}
	
	@Override
	public String getSelectText() {
		return selectText;
	}
	
	@Override
	public boolean allowEasySelect() {
		return false;
	}
	
	@Override
	public boolean isSelectable() {
		// Selection stays possible until the feature is purchased, even when it is already
		// unlocked.
		return !featureDraft.isPurchased();
	}
	
	@Override
	public boolean isActive() {
		// Active if not hidden OR if hidden and already unlocked
		return !featureDraft.hidden || featureDraft.isUnlocked();
	}
	
	@Override
	public void build(Panel panel) {
		super.build(panel);
		
		// Purchase is checked first, so its message takes precedence over the unlocked message.
		if(featureDraft.isPurchased())
			replaceBuildButton(translator.translate(R.string.features_alreadybought), Colors.DARK_GREEN);
		else if(featureDraft.isUnlocked()) {
			String unlockReason = String.format(translator.translate(R.string.features_included),
					localizer.getTitle(featureDraft.getUnlockedReason()));
			
			replaceBuildButton(unlockReason, Colors.DARK_GREEN);
		}
		
		// The time label only appears for a positive time.
		if(featureDraft.time > 0)
			new Label(String.format(translator.translate(R.string.featureselector_time), TimeSpan.localize(featureDraft.time)),
					0, 0, 0, getLabelHeight(), getLabelList());
	}
	
	@Override
	public void drawPreview(Engine engine, int x, int y) {
		super.drawPreview(engine, x, y);
		
		if(featureDraft.isUnlocked())
			engine.drawImage(Resources.IMAGE_WORLD, x + getPreviewWidth() - 26, y + getPreviewHeight() - 26, Resources.ICON_OK);
	}
	
	/**
	 * The label takes cmdBuild's position and size in the same parent, left-aligned and vertically
	 * centered, and then cmdBuild is removed so only the message remains.
	 */
	private void replaceBuildButton(String text, Color textColor) {
		Label textLabel = new Label(text, cmdBuild.getX(), cmdBuild.getY(),
				cmdBuild.getClientWidth(), cmdBuild.getClientHeight(), cmdBuild.getParent());
		textLabel.setAlignment(0.0f, 0.5f);
		textLabel.setColor(textColor);
		cmdBuild.getParent().removeChild(cmdBuild);
	}
}
