/*
 * Drives the photo flow end to end. AndroidUtils.takePhoto starts CameraFeatureActivity from a
 * plain player activity. The test builds that activity from the started Intent and feeds a result
 * to the request its onCreate made. It then checks photo.png in the app's external files dir. Use
 * the helpers in the order takePhoto, answer, photo: answer pops the single pending request, and
 * photo reads the file that onActivityResult wrote.
 */
package com.evvanix.androidtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraFeatureActivityTest {

	/** Runs takePhoto as Unity calls it, then the CameraFeatureActivity it starts. */
	private CameraFeatureActivity takePhoto(String type) {
		// A new plain Activity plays Unity's player on every call, so getNextStartedActivity sees
		// only the start made by this takePhoto.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidUtils.takePhoto(type);
		Intent started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
		assertEquals(CameraFeatureActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(type, started.getStringExtra("type"));
		// setup runs onCreate, which at once starts the picker or camera request that answer pops
		// later.
		return Robolectric.buildActivity(CameraFeatureActivity.class, started).setup().get();
	}

	private static void answer(CameraFeatureActivity camera, int resultCode, Intent result) {
		// getNextStartedActivityForResult removes the pending request, so each activity can be
		// answered once. receiveResult then delivers the result to onActivityResult with that
		// request's code.
		Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
		shadowOf(camera).receiveResult(request, resultCode, result);
		// finish must have been called whatever the result code was.
		assertTrue(camera.isFinishing());
	}

	private static File photo(Activity activity) {
		return new File(activity.getExternalFilesDir(null), "photo.png");
	}

	@Test
	public void cameraResultIsSavedAsPhotoPng() {
		CameraFeatureActivity camera = takePhoto("camera");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
				shadowOf(camera).peekNextStartedActivityForResult().intent.getAction());
		answer(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		Bitmap saved = BitmapFactory.decodeFile(photo(camera).getPath());
		assertEquals(64, saved.getWidth());
		assertEquals(48, saved.getHeight());
	}

	@Test
	public void albumResultIsReadFromItsUri() throws Exception {
		CameraFeatureActivity album = takePhoto("album");
		Intent pick = shadowOf(album).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The picked image is a real PNG in the cache dir. Its file: Uri takes the
		// content-resolver branch, and 30x70 must come back unchanged.
		File picked = new File(album.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(30, 70, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		answer(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Bitmap saved = BitmapFactory.decodeFile(photo(album).getPath());
		assertEquals(30, saved.getWidth());
		assertEquals(70, saved.getHeight());
	}

	@Test
	public void cancelledResultSavesNothing() {
		CameraFeatureActivity camera = takePhoto("camera");
		// The bitmap is still attached, yet RESULT_CANCELED must leave no photo.png behind.
		answer(camera, Activity.RESULT_CANCELED,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		assertFalse(photo(camera).exists());
	}
}
