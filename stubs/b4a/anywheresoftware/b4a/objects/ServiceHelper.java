// Stand-in for the B4A runtime's ServiceHelper: services started before the starter service wait for its create.
package anywheresoftware.b4a.objects;

import android.app.Service;
import android.content.Intent;
import anywheresoftware.b4a.BA;
import java.util.ArrayList;

public class ServiceHelper {
	public ServiceHelper(Service service) {
	}
	public static void init() {
	}
	public static class StarterHelper {
		private static boolean starterDone;
		private static final ArrayList<Runnable> waitForLayout = new ArrayList<>();

		public static boolean startFromServiceCreate(BA ba, boolean b) {
			if (!starterDone)
				BA.applicationContext.startService(new Intent().setClassName(BA.applicationContext, BA.applicationContext.getPackageName() + ".starter"));
			return starterDone;
		}
		public static boolean onStartCommand(BA ba, Runnable r) {
			if (starterDone)
				r.run();
			return starterDone;
		}
		public static void addWaitForLayout(Runnable r) {
			waitForLayout.add(r);
		}
		public static void removeWaitForLayout() {
			if (!waitForLayout.isEmpty())
				waitForLayout.remove(0);
		}
		// called by the starter service after its create: each waiting service runs and removes itself
		public static void runWaitForLayouts() {
			starterDone = true;
			while (!waitForLayout.isEmpty())
				waitForLayout.get(0).run();
		}
	}
}
