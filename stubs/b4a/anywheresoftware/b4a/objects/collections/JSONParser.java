// Stand-in for the B4A runtime's JSONParser over org.json.
package anywheresoftware.b4a.objects.collections;

import org.json.JSONException;
import org.json.JSONTokener;

public class JSONParser {
	private JSONTokener tokener;

	public void Initialize(String text) {
		tokener = new JSONTokener(text);
	}
	public Object NextValue() throws JSONException {
		return tokener.nextValue();
	}
}
