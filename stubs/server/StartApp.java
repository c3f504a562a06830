/*
 * The start command (see README): starts the story server stand-in and opens the app from its
 * launcher under Robolectric, as a user does on a first launch: the welcome image, a click on it,
 * the main screen once the server's replies have landed. It prints what each screen shows and
 * draws each into target/screens/<screen>.png. The tests share its server and looper helpers.
 */
package server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.edu.child.ebook.MainActivity;
import com.edu.child.ebook.R;
import com.edu.child.ebook.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartApp {
	private static StoryServer server;

	/**
	 * The server stand-in for this class loader, started once on a free port; the app's
	 * NetParam.URL.SERVER_URL reads story.server when it first loads.
	 */
	public static synchronized StoryServer server() throws IOException {
		if (server == null) {
			server = StoryServer.start(0, new File("stubs/server/data.json"));
			System.setProperty("story.server", server.url());
		}
		return server;
	}

	/** Runs the main looper until done holds, for at most 15 seconds. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void start() throws IOException {
		System.out.println("story server stand-in at " + server().url());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show("welcome", welcome);
		welcome.findViewById(R.id.welcom_iamge).performClick();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.flipper);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
				&& ((TextView) main.findViewById(R.id.is_login)).getText().toString().startsWith("ID:"));
		// the posters come on other threads
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		show("main", main);
	}

	private static void show(String name, Activity activity) throws IOException {
		System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ")");
		View root = activity.getWindow().getDecorView();
		print(root, "");
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file.getPath());
	}

	/** Prints each shown text (labels, buttons, grid items) with the kind of view it is on. */
	private static void print(View view, String where) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(where + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view.getId() == R.id.welcom_iamge) {
			System.out.println("ImageButton: the welcome image");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), view instanceof AdapterView ? "item " + (i + 1) + " " : where);
			}
		}
	}
}
