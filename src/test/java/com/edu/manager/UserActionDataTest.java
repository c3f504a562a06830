/*
 * Checks the action records of the shared UserActionData instance. Each record appears as a line
 * of pipe-separated fields in toString and as a map of numbered fields in toBIString. A record
 * joins device fields from registerDevices and user fields from registerUser with its own fields.
 * uploading sends the records to the server, which keeps each upload in logs, and a later upload
 * sends only what was added since.
 */
package com.edu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StartApp;
import server.StoryServer;

@RunWith(RobolectricTestRunner.class)
public class UserActionDataTest {
	private final UserActionData data = UserActionData.getInstance();

	/** The last n records of toString, each split into its 21 fields. */
	private List<String> last(int n) {
		// Takes the tail of toString, so records left on the instance by earlier tests do not
		// matter.
		List<String> lines = Arrays.asList(data.toString().split("\n"));
		return lines.subList(lines.size() - n, lines.size());
	}

	@Test
	public void recordsCarryDeviceAndUserFieldsInBothFormatsAndUpload() throws Exception {
		StoryServer server = StartApp.server();
		server.reload();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		data.registerDevices(activity);
		data.registerUser("20001_tv", "token-1", "device-1");
		UserActionData.addActionClick(activity, "我的收藏按钮", "故事城", "90001", "101", "m1");
		UserActionData.addActionControl(activity, "故事城初始化", "故事城", "故事城");
		UserActionData.addActionMediaPlayer(activity, "月亮船", "35");
		data.addAction(UserActionData.ActionType.TYP_ORDER, "订购", "pay", "故事城", "/pay", "90001", "101",
				"m1", "", "2014060100001", "30元");

		List<String> records = last(4);
		// The -1 limit keeps trailing empty strings: 21 fields, each followed by "|", split into
		// 22 parts with the last one empty.
		String[] click = records.get(0).split("\\|", -1);
		assertEquals(22, click.length);
		assertEquals("我的收藏按钮", click[0]);
		// The 18 characters from "success" cover success, click and 故事城 with their separators.
		assertEquals("success|click|故事城|", records.get(0).substring(records.get(0).indexOf("success"),
				records.get(0).indexOf("success") + 18));
		assertEquals("Android-乐学故事", click[7]);
		assertEquals("1.0.10/10", click[8]);
		assertTrue(click[9].matches("\\d+ × \\d+"));
		// Fields 11 to 21 are the three user fields from registerUser, the record type, the three
		// ids passed to addActionClick, and four empty fields.
		assertEquals("20001_tv|token-1|device-1|TYP_CLASSIFICATION|90001|101|m1||||",
				String.join("|", Arrays.copyOfRange(click, 11, 22)));
		assertTrue(records.get(1).startsWith("故事城|"));
		assertTrue(records.get(2).contains("|play|"));
		assertTrue(records.get(2).endsWith("|35|||"));
		assertTrue(records.get(3).contains("|TYP_ORDER|90001|101|m1||2014060100001|30元|"));

		String bi = data.toBIString();
		// Each BI record is a brace-delimited map, so the text from the last "{" is the order
		// record added last.
		String lastBi = bi.substring(bi.lastIndexOf("{"));
		assertTrue(lastBi.startsWith("{0=订购,1="));
		assertTrue(lastBi.endsWith(",11=20001_tv,12=token-1,13=device-1,14=TYP_ORDER,15=90001,16=101,17=m1,18=,19=2014060100001,20=30元,}"));

		data.uploading();
		StartApp.waitFor(() -> !server.logs.isEmpty());
		// The first upload's body ends with the four records checked above, each followed by a
		// newline.
		assertTrue(server.logs.get(0).endsWith(String.join("\n", records) + "\n"));

		// the next upload carries only what was recorded since
		UserActionData.addActionMediaPlayer(activity, "小熊过河", "12");
		data.uploading();
		StartApp.waitFor(() -> server.logs.size() == 2);
		assertEquals(1, server.logs.get(1).split("\n").length);
		assertTrue(server.logs.get(1).startsWith("小熊过河|"));
	}

	@Test
	public void aRecordsOwnFieldsStandOverTheBaseFields() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		data.registerUser("20001_tv", null, "device-1");
		// a field the record holds stays empty when null; the rest come from the base fields
		UserActionData.addActionClick(activity, "故事", "故事城", null, null, null);
		String[] record = last(1).get(0).split("\\|", -1);
		// Fields 15 to 18 are the three null ids plus the field after them, all empty.
		assertEquals("|||", String.join("|", Arrays.copyOfRange(record, 15, 19)));
		assertEquals("20001_tv||device-1", String.join("|", Arrays.copyOfRange(record, 11, 14)));
		// the base fields are read when formatting, so a new user shows in the earlier record too
		data.registerUser("20002_5678", "token-2", "device-1");
		assertTrue(last(1).get(0).contains("|20002_5678|token-2|device-1|"));
	}
}
