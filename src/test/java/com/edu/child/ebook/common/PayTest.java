/*
 * Drives the pay button and the start-up pay check against the local StoryServer. The server is
 * reloaded before each test, and the counts of server.orders depend on that. The pay-button tests
 * click through MainActivity and wait on the latest dialog. payStatusAnswers calls
 * Common.checkPayStatus directly and reads the status it leaves on Common's user.
 */
package com.edu.child.ebook.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.edu.child.ebook.MainActivity;
import com.edu.child.ebook.MainActivityTest;
import com.edu.child.ebook.R;
import com.edu.util.GlobalMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StartApp;
import server.StoryServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private StoryServer server;

	@Before
	public void startServer() throws Exception {
		server = StartApp.server();
		server.reload();
	}

	@Test
	public void payButtonSavesTheOrderAndShowsTheSmsDialog() {
		MainActivity main = MainActivityTest.openMain(true);
		main.findViewById(R.id.menu_pay_imgbtn).performClick();
		// The pay click first shows a ProgressDialog, so waiting until the latest dialog is
		// something else lets the order round trip finish before the message is read.
		StartApp.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog sms = (AlertDialog) ShadowDialog.getLatestDialog();
		CharSequence text = shadowOf(sms).getMessage();
		assertEquals(1, server.orders.size());
		// The test does not know the six-digit code, so a regex capture pulls it out of the
		// message and puts it back into the expected text; only the rest is compared literally.
		String sign = text.toString().replaceAll(".*订购验证码 (\\d{6}) .*", "$1");
		assertEquals("订购验证码 " + sign + " 已发送到手机 13800000001，请按短信提示回复完成支付。", text.toString());
		assertTrue(server.orders.get(0).contains("\"huanid\":\"20001_tv\""));
		ForegroundColorSpan[] red = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
		// Two coloured spans are expected: the first must be red, and the second must cover
		// exactly the phone number.
		assertEquals(2, red.length);
		assertEquals(Color.RED, red[0].getForegroundColor());
		assertEquals("13800000001", text.subSequence(((Spanned) text).getSpanStart(red[1]),
				((Spanned) text).getSpanEnd(red[1])).toString());
	}

	@Test
	public void aReplyWithoutPhoneShowsNothingAndClosesTheProgress() {
		// a device the server does not know: no eduId, so no phone for the order
		server.data().getJSONArray("users").getJSONObject(0).put("mac", "unknown");
		MainActivity main = MainActivityTest.openMain(false);
		main.findViewById(R.id.menu_pay_imgbtn).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		StartApp.waitFor(() -> !progress.isShowing());
		assertEquals(1, server.orders.size());
		// The progress dialog is still the latest one, so no SMS dialog followed the reply, even
		// though the order was saved.
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void payStatusAtStartIsUnpaidUnlessTheServerSaysPaid() {
		// Two starts with no paid answer on the server both leave NOPAY.
		MainActivityTest.openMain(true);
		MainActivityTest.openMain(true);
		assertEquals(User.PAY_STATUS.NOPAY, Common.getUser().getPayStatus());
		// The server answering "0" for this eduId is what the next start reads as SUCCESS and
		// paid.
		server.setPayStatus("20001_tv", "0");
		MainActivityTest.openMain(true);
		assertEquals(User.PAY_STATUS.SUCCESS, Common.getUser().getPayStatus());
		assertTrue(Common.getUser().isPay());
	}

	@Test
	public void payStatusAnswers() {
		Context context = RuntimeEnvironment.getApplication();
		// With no eduId preference saved yet, the check leaves NOPAY.
		Common.getInstance().checkPayStatus(context);
		assertEquals(User.PAY_STATUS.NOPAY, Common.getUser().getPayStatus());
		GlobalMethod.savePreference(context, "eduId", "20001_tv");
		// Answers pair by index with the expected statuses: "-1" gives TIMEOUT, while an empty
		// answer and "2" both give NOPAY, and none of them counts as paid; the assert message
		// names the answer that failed.
		String[] answers = { "-1", "", "2" };
		User.PAY_STATUS[] statuses = { User.PAY_STATUS.TIMEOUT, User.PAY_STATUS.NOPAY, User.PAY_STATUS.NOPAY };
		for (int i = 0; i < answers.length; i++) {
			server.setPayStatus("20001_tv", answers[i]);
			Common.getInstance().checkPayStatus(context);
			assertEquals(answers[i], statuses[i], Common.getUser().getPayStatus());
			assertFalse(Common.getUser().isPay());
		}
	}
}
