/*
 * Launcher activity: on create it runs the process globals setup once, then starts the starter
 * service.
 */
package zenbetor.android2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// Its screen is not part of this code.
public class main extends Activity {
	private static boolean processGlobalsRun = false;

	public static Class<?> getObject() {
		return main.class;
	}
	public static void initializeProcessGlobals() {
		// Guarded because both this onCreate and starter's create call it, so every call after the
		// first does nothing.
		if (processGlobalsRun == false) {
			processGlobalsRun = true;
			try {
				firebasemessaging._process_globals();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeProcessGlobals();
		startService(new Intent(this, starter.class));
	}
}
