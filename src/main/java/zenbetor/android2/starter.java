/*
 * Service that builds the process BA on its first create and raises service_create, which
 * schedules firebasemessaging's SubscribeToTopics. It then releases the services that were waiting
 * for this create.
 */
package zenbetor.android2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;

// Runs first, then lets the services that wait for it run.
public class starter extends Service {
	public static BA processBA;

	@Override
	public void onCreate() {
		super.onCreate();
		if (processBA == null) {
			processBA = new BA(this, null, null, "zenbetor.android2", "zenbetor.android2.starter");
			main.initializeProcessGlobals();
			processBA.loadHtSubs(this.getClass());
		}
		// Unpaused before raising service_create, because raiseEvent drops events while the BA is
		// paused.
		processBA.setActivityPaused(false);
		BA.LogInfo("*** Service (starter) Create ***");
		processBA.raiseEvent(null, "service_create");
		// Must come last: it marks the starter as done, so the waiting services run only after
		// this setup.
		ServiceHelper.StarterHelper.runWaitForLayouts();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
public static String  _service_create() throws Exception{
Common.CallSubDelayed(processBA,firebasemessaging.getObject(),"SubscribeToTopics");
return "";
}
}
