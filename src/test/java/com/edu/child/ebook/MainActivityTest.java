/*
 * Robolectric tests of the story-city main screen against the stub server. open, openMain and
 * shownProducts are public helpers that the other screen tests reuse to reach a loaded main
 * screen; shownProducts polls the flipper grid because products arrive asynchronously. The tests
 * cover startup, a missing network, an empty category list, a start page chosen by extras,
 * category clicks and product clicks.
 */
package com.edu.child.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.edu.child.ebook.bean.Productitem;
import com.huan.edu.tvplayer.EduPlayerActivity;
import com.huan.edu.tvplayer.bean.MediaBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StartApp;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void startServer() throws Exception {
		StartApp.server().reload();
	}

	public static MainActivity open(Intent intent) {
		// setup() drives the Activity through create, start and resume to a visible state.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Opens the main screen and waits for its products and, when loggedIn, its "ID:" label. */
	public static MainActivity openMain(boolean loggedIn) {
		final MainActivity main = open(new Intent());
		shownProducts(main);
		// With loggedIn false the condition is true at once, so only the products are awaited.
		StartApp.waitFor(() -> !loggedIn
				|| ((TextView) main.findViewById(R.id.is_login)).getText().toString().startsWith("ID:"));
		return main;
	}

	/** Waits until the grid shows products and returns their names. */
	public static ArrayList<String> shownProducts(MainActivity main) {
		final AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.flipper);
		StartApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((Productitem) grid.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void startShowsFirstCategoryLoginForTheMacAndVersion() {
		final MainActivity main = open(new Intent());
		assertEquals("[小熊过河, 月亮船, 会飞的种子]", shownProducts(main).toString());
		final TextView login = (TextView) main.findViewById(R.id.is_login);
		StartApp.waitFor(() -> login.getText().toString().startsWith("ID:"));
		// The main screen's label has no _tv suffix, though the intents carry "20001_tv".
		assertEquals("ID:20001", login.getText().toString());
		assertEquals("版本：V1.0.10", ((TextView) main.findViewById(R.id.versions)).getText().toString());
	}

	@Test
	public void withoutNetworkTheAlertClosesTheScreen() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen shows the network_info alert, and pressing its button
		// finishes the screen.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = open(new Intent());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.network_info), shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Drains the main looper so work queued by the click runs before isFinishing is checked.
		shadowOf(main.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void bundleExtraOpensAnotherCategory() {
		Bundle bundle = new Bundle();
		// currentpage 2 inside the "BUNDLE" extra is expected to open a category other than the
		// first, whose products differ from the default list.
		bundle.putInt("currentpage", 2);
		MainActivity main = open(new Intent().putExtra("BUNDLE", bundle));
		assertEquals("[丑小鸭, 小红帽, 龟兔赛跑]", shownProducts(main).toString());
	}

	@Test
	public void categoryClickLoadsThatCategoryForThisUser() throws Exception {
		final MainActivity main = openMain(true);
		main.findViewById(R.id.sound_nav_baby).performClick();
		// Waits for the new category's first product, since the old list stays until the reply
		// arrives.
		StartApp.waitFor(() -> shownProducts(main).get(0).equals("晚安小兔"));
		assertEquals("[晚安小兔, 星星的梦, 摇篮曲]", shownProducts(main).toString());
		assertTrue(main.findViewById(R.id.sound_nav_baby).isSelected());
		List<String> requests = StartApp.server().requests;
		// reduce((a, b) -> b) keeps the last matching request, so the earlier load of the first
		// category is ignored.
		String last = requests.stream().filter(r -> r.contains("story_queryBoundDetailsByClassid"))
				.reduce((a, b) -> b).get();
		// The request for the clicked category must carry the logged-in user's huanId.
		assertTrue(last, last.contains("huanId=20001_tv"));
	}

	@Test
	public void noCategoriesSaySoAndCloseTheProgress() throws Exception {
		// An empty categories array is expected to produce the 暂无数据 toast, with no ProgressDialog
		// left showing.
		StartApp.server().data().put("categories", new JSONArray());
		open(new Intent());
		StartApp.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void productClickStartsThePlayer() {
		MainActivity main = open(new Intent());
		shownProducts(main);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.flipper);
		// Position 1 is the second product; the player gets the whole list with playIndex pointing
		// into it.
		grid.performItemClick(null, 1, 0);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(EduPlayerActivity.class.getName(), play.getComponent().getClassName());
		ArrayList<MediaBean> list = play.getParcelableArrayListExtra("playList");
		assertEquals(1, play.getIntExtra("playIndex", -1));
		assertEquals("月亮船", list.get(1).name);
		assertEquals("102", play.getStringExtra("pid"));
		assertEquals("月亮船", play.getStringExtra("pname"));
		// huanId carries the _tv suffix, and classId is the category the screen opened on.
		assertEquals("20001_tv", play.getStringExtra("huanId"));
		assertEquals("90001", play.getStringExtra("classId"));
	}
}
