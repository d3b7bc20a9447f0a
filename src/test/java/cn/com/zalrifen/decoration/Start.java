/*
 * Renders one app screen to a PNG by running a single Robolectric test from a plain main method.
 * start() brings up the stub servers, builds the chosen activity, lets the main looper settle and
 * draws the window's decor view into a bitmap, and the exit code reports whether the run passed.
 */
package cn.com.zalrifen.decoration;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stub servers, then the launcher activity (LoginActivity) on Robolectric, its screen written to
 * target/screens/login.png; with an argument the library sample (com.example.textjar1.MainActivity) instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// This is passed as a system property because the test body runs in Robolectric's sandbox
		// class loader, while system properties are shared by the whole JVM. Any argument at all
		// selects the sample.
		System.setProperty("start.sample", args.length > 0 ? "1" : "");
		Result r = JUnitCore.runClasses(Start.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Stubs.up();
		boolean sample = !System.getProperty("start.sample", "").isEmpty();
		Class<? extends Activity> c = sample ? com.example.textjar1.MainActivity.class : LoginActivity.class;
		Activity a = Robolectric.buildActivity(c).setup().get();
		// Runs posted work so layout is finished before the view's size is read.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = a.getWindow().getDecorView();
		// createBitmap throws if the decor has zero width or height, as it would if it had not
		// been laid out.
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		File out = new File("target/screens", (sample ? "sample" : "login") + ".png");
		// Without the directory, the FileOutputStream below fails.
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("screen: " + out);
	}
}
