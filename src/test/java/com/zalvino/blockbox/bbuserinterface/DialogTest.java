/*
 * Robolectric test of BBDialog on a real Activity. It shows a two-button dialog, finds its texts
 * and buttons by walking the window's view tree, and clicks the buttons to check the order in
 * which registered listeners hear them. It then checks that showing again replaces the held
 * dialog, that repeated dismisses do no harm, and that showing without an activity throws.
 */
package com.zalvino.blockbox.bbuserinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	/**
	 * Walks depth-first, each parent before its children, so views come back in tree order; the
	 * button assertions rely on that order.
	 */
	private static void collect(View view, List<View> views) {
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	@Test
	public void aDialogShowsItsTextsAndTellsWhichButtonWasClicked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BBDialog dialog = BBDialog.initDialog("Quit?", "Your progress is saved.", 2, "Yes", "No");
		List<String> clicks = new ArrayList<String>();
		dialog.addDialogListener(new IBBDialogListener() {
			public void onFirstButtonClicked(BBDialog d) {
				clicks.add("first");
			}

			public void onSecondButtonClicked(BBDialog d) {
				clicks.add("second");
			}
		});
		// A listener may leave from inside its own callback.
		dialog.addDialogListener(new IBBDialogListener() {
			public void onFirstButtonClicked(BBDialog d) {
			}

			public void onSecondButtonClicked(BBDialog d) {
				d.removeDialogListener(this);
				clicks.add("leaving");
			}
		});
		dialog.show(activity);
		// Runs any work queued on the main looper so the dialog is on screen before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		List<View> views = new ArrayList<View>();
		collect(shown.getWindow().getDecorView(), views);
		List<String> texts = new ArrayList<String>();
		List<Button> buttons = new ArrayList<Button>();
		for (View view : views) {
			// Button extends TextView, so it is tested first; otherwise button labels would land
			// among the texts.
			if (view instanceof Button) {
				buttons.add((Button) view);
			} else if (view instanceof TextView) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		assertTrue(texts.contains("Quit?") && texts.contains("Your progress is saved."));
		assertEquals(2, buttons.size());
		assertEquals("Yes", buttons.get(0).getText().toString());
		// The clicks are second, second, first. The self-removing listener hears only the first
		// click, and its removal mid-callback still lets each later click reach the other
		// listener.
		buttons.get(1).performClick();
		buttons.get(1).performClick();
		buttons.get(0).performClick();
		assertEquals("[second, leaving, second, first]", clicks.toString());

		// Showing again replaces the dialog on screen; a dismiss right before a show, or twice in a
		// row, closes only the dialog that was held.
		dialog.show(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown.isShowing());
		dialog.dismiss();
		dialog.show(activity);
		shadowOf(Looper.getMainLooper()).idle();
		shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		dialog.dismiss();
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown.isShowing());

		// The AssertionError is not a BBContextNotProvidedException, so it escapes the catch and
		// fails the test if show returns.
		try {
			dialog.show(null);
			throw new AssertionError("no exception");
		} catch (BBContextNotProvidedException expected) {
		}
	}
}
