/*
 * Signs in through the sample MainActivity against the camera stub, then drives the first camera's
 * player. The seed user's password is changed to one holding &, + and =, and reset to 123456 in
 * finally for the other tests. talk must start live playback with a decoded frame, talk2 opens
 * abc, and talk3 must clear the parser again.
 */
package com.example.textjar1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;

import com.common.view.MyRelativeLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.zalrifen.decoration.Stubs;

@RunWith(RobolectricTestRunner.class)
public class SampleTest {
	@Before
	public void up() throws Exception {
		Stubs.up();
	}

	@Test
	public void signInThenPlayFirstCamera() throws Exception {
		// a password with the form's own characters reaches the platform whole
		JsonObject manager = Stubs.camera.seed.getAsJsonArray("Users").get(1).getAsJsonObject();
		manager.addProperty("Password", "12&34+5=");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) a.findViewById(R.id.user)).setText("manager");
		((EditText) a.findViewById(R.id.pwd)).setText("12&34+5=");
		ViewGroup form = (ViewGroup) a.findViewById(R.id.user).getParent();
		// The sign-in button is taken to be the last child of the form that holds the user field.
		form.getChildAt(form.getChildCount() - 1).performClick();
		try {
			// The wait fails if the stub refused the sign-in, so no activity was started.
			assertTrue(Stubs.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		} finally {
			manager.addProperty("Password", "123456");
		}
		SqctoPlayerFragmentActivity p = Robolectric.buildActivity(SqctoPlayerFragmentActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// fragment is the player's fragment. Its layout holds the GL preview checked below.
		MyRelativeLayout l = p.fragment.getLayout();
		p.findViewById(R.id.talk).performClick();
		// Playback counts as started only when a parser exists, it is playing and a frame has been
		// decoded.
		assertTrue(Stubs.waitFor(() -> l.getGlLivePreview().getParser() != null && l.getGlLivePreview().getParser().isPlaying()
				&& l.getGlLivePreview().getFrame() != null));
		p.findViewById(R.id.talk2).performClick();
		assertEquals(abc.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		p.findViewById(R.id.talk3).performClick();
		// Stopping is asynchronous. The wait's result is ignored, and the null check after it is
		// what fails.
		Stubs.waitFor(() -> l.getGlLivePreview().getParser() == null);
		assertNull(l.getGlLivePreview().getParser());
	}
}
