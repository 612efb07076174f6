/*
 * Runs one picture request and then closes. onCreate starts either the gallery picker or the
 * camera for a result. onActivityResult decodes what comes back, writes it as a PNG and finishes.
 * The two callbacks share only the request code. finish is reached for every result, whether
 * cancelled, empty or failed, so the activity does not stay open after answering.
 */
package com.evvanix.androidtools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by AndroidUtils.takePhoto. Takes a photo with the camera, or picks one from the album when
 * the extra type is "album", and saves it as PNG to photo.png in getExternalFilesDir(null), which
 * is Unity's Application.persistentDataPath, where Unity reads it.
 */
public class CameraFeatureActivity extends Activity {

	private static final int REQUEST_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		// Any type other than "album" opens the camera, and that includes a missing extra, which
		// is null. Putting the constant first keeps a null extra from throwing.
		if ("album".equals(getIntent().getStringExtra("type"))) {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		} else {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		}
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result saves nothing.
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
			try {
				Bitmap bmp;
				// The branch follows the shape of the result. A picker's Intent carries the
				// image's Uri as data. The camera is started here without an output location, so
				// it puts a Bitmap in the "data" extra instead.
				if (data.getData() != null) {
					// 相册返回图片的Uri
					InputStream in = getContentResolver().openInputStream(data.getData());
					bmp = BitmapFactory.decodeStream(in);
					in.close();
				} else {
					// 相机返回缩略图
					bmp = (Bitmap) data.getParcelableExtra("data");
				}
				// decodeStream gives null for data it cannot decode. In that case nothing is
				// written, and any earlier photo.png stays as it was.
				if (bmp != null) {
					OutputStream out = new FileOutputStream(new File(
							getExternalFilesDir(null), "photo.png"));
					// PNG is lossless, so the quality value of 100 has no effect. Every result
					// overwrites the same file.
					bmp.compress(CompressFormat.PNG, 100, out);
					out.close();
				}
			} catch (Exception e) {
				// A failure such as an unreadable Uri or a write error is only logged, and no file
				// is written for that result.
				Log.d("CameraFeature", e.toString());
			}
		}
		finish();
	}
}
