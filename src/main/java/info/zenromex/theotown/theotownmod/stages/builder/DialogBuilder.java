/*
 * Builds the screenshot dialog, hidden at first, and publishes it in the context's
 * dialogScreenshot field. An eye button is shown only while
 * ScreenshotProcessorBuilder.lastSavedFile is set. Clicking it opens that file in an Android
 * viewer through a FileProvider content URI and then closes the dialog. A cancel button with the
 * OK icon closes the dialog otherwise.
 */
package info.zenromex.theotown.theotownmod.stages.builder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.util.Builder;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.IconButton;

import java.io.File;

public final class DialogBuilder extends Builder<GameStage.GameStageContext> {
    private Master gui;
    /**
     * This field shadows the inherited context with the game context cast to Stapel2DGameContext,
     * so code that needs the stage context must use super.context, as the last line of build does.
     */
    Stapel2DGameContext context;

    Dialog dialogScreenshot;

    public DialogBuilder(GameStage.GameStageContext context) {
        super(context);

        this.gui = context.getGUI();
        this.context = ((Stapel2DGameContext) context.getGameContext());
    }

    @Override
    public final void build() {
        dialogScreenshot = new Dialog(Resources.ICON_CAMERA, this.context.translate(R.string.dialog_screenshot_title), this.context.translate(R.string.dialog_screenshot_text), gui);

        // The button sits in the third part of the dialog's line control, as tall as that part's
        // client area, and is marked after construction.
        new IconButton(Resources.ICON_EYE, this.context.translate(R.string.dialog_screenshot_show), 0, 0, 0, dialogScreenshot.lineControl.thirdPart.getClientHeight(), dialogScreenshot.lineControl.thirdPart) {
            @Override
            public final boolean isVisible() {
                return ScreenshotProcessorBuilder.lastSavedFile != null;
            }

            @Override
            protected final void onClick() {
                // The static field is read once into a local, so the null check and the URI both
                // use the same file even if the field changes meanwhile.
                final File pureFile = ScreenshotProcessorBuilder.lastSavedFile;
                if (pureFile != null) {
                    super.onClick();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The authority must be the package name plus ".provider" to match a
                    // FileProvider declared under that name. The read-grant flag lets the outside
                    // viewer open the content URI.
                    Uri uri = FileProvider.getUriForFile(context.context, context.context.getApplicationContext().getPackageName() + ".provider", pureFile);
                    intent.setDataAndType(uri, "image/*");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // If no app can view images, the exception is only printed, and the dialog
                    // still closes on the next line.
                    try {
                        context.context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    dialogScreenshot.setVisible(false);
                }
            }
        }.marked = true;
        dialogScreenshot.addCancelButton(Resources.ICON_OK, this.context.translate(R.string.dialog_screenshot_cmdok));
        dialogScreenshot.setVisible(false);

        ((GameStage.GameStageContext) super.context).dialogScreenshot = dialogScreenshot;
    }
}
