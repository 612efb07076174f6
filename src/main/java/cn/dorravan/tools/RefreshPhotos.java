package cn.dorravan.tools;

import android.media.MediaScannerConnection;

import com.unity3d.player.UnityPlayer;

public class RefreshPhotos {
	/**
	 * 更新相册
	 */
	public static void refresh(String filePath) {
		// Uses the current Unity activity as context, so it must be set before this is called.
		// With null MIME types the scanner infers the type from the file extension; a null
		// callback means no completion notice.
		MediaScannerConnection.scanFile(UnityPlayer.currentActivity, new String[] { filePath },
				null, null);
    }
}
