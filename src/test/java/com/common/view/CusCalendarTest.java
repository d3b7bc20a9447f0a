/*
 * Places a CusCalendar in a plain activity and checks its five date and time wheels. They must
 * start five minutes before now and share the full width. In a dialog they must not make it wider
 * than the window. A time later than now must be brought back to now after a touch. The ok and
 * cancel buttons must reach the listener passed to initTimeView. NATIVE graphics mode gives text
 * real widths when the wheels measure.
 */
package com.common.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CusCalendarTest {
	@Test
	public void wheelsPickDateAndTimeNotAfterNow() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CusCalendar c = new CusCalendar(a, new Vector<String>());
		a.setContentView(c);
		List<Object> pressed = new ArrayList<>();
		SimpleDateFormat min = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Now is read on both sides of initTimeView, so the check still holds if the minute
		// changes during the call.
		Calendar k = Calendar.getInstance();
		k.add(Calendar.MINUTE, -5);
		c.initTimeView(v -> pressed.add(v.getTag()), a);
		Calendar k2 = Calendar.getInstance();
		k2.add(Calendar.MINUTE, -5);
		String first = c.getSelectDateWithMS();
		assertTrue(first, first.equals(min.format(k.getTime())) || first.equals(min.format(k2.getTime())));
		// getSelectDate is the yyyy-MM-dd part of the same selection.
		assertEquals(first.substring(0, 10), c.getSelectDate());

		// the five wheels share the whole width
		shadowOf(Looper.getMainLooper()).idle();
		int wheels = 0;
		for (int i = 0; i < 5; i++)
			wheels += wheel(c, i).getWidth();
		assertTrue(c.getWidth() > 0);
		assertEquals(c.getWidth(), wheels);
		// in a dialog, which sizes to its content, the wheels ask for their text's width, more than the screen's
		CusCalendar d = new CusCalendar(a, new Vector<String>());
		d.initTimeView(v -> {}, a);
		new AlertDialog.Builder(a).setView(d).show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getWindow().getDecorView().getWidth(), d.getRootView().getWidth());

		Calendar now = Calendar.getInstance();
		// Wheels 2, 3 and 4 are set to items date-1, 23 and 59, which the check below expects to
		// read as today 23:59, a time after now.
		wheel(c, 2).setCurrentItem(now.get(Calendar.DATE) - 1);
		wheel(c, 3).setCurrentItem(23);
		wheel(c, 4).setCurrentItem(59);
		// The minute may tick over during the touch, so both now-before and now-after are
		// accepted.
		String before = min.format(now.getTime());
		WheelView m = wheel(c, 4);
		long t = SystemClock.uptimeMillis();
		// A down and up at one point, with no movement. After it, the selection must read as now
		// instead of 23:59.
		m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		m.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
		String after = min.format(Calendar.getInstance().getTime());
		String got = c.getSelectDateWithMS();
		assertTrue(got, got.equals(before) || got.equals(after));

		// The buttons are found by tag, and the listener records each clicked view's tag, so the
		// list shows the order of clicks.
		Button ok = (Button) c.findViewWithTag("ok"), cancel = (Button) c.findViewWithTag("cancel");
		assertEquals("确定", ok.getText().toString());
		assertEquals("取消", cancel.getText().toString());
		ok.performClick();
		cancel.performClick();
		assertEquals(List.of("ok", "cancel"), pressed);
	}

	static WheelView wheel(View c, int i) {
		// CusCalenderViewTime.tag holds the wheels' tags, indexed 0 to 4.
		return (WheelView) c.findViewWithTag(CusCalenderViewTime.tag[i]);
	}
}
