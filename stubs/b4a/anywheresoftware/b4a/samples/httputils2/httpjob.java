// Stand-in for the B4A HttpUtils2 job.
package anywheresoftware.b4a.samples.httputils2;

import anywheresoftware.b4a.BA;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class httpjob {
	public String _link = "", _errormessage = "";
	public boolean _success = false;
	public BA _ba = null;
	String _response = "";

	/**
	 * Ignores name and target, which HttpUtils2 keeps as the job name and the receiver of JobDone.
	 */
	public String _initialize(BA ba, String name, Object target) {
		_ba = ba;
		return "";
	}
	// GET link?k=v&... with the name/value pairs URL-encoded
	public String _download2(String link, String[] parameters) {
		StringBuilder sb = new StringBuilder(link);
		for (int i = 0; i < parameters.length; i += 2)
			sb.append(i == 0 ? "?" : "&").append(URLEncoder.encode(parameters[i], StandardCharsets.UTF_8))
					.append("=").append(URLEncoder.encode(parameters[i + 1], StandardCharsets.UTF_8));
		_link = sb.toString();
		httputils2service._submitjob(this);
		return "";
	}
	public String _getstring() {
		return _response;
	}
	public String _release() {
		_response = "";
		return "";
	}
}
