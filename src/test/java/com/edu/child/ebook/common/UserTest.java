/*
 * Checks the favourites kept by Common's user. Items saved through the save helper are read back
 * per ProductType, newest first, and a repeated pid replaces its earlier entry even when the type
 * differs.
 */
package com.edu.child.ebook.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.edu.child.ebook.bean.CollectItem;
import com.edu.child.ebook.bean.ProductType;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private void save(String pid, String name, ProductType type) {
		CollectItem item = new CollectItem();
		item.setPid(pid);
		item.setName(name);
		item.setPoster("/files/poster_1.png");
		item.setType(type);
		Common.getUser().save(context, item);
	}

	/**
	 * Flattens loadByType into one string such as "[102 月亮船 TYPE_1, 101 小熊过河 TYPE_1]" so that
	 * order and content are compared in one assert; the for-each would throw if loadByType
	 * returned null.
	 */
	private String names(ProductType type) {
		ArrayList<String> names = new ArrayList<String>();
		for (CollectItem item : Common.getUser().loadByType(context, type)) {
			names.add(item.getPid() + " " + item.getName() + " " + item.getType());
		}
		return names.toString();
	}

	@Test
	public void savedFavouritesComeBackByTypeNewestFirst() {
		save("101", "小熊过河", ProductType.TYPE_1);
		save("201", "守株待兔", ProductType.NEW);
		save("102", "月亮船", ProductType.TYPE_1);
		assertEquals("[102 月亮船 TYPE_1, 101 小熊过河 TYPE_1]", names(ProductType.TYPE_1));
		assertEquals("[201 守株待兔 NEW]", names(ProductType.NEW));
		// A type with nothing saved gives null rather than an empty list, which is why this line
		// calls loadByType directly instead of names.
		assertNull(Common.getUser().loadByType(context, ProductType.TYPE_4));
	}

	@Test
	public void aProductIsKeptOnceUnderItsLatestSave() {
		save("101", "小熊过河", ProductType.TYPE_1);
		save("102", "月亮船", ProductType.TYPE_1);
		// Saving pid 101 again under TYPE_2 removes it from TYPE_1, so each pid appears once.
		save("101", "小熊过河新版", ProductType.TYPE_2);
		assertEquals("[102 月亮船 TYPE_1]", names(ProductType.TYPE_1));
		assertEquals("[101 小熊过河新版 TYPE_2]", names(ProductType.TYPE_2));
	}
}
