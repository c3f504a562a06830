/*
 * Loads bitmaps for ImageViews from URLs, with a memory cache in front of background downloads,
 * plus helpers that keep a size-capped JPEG copy in an external-storage directory. startLoadImage
 * shows a cached, unrecycled bitmap directly. Otherwise it submits a BitmapDownloadThread to a
 * cached thread pool with two handlers: handler passes a SimpleEntry of URL and bitmap to
 * putCache, and mainHandler sets a SimpleEntry's bitmap on its ImageView. keyCache mirrors the
 * keys put into lruCache so that lookups and clearing can walk them. The single instance is
 * created when the class is initialised.
 */
package com.edu.manager;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.edu.util.BitmapDownloadThread;
import com.edu.util.ContextUtil;
import com.edu.util.SimpleEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public final class BitmapLoadManager implements Handler.Callback {
	private final static int SD_SPACE_MAX = 130;
	private final static String TAG = BitmapLoadManager.class.getSimpleName();

	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;

	private static BitmapLoadManager intance = new BitmapLoadManager();

	/**
	 * Created without a looper argument, so it binds to the looper of the thread that initialises
	 * the class, and putCache for download results runs there.
	 */
	private Handler handler = new Handler(this);

	/**
	 * Bound to the main looper because ImageView updates must happen on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					boolean isOk = false;

					if (msg != null && msg.obj != null
							&& msg.obj instanceof SimpleEntry<?, ?>) {
						@SuppressWarnings("unchecked")
						SimpleEntry<ImageView, Bitmap> entry = (SimpleEntry<ImageView, Bitmap>) msg.obj;

						ImageView view = entry.getKey();

						view.setImageBitmap(entry.getValue());

						isOk = true;
					}

					return isOk;
				}
			});

	/**
	 * SD卡缓存路径
	 */
	private static final String SDCard_DIR = "ExampleVendor_Edu/AsyncImage";

	private ExecutorService excutorService = Executors.newCachedThreadPool();
	/**
	 * Each bitmap counts its bytes, so the cache holds at most 8388608 (8*1024*1024) bytes and
	 * evicts the least recently used bitmaps beyond that.
	 */
	private LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(
			8388608) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private ArrayList<String> keyCache = new ArrayList<String>();

	private BitmapLoadManager() {
	}

	public void putCache(String key, Bitmap bitmap) {
		// The linear scan keeps each key at most once in keyCache; an equal existing string is
		// reused as the cache key.
		boolean isLike = false;
		for (String oldKey : keyCache) {
			if (oldKey.equals(key)) {
				key = oldKey;
				isLike = true;
				break;
			}
		}

		if (!isLike) {
			keyCache.add(key);
		}

		lruCache.put(key, bitmap);
	}

	public Bitmap getCache(String key) {
		if (!keyCache.isEmpty()) {
			for (String oldKey : keyCache) {
				if (oldKey.equals(key)) {
					key = oldKey;

					break;
				}
			}

			Bitmap bitmap = lruCache.get(key);
			// A key whose bitmap the LruCache has evicted is pruned here, so keyCache shrinks
			// lazily as entries are read.
			if (bitmap == null && keyCache.contains(key)) {
				keyCache.remove(key);
			}
			
			return bitmap;
		} else {
			// With an empty keyCache this returns null without consulting lruCache.
			Log.i("BitmapLoadManager", "keyCache为空");
		}

		return null;
	}

	public void clearCache() {
		if (keyCache != null && !keyCache.isEmpty()) {
			for (String item : keyCache) {
				lruCache.remove(item);
			}

			keyCache.clear();
		}
	}

	/**
	 * Checks only keyCache, so it can report true for a bitmap already evicted from lruCache until
	 * getCache prunes that key.
	 */
	public boolean isCached(String key) {
		boolean isCached = false;

		if (keyCache != null && !keyCache.isEmpty()) {
			for (String str : keyCache) {
				if (str.equals(key)) {
					isCached = true;

					break;
				}
			}
		}

		return isCached;
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean isOk = false;
		if (msg != null && msg.obj != null
				&& msg.obj instanceof SimpleEntry<?, ?>) {
			@SuppressWarnings("unchecked")
			SimpleEntry<String, Bitmap> entry = (SimpleEntry<String, Bitmap>) msg.obj;
			Bitmap bitmap = entry.getValue();

			putCache(entry.getKey(), bitmap);
			isOk = true;
		}

		return isOk;
	}

	public static BitmapLoadManager getIntance() {
		return intance;
	}

	public static void startLoadImage(String url, ImageView view) {
		// The literal string "null" is rejected along with null or empty URLs.
		if (!TextUtils.isEmpty(url) && !url.equals("null")) {
			Bitmap img = getIntance().getCache(url);
			// A recycled bitmap cannot be drawn, so it is treated as a miss and downloaded again.
			if (img != null && !img.isRecycled()) {
				view.setImageBitmap(img);
			} else {
				BitmapDownloadThread<ImageView> thread = new BitmapDownloadThread<ImageView>(
						view, url);
				thread.setSaveHandler(getIntance().handler);
				thread.setHandler(getIntance().mainHandler);

				getIntance().excutorService.submit(thread);
			}
		} else {
			Log.w(TAG, "URL is empty url=" + url);
		}
	}

	private final Bitmap loadBitmapFromSD(final String url) {
		Bitmap bm = null;
		if (!TextUtils.isEmpty(url)) {

			if (ContextUtil.externalMemoryAvailable()) {
				try {
					String filename = convertUrlToFileName(url);
					String dirString = getDirectory();
					// 通过指定图片存储路径和文件名，创建图片文件File对象
					String pathFileName = dirString + "/" + filename;
					
					// 创建一个位图的选项参数对象
					BitmapFactory.Options options = new BitmapFactory.Options();
					// 设置图片缩放倍数，值越大，图片尺寸越小
					options.inSampleSize = 1;
					// 通过指定的参数，解码SD卡的图片文件，将图片数据加载到bitmap位图中
					bm = BitmapFactory.decodeFile(pathFileName, options);
				} catch (Throwable t) {
					// Any failure while reading the file, including a missing file, leaves bm null
					// for the caller.
					Log.w(TAG, t);
				}
			}
		}
		return bm;
	}

	private final void saveBmpToSd(final String url, final Bitmap bm) {
		if (bm != null && !TextUtils.isEmpty(url)) {
			if (ContextUtil.externalMemoryAvailable()) {
				Log.d(getClass().getSimpleName(), "saveBmpToSd url:" + url);

				// 判断sdcard上的空间
				if (ContextUtil.freeSpaceOnSd() < FREE_SD_SPACE_NEEDED_TO_CACHE) {
					Log.w(getClass().getSimpleName(),
							"Low free space on sd, do not cache"
									+ " FreeSspace="
									+ ContextUtil.freeSpaceOnSd() + "Mb");

					clearCacheSD();
				} else {
					String filename = convertUrlToFileName(url);
					// 目录路径
					String dirString = getDirectory();
					// Pruning runs before each write, so the directory is trimmed before it grows.
					removeExpiredImageCache();
					File file = new File(dirString + "/" + filename);

					try {
						file.createNewFile();
						OutputStream outStream = new FileOutputStream(file);
						bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
						outStream.flush();
						outStream.close();
					} catch (FileNotFoundException e) {
						Log.w(getClass().getSimpleName(),
								"FileNotFoundException");
					} catch (IOException e) {
						Log.w(getClass().getSimpleName(), "IOException");
					}
				}
			}
		}
	}

	private String convertUrlToFileName(String url) {
		String filename = url.substring(url.lastIndexOf("/") + 1);

		return filename;
	}

	private String getDirectory() {
		String dir = Environment.getExternalStorageDirectory().toString();
		dir += "/" + SDCard_DIR;
		// Calling mkdirs on every call makes sure the directory exists before files are listed or
		// written.
		new File(dir).mkdirs();

		return dir;
	}

	private void removeExpiredImageCache() {
		File dir = new File(getDirectory());
		File[] files = dir.listFiles();

		int dirSize = 0;
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				dirSize += files[i].length();
			}

			// Pruning starts when the directory exceeds SD_SPACE_MAX or free space is low, and it
			// then deletes the oldest 40% of files, rounded down: with 25 files, (int) (0.4 * 25)
			// = 10.
			if (ContextUtil.byteToMb(dirSize) > SD_SPACE_MAX
					|| ContextUtil.freeSpaceOnSd() < FREE_SD_SPACE_NEEDED_TO_CACHE) {
				int removeFactor = (int) (0.4 * files.length);// 删除40%

				// Ascending lastModified order puts the oldest files first, which is where the
				// deletion loop starts.
				Arrays.sort(files, new Comparator<File>() {
					public int compare(File f1, File f2) {
						return (f1.lastModified() > f2.lastModified()) ? 1
								: ((f1.lastModified() == f2.lastModified()) ? 0
										: -1);
					}
				});

				Log.i(getClass().getSimpleName(),
						"Clear some album covers cache files. FilesSize="
								+ ContextUtil.byteToMb(dirSize) + "Mb");

				for (int i = 0; i < removeFactor; i++) {
					files[i].delete();
				}
			}
		}
	}

	/***
	 * 删除SD卡缓存目录下的所有缓存文件
	 */
	private void clearCacheSD() {
		String dir = Environment.getExternalStorageDirectory().toString();
		dir += "/" + SDCard_DIR;
		File fileOrDirectory = new File(dir);

		// listFiles returns null when the directory does not exist, which the check below handles.
		File[] files = fileOrDirectory.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i].delete(); // 删除所有文件
			}
		}
	}
}
