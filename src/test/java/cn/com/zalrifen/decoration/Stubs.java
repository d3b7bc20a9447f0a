/*
 * The static initializer turns the app's own System.exit calls into recorded exceptions. up()
 * starts the chat, camera and API stub servers once and publishes their loopback addresses as
 * system properties for the app. save() and restore() bracket a test's changes to the API data.
 * waitFor() pumps the main looper while polling.
 */
package cn.com.zalrifen.decoration;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiServer;
import stubserver.CameraServer;
import stubserver.ChatServer;

/** Starts the stub servers once per JVM on loopback ports and points the app's settings at them. */
public class Stubs {
	public static ApiServer api;
	public static ChatServer chat;
	public static CameraServer camera;
	/** Exit codes the app asked for (MyExceptionHandler and the back-key exits call System.exit), refused so the test JVM lives on. */
	public static final List<Integer> exits = new CopyOnWriteArrayList<>();

	static {
		if (System.getSecurityManager() == null)
			System.setSecurityManager(new SecurityManager() {
				// Both permission checks allow everything, so installing the manager changes only
				// exit handling.
				public void checkPermission(Permission p) {}
				public void checkPermission(Permission p, Object c) {}
				public void checkExit(int status) {
					// An exit is refused only when an app frame other than a test class or this
					// harness is on the stack. The System.exit in Start.main therefore still goes
					// through.
					if (StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getClassName().startsWith("cn.com.zalrifen.")
							&& !f.getClassName().matches(".*Test(\\$.*)?") && !f.getClassName().startsWith(Start.class.getName())
							&& !f.getClassName().startsWith(Stubs.class.getName())))) {
						exits.add(status);
						throw new SecurityException("exit " + status);
					}
				}
			});
	}

	public static synchronized void up() throws Exception {
		if (api != null) return;
		// Another class loader would see api as null, but this JVM-wide property shows the servers
		// already hold their ports.
		if (System.getProperty("stubs.up") != null) throw new IllegalStateException("stub servers started by another class loader");
		chat = ChatServer.start(0);
		String lan = "127.0.0." + (2 + ProcessHandle.current().pid() % 250); // one soft-AP address per test JVM
		camera = CameraServer.start(0, lan);
		api = ApiServer.start(0);
		System.setProperty("stubs.chat.host", "127.0.0.1");
		System.setProperty("stubs.chat.port", "" + chat.port());
		String apiUrl = "http://127.0.0.1:" + api.port(), camUrl = "http://127.0.0.1:" + camera.port();
		System.setProperty("app.api.url", apiUrl);
		System.setProperty("app.api1.url", apiUrl);
		System.setProperty("app.signin.url", camUrl);
		System.setProperty("app.decode.url", camUrl);
		System.setProperty("app.devicelan.ip", lan);
		System.setProperty("stubs.up", "1");
	}

	private static JsonObject saved;

	/** Keeps a copy of the API server's data; restore() puts it back after a test that changes it. */
	public static void save() {
		synchronized (api) {
			saved = api.db.deepCopy();
		}
	}

	public static void restore() {
		synchronized (api) {
			// Only keys present at save time are put back, each replacing its whole table. save
			// must run again before the next restore, because these saved elements now sit in the
			// live data.
			for (String k : saved.keySet()) api.db.add(k, saved.get(k));
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// Checks every 20 ms and returns false on timeout instead of throwing, so callers assert
		// on the result.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return true;
		}
		return false;
	}
}
