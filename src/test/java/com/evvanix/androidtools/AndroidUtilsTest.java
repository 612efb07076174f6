/*
 * Tests AndroidUtils' static entry points, each called the way Unity calls them. setUp installs a
 * fresh activity as UnityPlayer.currentActivity so the plug-in has a context. Clipboard, broadcast
 * and media-scanner effects are read back from Robolectric shadows. The HTTP test runs a real
 * loopback server and collects the asynchronous callbacks in a blocking queue, so each result is
 * awaited with a timeout instead of assumed to arrive synchronously.
 */
package com.evvanix.androidtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import cn.dorravan.tools.RefreshPhotos;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

	private Activity activity;

	@Before
	public void setUp() {
		// Each test reads its results from this activity's services and shadows, so this activity
		// is installed as the player activity before any call.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
	}

	@Test
	public void copyToClipboardPutsTheText() {
		AndroidUtils.copyToClipboard("邀请码 42");
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("邀请码 42", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void scanFileBroadcastsTheScan() {
		// insertImage fails for an existing file under Robolectric's native runtime, so the
		// missing-file path is taken; the broadcast follows either way.
		AndroidUtils.scanFile("/sdcard/no/such.png", "such.png");
		// The first broadcast recorded on the application must be the scan request. Its data is
		// the file: Uri of the given path, even though no file exists there.
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file:///sdcard/no/such.png", scan.getData().toString());
	}

	@Test
	public void refreshHandsThePathToTheMediaScanner() {
		RefreshPhotos.refresh("/sdcard/DCIM/shot.png");
		// RefreshPhotos must hand exactly this one path to MediaScannerConnection, which the
		// Robolectric shadow records.
		assertEquals("[/sdcard/DCIM/shot.png]", ShadowMediaScannerConnection.getSavedPaths().toString());
	}

	@Test
	public void httpGetCallsBackWithTheBodyTheResponseCodeOrTheFailure() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress below. A
		// backlog of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "line one\nline two\n".getBytes("UTF-8");
			// Only /found gets the two-line body with status 200. Any other path gets 404, and the
			// length -1 means no body is sent.
			boolean found = exchange.getRequestURI().getPath().equals("/found");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			exchange.getResponseBody().write(found ? body : new byte[0]);
			exchange.close();
		});
		server.start();
		String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
				+ server.getAddress().getPort();
		BlockingQueue<String> results = new LinkedBlockingQueue<>();
		try {
			AndroidUtils.HttpGet(base + "/found", (error, result) -> results.add(error + " " + result));
			// The expected text shows that the line breaks are dropped: the lines arrive joined
			// with error code 0. poll returns null after 10 s, so a callback that never comes
			// fails the assertion instead of hanging the test.
			assertEquals("0 line oneline two", results.poll(10, TimeUnit.SECONDS));
			AndroidUtils.HttpGet(base + "/missing", (error, result) -> results.add(error + " " + result));
			// A status other than 200 comes back as error 1, with "Response Code:" followed by the
			// number.
			assertEquals("1 Response Code:404", results.poll(10, TimeUnit.SECONDS));
		} finally {
			// The server is stopped before the third call so that call meets a closed port.
			server.stop(0);
		}
		// Nothing listens now: the refused connection is reported as error 1.
		AndroidUtils.HttpGet(base + "/found", (error, result) -> results.add(error + " " + result));
		assertTrue(results.poll(10, TimeUnit.SECONDS).startsWith("1 java.net.ConnectException"));
	}
}
