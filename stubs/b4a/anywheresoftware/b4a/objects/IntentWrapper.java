// Stand-in for the B4A runtime's IntentWrapper.
package anywheresoftware.b4a.objects;

import android.content.Intent;

public class IntentWrapper {
	private Intent intent;

	public void setObject(Intent i) {
		intent = i;
	}
	/**
	 * Gives null when unset, whereas B4A's wrapper throws.
	 */
	public Intent getObject() {
		return intent;
	}
	public boolean IsInitialized() {
		return intent != null;
	}
}
