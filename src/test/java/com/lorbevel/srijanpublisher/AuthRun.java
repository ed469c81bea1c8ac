package com.lorbevel.srijanpublisher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

/** What the account screens' tests share: pressing what a person sees, reading messages. */
public abstract class AuthRun extends AppRun {

	/** Presses the shown text's row or button: the nearest view holding it that answers a click. */
	protected static void press(Activity a, String text) {
		for (View v : views(a.getWindow().getDecorView()))
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
				for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
					if (p.hasOnClickListeners()) {
						p.performClick();
						shadowOf(Looper.getMainLooper()).idle();
						return;
					}
			}
		throw new AssertionError("nothing to press for \"" + text + "\" on " + texts(a));
	}

	/** Picks the item with this text in a spinner, as a person picks it from the drop-down. */
	protected static void pick(Activity a, int spinnerId, String text) {
		AbsSpinner s = a.findViewById(spinnerId);
		for (int i = 0; i < s.getCount(); i++)
			if (text.equals(String.valueOf(s.getItemAtPosition(i)))) {
				// (Robolectric's shadow of the one-argument setSelection calls the listener itself, and the
				// layout calls it again: twice for one pick; the two-argument form is the device's once)
				s.setSelection(i, false);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no \"" + text + "\" in the list " + s.getCount());
	}

	/** The error a field shows, or null. */
	protected static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** Waits for a toast with this text. */
	protected static void toast(String text) {
		waitFor("the toast \"" + text + "\"", 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
