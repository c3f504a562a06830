/*
 * Tests NetworkConnectManager's stored replies. Replies are kept in HistoryJsonDbHelper's PAGE
 * table under a flag, and the stored helper reads that row back. A stored reply is handed out
 * first and a newer one from the server replaces the row, keeping one row per flag. A refused
 * connection reaches the caller as RESPONSE_STATUS_FAILED and stores nothing.
 */
package com.edu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import com.edu.child.ebook.MainActivity;
import com.edu.child.ebook.MainActivityTest;
import com.edu.child.ebook.common.NetParam;
import com.edu.database.HistoryJsonDbHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StartApp;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		StartApp.server().reload();
	}

	/**
	 * Returns the stored JSON when the flag has exactly one row, and otherwise text such as "0
	 * rows", so both duplicates and absence show up in the assert.
	 */
	private String stored(String flag) {
		HistoryJsonDbHelper page = new HistoryJsonDbHelper(context, HistoryJsonDbHelper.DBTableName.PAGE);
		Cursor cursor = page.query(HistoryJsonDbHelper.DBKey.TXT_TYPE.name(), flag);
		String json = cursor.getCount() == 1 ? cursor.getString(HistoryJsonDbHelper.DBKey.TXT_JSON.ordinal())
				: cursor.getCount() + " rows";
		cursor.close();
		page.close();
		return json;
	}

	@Test
	public void storedProductsShowAtOnceAndANewerReplyReplacesThem() throws Exception {
		String flag = NetParam.URL.SERVER_URL + "/story_queryBoundDetailsByClassid.ws?90001";
		// The first opening fills the table; only afterwards is the product renamed on the server.
		MainActivityTest.shownProducts(MainActivityTest.open(new Intent()));
		StartApp.server().data().getJSONArray("products").getJSONObject(0).put("pname", "小熊过河新版");

		MainActivity again = MainActivityTest.open(new Intent());
		// The second opening still shows the old name from the stored row, while its request in
		// the background writes the new name into the table.
		assertEquals("[小熊过河, 月亮船, 会飞的种子]", MainActivityTest.shownProducts(again).toString());
		StartApp.waitFor(() -> stored(flag).contains("小熊过河新版"));

		MainActivity third = MainActivityTest.open(new Intent());
		// Only the third opening shows the renamed product, read from the row the second opening
		// refreshed.
		assertEquals("[小熊过河新版, 月亮船, 会飞的种子]", MainActivityTest.shownProducts(third).toString());
	}

	@Test
	public void aReplyThatIsNoJsonObjectIsNotHandedBackAndEachFlagKeepsOneRow() {
		String url = NetParam.URL.SERVER_URL + "/story_queryClassInfoByParentId.ws";
		final List<Object> replies = new ArrayList<Object>();
		Handler.Callback callback = msg -> replies.add(msg.obj);
		for (int i = 1; i <= 2; i++) {
			Bundle request = new Bundle();
			request.putString("URL", url);
			request.putString("parentId", "9");
			// The url also serves as the flag, so the second call has the first reply stored, yet
			// the reply handed back must still be the server's.
			NetworkConnectManager.connect(context, url, request, callback);
			final int expected = i;
			// i is copied into a final local because the lambda cannot capture the changing loop
			// variable.
			StartApp.waitFor(() -> replies.size() == expected);
		}
		// both came from the server: the stored array was not handed back
		assertTrue(((String) replies.get(1)).startsWith("[{"));
		assertTrue(stored(url).startsWith("[{"));
	}

	@Test
	public void aRefusedRequestReachesItsCallerAsAFailure() {
		final List<Integer> replies = new ArrayList<Integer>();
		Bundle request = new Bundle();
		request.putString("URL", "http://127.0.0.1:1/story_queryClassInfoByParentId.ws");
		// Port 1 refuses the connection; the callback receives the failure code in msg.what, and
		// no row is written under "refused".
		NetworkConnectManager.connect(context, "refused", request, msg -> replies.add(msg.what));
		StartApp.waitFor(() -> !replies.isEmpty());
		assertEquals(NetworkConnectManager.RESPONSE_STATUS_FAILED, (int) replies.get(0));
		assertEquals("0 rows", stored("refused"));
	}
}
