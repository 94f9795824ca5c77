/*
 * Shows the about and credits page: a Credits list of topic headings, each followed by entries
 * that have an icon and a name and can optionally open a web page. buildCharacter turns an icon, a
 * text and a link into a Credits.Character; an entry with an empty link gets no click action.
 * enter() fills the list in display order, moves the back and homepage buttons directly onto gui
 * and frees the page's background panel. Every link opens through an ACTION_VIEW intent, and a
 * missing handler app is only logged.
 */
package info.zenromex.theotown.theotownmod.stages;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.ui.Credits;
import info.zenromex.theotown.theotownmod.ui.Page;

public final class CreditsStage extends BaseStage {

	/**
	 * The link opened by the first heading and by the homepage button.
	 */
	private static String HOMEPAGE_THEOTOWN = "http://www.game.example/";

	public CreditsStage(Stapel2DGameContext context) {
		super(context);
	}
	
	/**
	 * Returns an entry whose click action is null when url is empty; otherwise the action opens
	 * url in whatever app handles ACTION_VIEW.
	 */
	private Credits.Character buildCharacter(int icon, String text, final String url) {
		Runnable click = null;
		// An empty url means a plain entry without a link.
		if (url.length() > 0) {
			click = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					try {
						intent.setData(uri);
						context.context.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
				}
			};
		}

