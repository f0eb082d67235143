/*
 * Serves three small GIF files from a temporary folder through a local GifServer. The app is
 * pointed at it through the ixneren.gifServerUrl system property, and the content packs are
 * initialized against the same URL before each test. openWithTrending builds the picker, fires a
 * layout pass and waits until the grid shows all three files. A search for "cat" must then leave
 * two cells. If the files are deleted before a tap, the loading view must hide and a toast must
 * say the GIF can't be used.
 */
package com.ixneren.slideshow;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.slideshow.lib.R;

import java.io.File;
import java.nio.file.Files;

import gifservice.GifServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The GIF picker lists the GIF service's trending GIFs, then the ones a search finds.
 */
@RunWith(RobolectricTestRunner.class)
public class GifSearchTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private GifServer server;

	@Before
	public void startServer() throws Exception {
		// Each file holds only the six header bytes and no image data; the listing tests count
		// grid cells, not frames.
		for (String name : new String[]{"cat_jump.gif", "cat_sleep.gif", "dog_run.gif"}) {
			Files.write(new File(folder.getRoot(), name).toPath(), "GIF89a".getBytes());
		}
		// Port 0 is passed and the URL is read back from the server, so nothing below depends on a
		// fixed port.
		server = new GifServer(folder.getRoot(), 0);
		// The property is set before any activity is built and cleared in stopServer, so later
		// tests do not reach a stopped server.
		System.setProperty("ixneren.gifServerUrl", server.getUrl());
		// as at start-up: the installed packs hold the GIF stickers made before
		Context context = RuntimeEnvironment.getApplication();
		// The packs get the same server URL as the property, so sticker lookups and GIF lookups go
		// to one place.
		ContentPacksManager.getInstance().initialize(context, server.getUrl(), com.ixneren.common.android.Files.getContentRootDir(context), null);
	}

	@After
	public void stopServer() {
		// The property is cleared before the server stops, so nothing read between the two steps
		// finds a URL that is about to go dead.
		System.clearProperty("ixneren.gifServerUrl");
		server.stop();
	}

	private static int waitForItems(ViewGroup grid, int count) throws InterruptedException {
		// Each round sleeps to let loading progress, runs main-looper work and lays the grid out
		// at 1080×1920 so its children follow what has loaded. It stops on the wanted count or
		// after 100 × 50 ms, about 5 s, and returns the real count so a mismatch shows in the
		// assert.
		for (int i = 0; i < 100 && grid.getChildCount() != count; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			grid.layout(0, 0, 1080, 1920);
		}
		return grid.getChildCount();
	}

	private static GifPickerActivity openWithTrending() throws InterruptedException {
		GifPickerActivity activity = Robolectric.buildActivity(GifPickerActivity.class).setup().get();
		ViewGroup grid = activity.findViewById(R.id.S);
		// Global-layout listeners are fired by hand before waiting; the test relies on them to
		// start the trending load.
		grid.getViewTreeObserver().dispatchOnGlobalLayout();
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(3, waitForItems(grid, 3));
		return activity;
	}

	@Test
	public void trendingThenSearch() throws Exception {
		GifPickerActivity activity = openWithTrending();
		ViewGroup grid = activity.findViewById(R.id.S);

		EditText search = activity.findViewById(R.id.j1);
		search.setText("cat");
		// The search is sent as the keyboard's search action with no key event; "cat" matches
		// cat_jump and cat_sleep, two of the three names.
		activity.onEditorAction(search, EditorInfo.IME_ACTION_SEARCH, (KeyEvent) null);
		assertEquals(2, waitForItems(grid, 2));
	}

	@Test
	public void aGifThatFailsToDownloadHidesTheLoadingWithAMessage() throws Exception {
		GifPickerActivity activity = openWithTrending();
		ViewGroup grid = activity.findViewById(R.id.S);

		// the GIFs are gone from the service by the time one is tapped
		for (File gif : folder.getRoot().listFiles()) {
			gif.delete();
		}
		grid.getChildAt(0).performClick();
		View loading = activity.findViewById(R.id.g1);
		// The wait ends when the loading view is GONE, or after about 5 s.
		for (int i = 0; i < 100 && loading.getVisibility() != View.GONE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.GONE, loading.getVisibility());
		// The exact English text is compared, so changing that message breaks this assert.
		assertEquals("Can't use this GIF.", ShadowToast.getTextOfLatestToast());
	}
}
