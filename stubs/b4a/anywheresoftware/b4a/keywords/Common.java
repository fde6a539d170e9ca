// Stand-in for the B4A runtime's Common keywords.
package anywheresoftware.b4a.keywords;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import anywheresoftware.b4a.BA;
import java.util.*;

public class Common {
	public static final boolean True = true, False = false;
	/**
	 * Fixed at 1 here, whereas in B4A Density is the device's display scale.
	 */
	public static float Density = 1;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void Log(String text) {
		BA.LogInfo(text);
	}
	/**
	 * Returns a plain java.util.List, where B4A returns its own List wrapper.
	 */
	public static List<Object> ArrayToList(Object[] array) {
		return Arrays.asList(array);
	}
	public static void Sleep(final BA ba, final BA.ResumableSub rs, int milliseconds) {
		handler.postDelayed(() -> {
			try {
				rs.resume(ba, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, milliseconds);
	}
	public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
		ba.waitingFor.add(new Object[] {event.toLowerCase(Locale.ROOT), sender, rs});
	}
	// starts the component's service and calls its sub once that service's create has run
	public static void CallSubDelayed(BA ba, final Object component, final String sub) {
		BA.applicationContext.startService(new Intent(BA.applicationContext, (Class<?>) component));
		handler.post(new Runnable() {
			public void run() {
				try {
					BA target = (BA) ((Class<?>) component).getField("processBA").get(null);
					if (target == null || target.isActivityPaused())
						handler.postDelayed(this, 50);
					else
						target.raiseEvent(component, sub);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
