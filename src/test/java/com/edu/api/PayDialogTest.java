/*
 * Robolectric checks that PayDialog shows the text and labels it was given and that its buttons
 * behave as set. show builds the dialog on a freshly set-up Activity, sets the text and both
 * buttons, then shows it; the tests read views by id and click them.
 */
package com.edu.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.edu.child.ebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {

	private static PayDialog show(String ensure, View.OnClickListener listener, String undo) {
		PayDialog dialog = new PayDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		dialog.setString("请先支付");
		dialog.setEnsure(ensure, listener);
		dialog.setUndo(undo, null);
		dialog.show();
		return dialog;
	}

	@Test
	public void textAndButtonsFollowWhatWasSet() {
		final boolean[] ensured = { false };
		// The undo label is null here, and the assertions expect the undo button to be GONE.
		PayDialog dialog = show("去支付", v -> ensured[0] = true, null);
		assertEquals("请先支付", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
		Button ensure = (Button) dialog.findViewById(R.id.play_ensure);
		assertEquals("去支付", ensure.getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.play_undo).getVisibility());
		ensure.performClick();
		assertTrue(ensured[0]);
		// Running the ensure listener leaves the dialog open; closing it is left to the listener.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void emptyLabelsGetTheDefaultsAndNoListenerCancels() {
		// Empty labels are expected to fall back to 确定 and 取消, and a button set with a null
		// listener is expected to dismiss the dialog when clicked.
		PayDialog dialog = show("", null, "");
		Button ensure = (Button) dialog.findViewById(R.id.play_ensure);
		Button undo = (Button) dialog.findViewById(R.id.play_undo);
		assertEquals("确定", ensure.getText().toString());
		assertEquals("取消", undo.getText().toString());
		undo.performClick();
		assertFalse(dialog.isShowing());
	}
}
