/*
 * Robolectric tests of CollectActivity, the favourites and history screen, against the stub story
 * server reloaded before each test. openFromMain reaches it the way a user does, through a
 * logged-in main screen, so what the main screen stores, such as the category titles, is in place.
 * The tests that build the screen directly show the not-logged-in state. shownHistory polls
 * because the grid fills asynchronously.
 */
package com.edu.child.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.edu.child.ebook.bean.Productitem;
import com.huan.edu.tvplayer.EduPlayerActivity;
import com.huan.edu.tvplayer.bean.MediaBean;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StartApp;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

	@Before
	public void startServer() throws Exception {
		StartApp.server().reload();
	}

	/** Opens the main screen, waits for its login label, and clicks "我的收藏". */
	private static CollectActivity openFromMain() {
		MainActivity main = MainActivityTest.openMain(true);
		// The click only records the intent in Robolectric; the screen is then built from that
		// same intent so its extras carry over.
		main.findViewById(R.id.menu_collect_imgbtn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CollectActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CollectActivity.class, intent).setup().get();
	}

	private static String shownHistory(CollectActivity collect, String first) {
		final GridView grid = (GridView) collect.findViewById(R.id.mybook_grid);
		// Waiting for the expected first name, not just a non-empty grid, avoids reading a grid
		// that still holds the previous tab's items.
		StartApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
				&& ((Productitem) grid.getAdapter().getItem(0)).getName().equals(first));
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((Productitem) grid.getAdapter().getItem(i)).getName());
		}
		return names.toString();
	}

	@Test
	public void showsTheHistoryAndPlaysAClickedItem() {
		CollectActivity collect = openFromMain();
		// This label keeps the _tv suffix, while MainActivityTest expects "ID:20001" on the main
		// screen.
		assertEquals("ID:20001_tv", ((TextView) collect.findViewById(R.id.is_login)).getText().toString());
		assertEquals("[小熊过河, 月亮船]", shownHistory(collect, "小熊过河"));

		GridView grid = (GridView) collect.findViewById(R.id.mybook_grid);
		// Position 1 is 月亮船, the second history entry; performItemClick accepts a null view and id
		// 0.
		grid.performItemClick(null, 1, 0);
		// Polled rather than read at once, unlike the main screen's product click.
		StartApp.waitFor(() -> shadowOf(collect).peekNextStartedActivity() != null);
		Intent play = shadowOf(collect).getNextStartedActivity();
		assertEquals(EduPlayerActivity.class.getName(), play.getComponent().getClassName());
		ArrayList<MediaBean> medias = play.getParcelableArrayListExtra("playList");
		// The clicked story is expected first in the play list, with its pid 102.
		assertEquals("月亮船", medias.get(0).name);
		assertEquals("102", play.getStringExtra("pid"));

		// Finishes a real player and hands its result back so CollectActivity's result handling
		// runs; nothing is asserted afterwards, so this part only proves that it does not throw.
		EduPlayerActivity player = Robolectric.buildActivity(EduPlayerActivity.class, play).setup().get();
		player.finish();
		shadowOf(collect).receiveResult(play, Activity.RESULT_OK, shadowOf(player).getResultIntent());
	}

	@Test
	public void aTabLoadsItsClassAndAnEmptyTabSaysSo() {
		CollectActivity collect = openFromMain();
		shownHistory(collect, "小熊过河");
		// 成语故事 is class 90002 by the titles the main screen saved
		collect.findViewById(R.id.mybook_title_tradition).performClick();
		assertEquals("[守株待兔]", shownHistory(collect, "守株待兔"));

		collect.findViewById(R.id.mybook_title_baby).performClick();
		// An empty class is expected to toast the tab's name and leave the grid with no items
		// rather than the previous tab's list.
		StartApp.waitFor(() -> "暂无睡前故事的播放记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((GridView) collect.findViewById(R.id.mybook_grid)).getAdapter().getCount());
	}

	@Test
	public void withoutEduIdNothingIsAsked() {
		// Built directly, without the main screen's stored login, the screen is expected to show
		// is_not_login, open no dialog and set no grid adapter.
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		assertEquals(collect.getString(R.string.is_not_login),
				((TextView) collect.findViewById(R.id.is_login)).getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(((GridView) collect.findViewById(R.id.mybook_grid)).getAdapter());
	}

	@Test
	public void storyButtonReturnsToMainAndPayButtonCloses() {
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		// The story button starts MainActivity and finishes this screen; the pay button only
		// finishes.
		collect.findViewById(R.id.menu_story_imgbtn).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(collect).getNextStartedActivity().getComponent().getClassName());
		assertTrue(collect.isFinishing());

		CollectActivity other = Robolectric.buildActivity(CollectActivity.class).setup().get();
		other.findViewById(R.id.menu_pay_imgbtn).performClick();
		assertTrue(other.isFinishing());
	}
}
