// Stand-in for the B4A runtime's BA: it keeps a module's subs and raises its events.
package anywheresoftware.b4a;

import android.app.Service;
import android.content.Context;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.*;

public class BA {
	public static Context applicationContext;
	public final HashMap<String, Method> htSubs = new HashMap<>();
	// event, sender and the ResumableSub that waits for them (Common.WaitFor)
	public final ArrayList<Object[]> waitingFor = new ArrayList<>();
	public Service service;
	private boolean paused = true;

	/**
	 * Keeps only the application context and ignores the activity, the shared BA and the package
	 * and class names, all of which B4A's BA stores in its fields.
	 */
	public BA(Context context, Object activity, BA sharedBA, String packageName, String className) {
		applicationContext = context.getApplicationContext();
	}
	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}
	public void loadHtSubs(Class<?> c) {
		for (Method m : c.getDeclaredMethods())
			if (m.getName().startsWith("_") && Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers()))
				htSubs.put(m.getName().substring(1).toLowerCase(Locale.ROOT), m);
	}
	public void setActivityPaused(boolean value) {
		paused = value;
	}
	public boolean isActivityPaused() {
		return paused;
	}
	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		if (paused && !allowDuringPause)
			return null;
		event = event.toLowerCase(Locale.ROOT);
		try {
			for (Object[] w : waitingFor) {
				if (w[0].equals(event) && w[1] == sender) {
					waitingFor.remove(w);
					((ResumableSub) w[2]).resume(this, params);
					return null;
				}
			}
			Method m = htSubs.get(event);
			if (m == null && throwErrorIfMissingSub)
				throw new RuntimeException("Sub " + event + " was not found.");
			return m == null ? null : m.invoke(null, params);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public void runHook(String name, Object target, Object[] args) {
		raiseEvent2(target, true, name, false, args);
	}
	public static void LogInfo(String text) {
		android.util.Log.i("B4A", text);
	}
	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}
	public abstract static class ResumableSub {
		public int state;
		public abstract void resume(BA ba, Object[] result) throws Exception;
	}
}
