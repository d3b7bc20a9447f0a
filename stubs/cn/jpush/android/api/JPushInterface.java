// Stand-in for the JPush Android client (cn.jpush.android.api.JPushInterface): keeps the alias and tags it is given
// (SharedPreferences "jpush") and reports success (0) through the callback on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	private static boolean debug, stopped = true;

	public static void setDebugMode(boolean b) {
		debug = b;
	}

	public static void init(Context context) {
		stopped = false;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	/**
	 * Always reports 0 after a local save; JPush registers with its server and may report errors.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias)
				.putStringSet("tags", new HashSet<String>(tags)).commit();
		if (debug)
			Log.d("JPush", "alias=" + alias + " tags=" + tags + " stopped=" + stopped);
		new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, tags));
	}
}
