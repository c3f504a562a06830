/*
 * Checks BitmapLoadManager's image cache with posters served by the local server. The cache is
 * cleared before each test, and loads run in the background, so each test waits until the
 * ImageView shows a bitmap. The tests cover a cache hit, a recycled entry, the size limit, and
 * AsyncDownloadBitmap loading into its view.
 */
package com.edu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.edu.util.AsyncDownloadBitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StartApp;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoadManagerTest {
	private String poster;

	@Before
	public void startServer() throws Exception {
		poster = StartApp.server().url() + "/files/poster_2.png";
		BitmapLoadManager.getIntance().clearCache();
	}

	private static ImageView view() {
		return new ImageView(RuntimeEnvironment.getApplication());
	}

	/**
	 * Gives null until a BitmapDrawable is set, which is what the waits poll for.
	 */
	private static Bitmap shown(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	@Test
	public void aPosterIsDownloadedOnceThenShownFromTheCache() {
		final ImageView first = view();
		BitmapLoadManager.startLoadImage(poster, first);
		StartApp.waitFor(() -> shown(first) != null && BitmapLoadManager.getIntance().isCached(poster));
		assertEquals(160, shown(first).getWidth());

		ImageView second = view();
		// There is no wait here, yet the second view gets the very same Bitmap object, so a cached
		// poster is set synchronously.
		BitmapLoadManager.startLoadImage(poster, second);
		assertSame(shown(first), shown(second));
	}

	@Test
	public void aRecycledCachedBitmapIsDownloadedAgain() {
		Bitmap recycled = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		recycled.recycle();
		// A recycled bitmap in the cache must count as a miss, so the loader fetches the poster
		// again instead of setting the recycled one.
		BitmapLoadManager.getIntance().putCache(poster, recycled);
		final ImageView view = view();
		BitmapLoadManager.startLoadImage(poster, view);
		StartApp.waitFor(() -> shown(view) != null);
		assertNotSame(recycled, shown(view));
		assertEquals(160, shown(view).getWidth());
	}

	@Test
	public void theCacheKeepsEightMegabytesOfTheLatestBitmaps() {
		BitmapLoadManager manager = BitmapLoadManager.getIntance();
		// Each 1500×1000 ARGB_8888 bitmap takes 1500*1000*4 = 6,000,000 bytes, so two together
		// (12,000,000) cannot fit in eight megabytes and the older one is evicted.
		manager.putCache("first", Bitmap.createBitmap(1500, 1000, Bitmap.Config.ARGB_8888));
		Bitmap second = Bitmap.createBitmap(1500, 1000, Bitmap.Config.ARGB_8888);
		manager.putCache("second", second);
		assertNull(manager.getCache("first"));
		assertSame(second, manager.getCache("second"));
	}

	@Test
	public void asyncDownloadBitmapLoadsIntoItsView() {
		final ImageView view = view();
		// Swapping poster_2 for event names another served image, 400 pixels wide against the
		// poster's 160.
		new AsyncDownloadBitmap(view).execute(poster.replace("poster_2", "event"));
		StartApp.waitFor(() -> shown(view) != null);
		assertEquals(400, shown(view).getWidth());
	}
}
