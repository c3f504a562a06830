/*
 * Robolectric tests of the side jobs the main screen starts: the event poster, the version update
 * download and install check, the exit dialog's log upload and the my-task button. Each test
 * reloads the stub server and may change its data() before opening the screen. dialogWith finds a
 * dialog by a view id it contains, because several dialogs can be open at once.
 */
package com.edu.child.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StartApp;
import server.StoryServer;

/** The poster, update, exit and my-task jobs started from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
	/**
	 * The expected toast when the install check rejects the package, as it does for the stub
	 * server's package in these tests.
	 */
	private static final String REJECTED = "安装失败！！！安装包校验失败，请重新下载！！";
	private StoryServer server;

	@Before
	public void startServer() throws Exception {
		server = StartApp.server();
		server.reload();
	}

	/** The newest shown dialog holding the view id, or null. */
	private static Dialog dialogWith(int id) {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Later matches overwrite found, so the newest dialog holding the id wins.
			if (dialog.findViewById(id) != null) {
				found = dialog;
			}
		}
		return found;
	}

	private Dialog openUpdateDialog() {
		// openMain(false) does not wait for the login, and the update dialog can come later, so it
		// is polled.
		MainActivityTest.openMain(false);
		StartApp.waitFor(() -> dialogWith(R.id.dialog_common_hint_title) != null);
		return dialogWith(R.id.dialog_common_hint_title);
	}

	@Test
	public void posterShowsAndClosesAndNoPosterShowsNothing() {
		MainActivityTest.openMain(false);
		StartApp.waitFor(() -> dialogWith(R.id.image_welcomePoster) != null);
		final Dialog poster = dialogWith(R.id.image_welcomePoster);
		final ImageView image = (ImageView) poster.findViewById(R.id.image_welcomePoster);
		// Waits until the loaded bitmap, 400 pixels wide, is set on the image.
		StartApp.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 400);
		image.performClick();
		assertFalse(poster.isShowing());

		ShadowDialog.reset();
		// With an empty poster value, no poster dialog may appear; waiting for the update dialog
		// gives the screen time in which it could have shown one.
		server.data().put("poster", "");
		openUpdateDialog();
		assertNull(dialogWith(R.id.image_welcomePoster));
	}

	@Test
	public void updateDownloadsWithProgressAndRejectsAnUnsignedPackage() {
		final Dialog dialog = openUpdateDialog();
		// The prompt is built from the server's apk entry.
		assertEquals("发现新版本V1.0.11 ,主要更新内容：新增睡前故事,您现在是否需要更新升级？",
				((TextView) dialog.findViewById(R.id.dialog_common_hint_content)).getText().toString());
		dialog.findViewById(R.id.dialog_common_hint_btn1).performClick();
		StartApp.waitFor(() -> !dialog.isShowing());
		// The progress reached 100% before the check, and the rejected file is deleted.
		assertEquals("100%", ((TextView) dialog.findViewById(R.id.dialog_common_progress_text)).getText().toString());
		assertEquals(REJECTED, ShadowToast.getTextOfLatestToast());
		assertFalse(new File(dialog.getContext().getFilesDir(), "apkfile/story.apk").exists());
	}

	@Test
	public void updateIsNotOfferedWhenNotNewer() {
		// A versionCode of 10, not newer than the installed build, offers no update; the poster is
		// awaited first so the check has had time to run.
		server.data().getJSONObject("apk").put("versionCode", 10);
		MainActivityTest.openMain(false);
		StartApp.waitFor(() -> dialogWith(R.id.image_welcomePoster) != null);
		assertNull(dialogWith(R.id.dialog_common_hint_title));
	}

	@Test
	public void failedDownloadOffersARetryAndLaterCloses() {
		// Pointing the file at a missing path makes the download fail; the first button then turns
		// into a retry and the second closes the dialog.
		server.data().getJSONObject("apk").put("file", "/files/missing.apk");
		final Dialog dialog = openUpdateDialog();
		final Button download = (Button) dialog.findViewById(R.id.dialog_common_hint_btn1);
		download.performClick();
		StartApp.waitFor(() -> download.getText().toString().equals("重新下载"));
		assertEquals("下载失败，请尝试重新下载。",
				((TextView) dialog.findViewById(R.id.dialog_common_download_text)).getText().toString());
		dialog.findViewById(R.id.dialog_common_hint_btn2).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aWholeFileOnDiskGoesStraightToTheCheck() throws Exception {
		final Dialog dialog = openUpdateDialog();
		File apk = new File(dialog.getContext().getFilesDir(), "apkfile/story.apk");
		apk.getParentFile().mkdirs();
		// A complete copy of the package placed before the click is expected to be checked without
		// new progress, and deleted once it is rejected.
		Files.copy(new File("stubs/server/files/story.apk").toPath(), apk.toPath());
		dialog.findViewById(R.id.dialog_common_hint_btn1).performClick();
		StartApp.waitFor(() -> !dialog.isShowing());
		assertEquals(REJECTED, ShadowToast.getTextOfLatestToast());
		// the 416 path installs without a download: no progress was reported
		assertEquals("0%", ((TextView) dialog.findViewById(R.id.dialog_common_progress_text)).getText().toString());
		assertFalse(apk.exists());
	}

	@Test
	public void exitUploadsTheActionLogAndCancelStays() {
		MainActivity main = MainActivityTest.openMain(false);
		// The first back key opens the exit dialog; cancelling closes it and keeps the screen
		// open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = dialogWith(R.id.btn_cancel);
		exit.findViewById(R.id.btn_cancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The count is taken before confirming, so the upload sent while finishing is found at
		// index before.
		int before = server.logs.size();
		dialogWith(R.id.btn_buy).findViewById(R.id.btn_buy).performClick();
		assertTrue(main.isFinishing());
		StartApp.waitFor(() -> server.logs.size() > before);
		// The first new log line is expected to hold the "故事城初始化|" action entry.
		assertTrue(server.logs.get(before).contains("故事城初始化|"));
	}

	@Test
	public void myTaskOpensTheTaskScreenWhichBackCloses() {
		MainActivity main = MainActivityTest.openMain(false);
		// The click starts TaskIntroduceActivity; building it from that intent and pressing back
		// finishes it through the inherited back handling.
		main.findViewById(R.id.mytask_imageBtn).performClick();
		Intent task = shadowOf(main).getNextStartedActivity();
		assertEquals(TaskIntroduceActivity.class.getName(), task.getComponent().getClassName());
		TaskIntroduceActivity screen = org.robolectric.Robolectric.buildActivity(TaskIntroduceActivity.class, task)
				.setup().get();
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
}
