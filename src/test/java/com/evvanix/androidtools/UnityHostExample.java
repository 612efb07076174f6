/*
 * Gives a command-line way to try one plug-in entry point under Robolectric while a
 * WeiXinApiServer is running. The single test resolves the call by reflection and invokes it
 * statically. It then keeps draining the main looper and joining new non-daemon threads until none
 * are left or 15 s have passed. Last, it prints the Unity messages, the clipboard, the latest
 * toast, the broadcasts and the started activities, with describe formatting each Intent.
 */
package com.evvanix.androidtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tencent.weixin.api.WeiXinApiServer;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does Unity's part and no more. It makes an Activity Unity's player activity, calls
 * the public static method named by -Dcall with the '|'-separated -Dargs (each converted to the
 * parameter's type, as AndroidJavaClass.CallStatic passes them), lets the main looper and the
 * HttpGet workers finish, and prints what Unity and the device saw.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		Activity player = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = player;
		WeiXinApiServer api = WeiXinApiServer.start();
		// With no properties set, the run is copyToClipboard("hello").
		String call = System.getProperty("call", "com.evvanix.androidtools.AndroidUtils.copyToClipboard");
		String rawArgs = System.getProperty("args", "hello");
		// An empty -Dargs means no arguments. The limit -1 keeps trailing empty fields, so "a|"
		// gives two arguments, the second of them empty.
		String[] args = rawArgs.isEmpty() ? new String[0] : rawArgs.split("\\|", -1);
		// Everything before the last dot names the class and the rest names the method.
		int dot = call.lastIndexOf('.');
		Method method = null;
		for (Method m : Class.forName(call.substring(0, dot)).getMethods()) {
			// Methods match by name and parameter count only. When overloads share both, the last
			// one getMethods returns is kept, and that order is not fixed.
			if (m.getName().equals(call.substring(dot + 1)) && m.getParameterCount() == args.length) {
				method = m;
			}
		}
		if (method == null) {
			throw new NoSuchMethodException(call + " with " + args.length + " arguments");
		}
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			// Only int parameters are converted. Every other parameter receives the raw String.
			values[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(args[i]) : args[i];
		}
		// The threads alive before the call are recorded, so only threads started by the call
		// count as workers.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// The target is null, so only static methods can be called.
		method.invoke(null, values);
		// HttpGet's workers are plain threads started by the call; wait for them, 15 s at most.
		long deadline = System.currentTimeMillis() + 15000;
		List<Thread> workers;
		do {
			// Each round drains the main looper first, because a worker may post back to it. It
			// then waits up to 100 ms on each remaining worker.
			shadowOf(Looper.getMainLooper()).idle();
			workers = new ArrayList<>(Thread.getAllStackTraces().keySet());
			// Daemon threads are skipped because nothing waits for them to end.
			workers.removeIf(t -> before.contains(t) || t.isDaemon() || !t.isAlive());
			for (Thread t : workers) {
				t.join(100);
			}
		} while (!workers.isEmpty() && System.currentTimeMillis() < deadline);
		// The server stops only after the workers are done, so requests still running against it
		// can complete.
		api.stop();

		System.out.println("== " + call + "(" + rawArgs + ")");
		for (String message : UnityMessages.all()) {
			System.out.println("Unity message  " + message);
		}
		ClipboardManager cm = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm.hasPrimaryClip()) {
			System.out.println("clipboard      " + cm.getPrimaryClip().getItemAt(0).getText());
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast          " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent intent : shadowOf(player.getApplication()).getBroadcastIntents()) {
			System.out.println("broadcast      " + describe(intent));
		}
		// getNextStartedActivity removes each Intent it returns. The loop prints every start in
		// order and ends at null.
		for (Intent intent; (intent = shadowOf(player).getNextStartedActivity()) != null;) {
			System.out.println("started        " + describe(intent));
		}
	}

	private static String describe(Intent intent) {
		// An Intent is labelled by its explicit component class if it has one, and otherwise by
		// its action, which may print as "null".
		StringBuilder text = new StringBuilder(intent.getComponent() != null
				? intent.getComponent().getClassName() : String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			text.append(' ').append(intent.getData());
		}
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				Object value = intent.getExtras().get(key);
				// Byte arrays, such as a WeChat thumbData, print as their length instead of their
				// contents.
				text.append("\n    ").append(key).append(" = ").append(value instanceof byte[]
						? ((byte[]) value).length + " bytes" : String.valueOf(value));
			}
		}
		return text.toString();
	}
}
