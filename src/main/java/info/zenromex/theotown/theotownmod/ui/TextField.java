/*
 * Overlays a native Android EditText on this gadget's rectangle. The view is created, placed,
 * shown and removed through runOnUiThread, using the static currentActivity and mainLayout, which
 * must be set before construction. The game thread reads the typed text by polling: each onUpdate
 * copies the last snapshot taken on the UI thread into text, calls onTextChange if it differed,
 * and schedules a new snapshot. readField, lastContent and textVersion are shared between both
 * threads. setText increments textVersion, so any snapshot scheduled earlier is dropped instead of
 * overwriting the new text.
 */
package info.zenromex.theotown.theotownmod.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;

public class TextField extends Gadget {
	/**
	 * Stays null until the creating runnable has run on the UI thread, so every UI-side use checks
	 * it.
	 */
	EditText editText;
	
	public static RelativeLayout mainLayout;
	public static Activity currentActivity;
	public static View view;
	
	public String text = "";
	
	/**
	 * Gates polling in onUpdate. It becomes true only on the UI thread, once the view exists or
	 * has received new text.
	 */
	boolean readField = false;
	String lastContent;
	volatile int textVersion;

	public TextField(int x, int y, int width, int height, Gadget parent) {
		super(x, y, width, height, parent);
		
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				editText = new EditText(currentActivity.getApplicationContext());
				mainLayout.addView(editText, new ViewGroup.LayoutParams(
		                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				editText.setTextColor(Color.BLACK);
				editText.setBackgroundColor(Color.rgb(220, 220, 220));
				editText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
				editText.setAlpha(0.95f);
				// Before Honeycomb the view has no setX/setY, so the position is set through
				// RelativeLayout margins instead.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					editText.setX(rect.x);
					editText.setY(rect.y);
				} else {
					RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
			                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lparams.leftMargin = rect.x;
					lparams.topMargin = rect.y;
					editText.setLayoutParams(lparams);
				}
				editText.setWidth(rect.width);
				editText.setHeight(rect.height);
				// The text size is a third of the height in pixels, so a height of 30 gives 10 px.
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rect.height / 3);
				
				readField = true;
			}
		});
		setShape(x, y, width, height);
	}
	
	@Override
	public final void draw(int x, int y) {
		// Only the children are drawn here; Android renders the text field itself.
		drawChildren(x, y);
	}
	
	@Override
	protected final void onUpdate() {
		super.onUpdate();
		if(readField) {
			// After setText, lastContent stays null until a fresh snapshot arrives, so text keeps
			// the value that was set.
			if(lastContent != null) {
				boolean changed = !text.equals(lastContent);
				text = lastContent;
				if(changed) onTextChange();
			}
			// A setText between scheduling and running this runnable changes textVersion, and the
			// stale read is then skipped.
			final int version = textVersion;
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(editText != null && version == textVersion) {
						lastContent = editText.getText().toString();
						readField = true;
					}
				}
			});
		}
	}
	
	/**
	 * Hook for subclasses, called on the game thread from onUpdate after text has been updated.
	 */
	public void onTextChange() {}
	
	public final void setText(final String text) {
		// Clearing readField and lastContent first stops onUpdate from reverting text to an older
		// snapshot before the UI thread applies the new value.
		readField = false;
		textVersion++;
		lastContent = null;
		this.text = text;
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(editText != null) {
					editText.setText(text);
					readField = true;
				}
			}
		});
	}
	
	@Override
	public final void setVisible(boolean visible) {
		// UI-thread work is scheduled only when visibility actually changes.
		if(visible != this.visible) {
			super.setVisible(visible);
			if(visible) {
				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(editText != null) {
							editText.setVisibility(View.VISIBLE);
						}
					}
				});
			} else {
				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(editText != null) {
							// GONE, unlike INVISIBLE, also frees the view's space in mainLayout.
							editText.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	}
	
	@Override
	public final void layout() {
		super.layout();
		// The native view is moved to the rectangle that super.layout has just computed.
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(editText != null) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						editText.setX(rect.x);
						editText.setY(rect.y);
					} else {
						RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
				                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						lparams.leftMargin = rect.x;
						lparams.topMargin = rect.y;
						editText.setLayoutParams(lparams);
					}
					editText.setWidth(rect.width);
					editText.setHeight(rect.height);
					editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rect.height / 3);
				}
			}
		});
	}
	
	@Override
	public final void free() {
		super.free();
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Detaches the native view from whatever ViewGroup holds it; freeing the gadget
				// alone would leave it on screen.
				if(editText!=null && editText.getParent() != null && editText.getParent() instanceof ViewGroup)
					((ViewGroup)(editText.getParent())).removeView(editText);
			}
		});
	}

}
