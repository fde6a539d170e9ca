// Stand-in for the B4A HttpUtils2 service: runs a job's request on a background thread, then raises jobdone on the main looper.
// Setting: the system property httputils2.base (e.g. http://127.0.0.1:8080) replaces scheme, host and port of every request.
package anywheresoftware.b4a.samples.httputils2;

import android.os.Handler;
import android.os.Looper;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class httputils2service {
	public static void _submitjob(final httpjob job) {
		new Thread(() -> {
			try {
				String base = System.getProperty("httputils2.base");
				URL url = new URL(job._link);
				HttpURLConnection c = (HttpURLConnection) (base == null ? url : new URL(base + url.getFile())).openConnection();
				if (c.getResponseCode() < 300) {
					job._response = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
					job._success = true;
				} else {
					job._errormessage = c.getResponseCode() + " " + c.getResponseMessage();
				}
				c.disconnect();
			} catch (Exception e) {
				job._errormessage = e.toString();
			}
			new Handler(Looper.getMainLooper()).post(() -> job._ba.raiseEvent(job, "jobdone", job));
		}).start();
	}
}