		// Final copies so the anonymous Character can capture these values.
		final Runnable finalAction = click;
		final String finalText = text;
		final int finalIcon = icon;
		return new Credits.Character() {

			@Override
			public String getName() {
				return finalText;
			}

			@Override
			public int getIcon() {
				return finalIcon;
			}

			@Override
			public Runnable onClick() {
				return finalAction;
			}
		};
	}

	@Override
	public void drop() {
		super.drop();
	}
	
	@Override
	public void enter() {
		super.enter();

		Page page = new Page(context, context.translate(R.string.about_title), Resources.FRAME_PEOPLE + 11, gui);
		// Tapping outside the page closes the credits.
		page.onBackgroundClick = new Runnable() {
			@Override
			public void run() {
				stack.pop();
			}
		};

		// The list is sized 2 units larger than gui in each direction.
		Credits credits = new Credits(gui.getWidth() + 2, gui.getHeight() + 2, gui, context);
		credits.setPadding(10, 0, 10, 0);

		// Entries that appear under several topics are built once here and added more than once
		// below.
		final Credits.Character CHAR_ZENROMEX = buildCharacter(Resources.LOGO_ZENROMEX, "Studio Example", "http://www.studio.example/");
		final Credits.Character CHAR_LOBBY_DIVINUS = buildCharacter(Resources.LOGO_LOBBY, "Member One", "http://www.game.example/forum/memberlist.php?mode=viewprofile&u=15");
		final Credits.Character CHAR_THEO = buildCharacter(Resources.LOGO_THEO, "Member Two", "http://www.game.example/forum/memberlist.php?mode=viewprofile&u=2");
		final Credits.Character CHAR_PHOENIX = buildCharacter(Resources.LOGO_PHOENIX, "Artist Three", "");
		final Credits.Character CHAR_LUCAS = buildCharacter(Resources.LOGO_LUCAS, "Composer Four", "https://www.youtube.com/user/ComposerFour");
		final Credits.Character CHAR_STAPEL2D = buildCharacter(Resources.LOGO_STAPEL2D, "stapel2D", "");

		// Entries show in the order they are added: each addTopic starts a heading, and the
		// addCharacter calls after it are listed under it. This first heading uses the game logo
		// and opens the homepage.
		credits.addTopic(Resources.FRAME_LOGO_THEOTOWN, context.translate(R.string.about_text), new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(HOMEPAGE_THEOTOWN);
				try {
					intent.setData(uri);
					context.context.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		});
		credits.addCharacter(CHAR_ZENROMEX);
		// The later headings pass -1 as icon and no click action.
		credits.addTopic(-1, context.translate(R.string.about_idea), null);
		credits.addCharacter(CHAR_LOBBY_DIVINUS);
		credits.addCharacter(CHAR_THEO);
		credits.addTopic(-1, context.translate(R.string.about_programming), null);
		credits.addCharacter(CHAR_LOBBY_DIVINUS);
		credits.addTopic(-1, context.translate(R.string.about_graphics), null);
		credits.addCharacter(CHAR_THEO);
		credits.addCharacter(CHAR_LOBBY_DIVINUS);
		credits.addCharacter(CHAR_PHOENIX);
		credits.addTopic(-1, context.translate(R.string.about_translation), null);
		credits.addCharacter(buildCharacter(Resources.LOGO_MAXIME, "Contributor A [French]", "http://www.contributor-a.example/"));
		credits.addCharacter(buildCharacter(Resources.LOGO_BLAZE, "Contributor B [Polish]", ""));
		credits.addCharacter(buildCharacter(Resources.LOGO_AZULA, "Contributor C [Chinese]", ""));
		credits.addCharacter(buildCharacter(Resources.LOGO_HERNAN, "Contributor D [Spanish]", ""));
		// Entries without their own logo pass 0 as icon.
		credits.addCharacter(buildCharacter(0, "Contributor E (Example team) [Italian]", ""));
		credits.addCharacter(buildCharacter(0, "Contributor F [Korean]", ""));
		credits.addCharacter(buildCharacter(0, "Contributor G [Czech]", ""));
		credits.addCharacter(buildCharacter(0, "Contributor H [Portuguese]", ""));
		credits.addCharacter(buildCharacter(Resources.LOGO_HAKANUCKUS, "Contributor I [Turkish]", ""));
		credits.addCharacter(buildCharacter(Resources.LOGO_DANIIL, "Contributor J [Russian]", ""));
		credits.addCharacter(buildCharacter(0, "Contributor K [Malaysian]", ""));
		credits.addCharacter(buildCharacter(Resources.LOGO_RONNIE, "Contributor L [Ukrainian]", ""));
		credits.addCharacter(buildCharacter(Resources.LOGO_Bearbear65, "Contributor M [Japanese]", ""));
		credits.addCharacter(buildCharacter(Resources.LOGO_DUSKO, "Contributor N [Serbian]", ""));
		credits.addTopic(-1, context.translate(R.string.about_music), null);
		credits.addCharacter(CHAR_LUCAS);
		credits.addTopic(-1, context.translate(R.string.about_engine), null);
		credits.addCharacter(CHAR_STAPEL2D);
		credits.addTopic(-1, context.translate(R.string.about_thanks), null);
		credits.addCharacter(buildCharacter(0, "Contributor O", ""));
		credits.addCharacter(buildCharacter(0, "Contributor K", ""));
		credits.addCharacter(buildCharacter(0, "Contributor P", ""));
		credits.addCharacter(buildCharacter(0, "Contributor Q", ""));
		credits.addCharacter(buildCharacter(0, "Contributor R", ""));
		credits.addCharacter(buildCharacter(0, "Contributor S", ""));
		credits.addCharacter(buildCharacter(0, "Contributor T", ""));
		credits.addCharacter(buildCharacter(0, "Contributor U", ""));
		credits.addCharacter(buildCharacter(Resources.LOGO_DUSKO, "Contributor N", ""));
		credits.addCharacter(buildCharacter(Resources.ICON_CITY, context.translate(R.string.about_community), "http://www.game.example"));

		Button btnCancel = page.addButton(Resources.ICON_BACKWARD, context.translate(R.string.about_cmdback), true, false, new Runnable() {
			@Override
			public void run() {
				stack.pop();
			}
		});
		// Set to its current absolute position, then added straight to gui.
		btnCancel.setPosition(btnCancel.getAbsoluteX(), btnCancel.getAbsoluteY());
		gui.addChild(btnCancel);
		Button btnHome = page.addButton(Resources.ICON_CITY, context.translate(R.string.about_homepage), false, true, new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(HOMEPAGE_THEOTOWN);
				try {
					intent.setData(uri);
					context.context.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		});
		// The homepage button is marked and added to gui in the same way as the back button.
		btnHome.marked = true;
		btnHome.setPosition(btnHome.getAbsoluteX(), btnHome.getAbsoluteY());
		gui.addChild(btnHome);
		// Frees the page's background panel after both buttons have been added to gui.
		page.panelBackground.free();
	}
	
	@Override
	public void leave() {
		super.leave();
	}
	
	@Override
	public void onUpdate() {
		drawBackground();
	}
	
	@Override
	public void prepare() {
		super.prepare();
	}
	
	@Override
	public String toString() {
		return "CreditsStage";
	}
}
