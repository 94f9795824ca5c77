package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.TaskManager;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;

/**
 * Shows an information window to the user, explaining what to do to complete the current task.
 * This window is shown only as long as the task is not completed.
 */
public final class TaskCompletionDialogShower {

    /**
     * Nothing is shown for an already completed task. Showing the dialog does not complete the
     * task. Only the button callback does, so until then the dialog can be shown again.
     */
    public static void showDialog(final int titleId, final int messageId,
                                  final Translator translator, final Master master,
                                  final TaskManager.Task task) {
        if (!task.completed) {
            Dialog dialog = new Dialog(Resources.PEOPLE_MANAGER,
                    translator.translate(titleId),
                    translator.translate(messageId),
                    master);
            dialog.addButton(Resources.ICON_OK, translator.translate(R.string.control_gotit),
                    new Runnable() {

                        @Override
                        public void run() {
                            // Runs when the user presses the confirm button.
                            task.complete();
                        }
                    }, false).marked = true;
            dialog.setVisible(true);
        }
    }
}
