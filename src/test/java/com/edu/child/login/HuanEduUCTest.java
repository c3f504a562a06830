/*
 * Exercises the HuanEduUC sign-in dialog against the local server. Each test reloads the server,
 * opens a plain Activity and initialises HuanEduUC with it, then drives the dialog through its
 * fields and buttons. Login results arrive in a callback, which the tests record in results as
 * "flag ok eduId" strings. The success or failure dialog that follows is read back as its response
 * title plus its text. When a name and password are already stored, login answers from the server
 * without the user typing anything.
 */
package com.edu.child.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.child.ebook.R;
import com.edu.child.ebook.common.NetParam;
import com.edu.util.GlobalMethod;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StartApp;

@RunWith(RobolectricTestRunner.class)
public class HuanEduUCTest {
	/**
	 * Each login callback appends one entry, so the indexes follow the order in which login calls
	 * answered.
	 */
	private final List<String> results = new ArrayList<String>();
	private Activity activity;

	@Before
	public void open() throws Exception {
		StartApp.server().reload();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		HuanEduUC.getInstance().initUserNotes(activity, "127.0.0.1", "02:00:00:00:00:00", "audioStory");
	}

	/** Opens the dialog as other code does and puts it in the mode with this title. */
	private Dialog login(String title) {
		HuanEduUC.getInstance().login((flag, ok, eduId) -> results.add(flag + " " + ok + " " + eduId));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog opens in a mode of its own choosing; one click on the go button is expected
		// to switch to the other mode, and the assert below confirms it did.
		if (!text(dialog, R.id.huan_edu_uc_login_title).equals(title)) {
			dialog.findViewById(R.id.huan_edu_uc_login_go_btn).performClick();
		}
		assertEquals(title, text(dialog, R.id.huan_edu_uc_login_title));
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Fills all three fields even in login mode, where the confirm row is hidden, then presses
	 * confirm.
	 */
	private static void submit(Dialog dialog, String phone, String password, String confirm) {
		((EditText) dialog.findViewById(R.id.huan_edu_uc_user_edit)).setText(phone);
		((EditText) dialog.findViewById(R.id.huan_edu_uc_password_edit)).setText(password);
		((EditText) dialog.findViewById(R.id.huan_edu_uc_password_confirm_edit)).setText(confirm);
		dialog.findViewById(R.id.huan_edu_uc_login_confirm_btn).performClick();
	}

	/** Whether the server got a request that starts so. */
	private static boolean sent(String request) throws Exception {
		// Entries begin with the method and path, and a body follows after a space, so a prefix
		// ending in "{" shows the data went in a body starting with a brace.
		return StartApp.server().requests.stream().anyMatch(r -> r.startsWith(request));
	}

	/** Waits for the success or failure dialog and returns its response title and text. */
	private static String answer() {
		// Waits until the latest dialog has the info layout, which tells the result dialog apart
		// from the login dialog that is still shown.
		StartApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.huan_edu_uc_info_title) != null);
		Dialog info = ShadowDialog.getLatestDialog();
		return text(info, R.id.huan_edu_uc_info_response_title) + " " + text(info, R.id.huan_edu_uc_info_response_info);
	}

	@Test
	public void registersLogsInSilentlyAndRefusesAWrongPassword() throws Exception {
		Dialog register = login("用户注册");
		assertNotNull(register.findViewById(R.id.huan_edu_uc_QR_iv).getBackground());
		submit(register, "13912345678", "654321", "654321");
		assertEquals("注册成功 欢迎加入，您已登录。", answer());
		// The eduId is whatever follows the flag and ok fields; the next line pins the whole
		// entry, and the same id must be saved as the eduId preference.
		String eduId = results.get(0).substring("1 true ".length());
		assertEquals("1 true 20002_5678", results.get(0));
		assertEquals(eduId, GlobalMethod.getPreferences(activity, "eduId"));
		// the password goes in the body of a POST to the sign-in address, never in a query
		assertTrue(sent("POST /interface2/user_registerEduId.ws {"));

		// With the credentials now stored, this login answers with flag 0 and the same eduId after
		// a POST to the log-in address.
		HuanEduUC.getInstance().login((flag, ok, id) -> results.add(flag + " " + ok + " " + id));
		StartApp.waitFor(() -> results.size() == 2);
		assertEquals("0 true " + eduId, results.get(1));
		assertTrue(sent("POST /interface2/user_logIn.ws {"));

		// Clearing the default preferences drops the stored credentials, so the next login opens
		// the dialog again.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
		Dialog login = login("用户登录");
		assertEquals(View.GONE, login.findViewById(R.id.huanuc_register_confirm_row).getVisibility());
		submit(login, "13912345678", "000000", "");
		assertEquals("登录失败 密码错误，请重新输入。", answer());
		// Confirming a failure goes back to the login dialog instead of closing it.
		ShadowDialog.getLatestDialog().findViewById(R.id.huan_edu_uc_info_confirm_btn).performClick();
		assertEquals("用户登录", text(ShadowDialog.getLatestDialog(), R.id.huan_edu_uc_login_title));
	}

	@Test
	public void eachFieldIsCheckedBeforeAnythingIsSent() {
		Dialog register = login("用户注册");
		// Each row holds phone, password, confirmation and the expected toast. Each row breaks
		// exactly one rule, in this order: empty phone, ten digits, a leading 2, a five-character
		// password, and mismatched passwords.
		String[][] cases = {
				{ "", "123456", "123456", "手机号码和密码都不能为空。" },
				{ "1391234567", "123456", "123456", "手机号码应为11位。" },
				{ "23912345678", "123456", "123456", "手机号码格式不正确。" },
				{ "13912345678", "12345", "12345", "密码应为6到11位。" },
				{ "13912345678", "123456", "123457", "两次输入的密码不一致。" } };
		for (String[] c : cases) {
			submit(register, c[0], c[1], c[2]);
			assertEquals(c[0], c[3], ShadowToast.getTextOfLatestToast());
			// The register dialog stays the latest one, so no result dialog followed the refusal.
			assertEquals(register, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void aTakenPhoneAndAnUnknownPhoneAreRefused() {
		// 13800000001 is a phone the reloaded server already holds, and 13700000000 is one it does
		// not.
		submit(login("用户注册"), "13800000001", "123456", "123456");
		assertEquals("注册失败 该手机号码已注册，请直接登录。", answer());

		submit(login("用户登录"), "13700000000", "123456", "");
		assertEquals("登录失败 该手机号码还没有注册。", answer());
	}

	@Test
	public void aFailedSilentLoginSaysLoginFailed() {
		// The dialog is opened first; then a known phone and a wrong password are stored, so the
		// next login tries them without typing and shows the same failure as a typed wrong
		// password.
		login("用户注册");
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("userName", "13800000001").putString("password", "000000").commit();
		HuanEduUC.getInstance().login((flag, ok, id) -> results.add(flag + " " + ok + " " + id));
		assertEquals("登录失败 密码错误，请重新输入。", answer());
	}

	@Test
	public void aReBasedAddressIsTheOneUsed() throws Exception {
		String base = StartApp.server().url() + "/";
		try {
			// Port 1 refuses the connection, so the login fails; switching back to the server's
			// base makes the next login succeed at once.
			NetParam.updateHuanUCURL("http://127.0.0.1:1/");
			submit(login("用户登录"), "13800000001", "123456", "");
			assertTrue(answer().startsWith("登录失败"));
			NetParam.updateHuanUCURL(base);
			submit(login("用户登录"), "13800000001", "123456", "");
			assertEquals("登录成功 欢迎回来。", answer());
		} finally {
			// Restores the server's base even when an assertion fails, so later logins do not go
			// to the refused address.
			NetParam.updateHuanUCURL(base);
		}
	}

	@Test
	public void scannedAsksForTheResultAndCancelClosesTheActivity() {
		Dialog dialog = login("用户登录");
		// Pressing scanned before any scan was made shows a progress dialog, then a toast asking
		// for a scan, then the login dialog again.
		dialog.findViewById(R.id.huan_edu_uc_scanned_btn).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		StartApp.waitFor(() -> "还没有收到扫码结果，请先用手机扫码。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals("用户登录", text(again, R.id.huan_edu_uc_login_title));

		// Cancel finishes the activity and reports ok as false; only the eight characters "1 false
		// " are compared, since the test does not fix the eduId after them.
		again.findViewById(R.id.huan_edu_uc_login_cancel_btn).performClick();
		StartApp.waitFor(() -> activity.isFinishing());
		assertEquals("1 false ", results.get(0).substring(0, 8));
	}
}
