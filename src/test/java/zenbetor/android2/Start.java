/*
 * Robolectric harness that launches the app as a device would. It starts the token server and
 * points HTTP jobs at it, then creates main and plays the host loop until registration logs a
 * result. After that it replays any pushes from the push system property and prints the B4A log.
 */
package zenbetor.android2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import backend.tokenserver;
import com.sun.net.httpserver.HttpServer;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

// The start, not a test (README "Run").
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Service instances keyed by class name, kept across host calls so each service is created
	 * once and later starts reach the same instance.
	 */
	static final HashMap<String, Service> services = new HashMap<>();

	// the host's part: creates each service that the app starts once, hands it each start, moves the main looper
	static void host(int rounds, BooleanSupplier done) throws Exception {
		for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
			for (Intent in; (in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
				String name = in.getComponent().getClassName();
				if (!services.containsKey(name))
					services.put(name, Robolectric.buildService((Class<Service>) Class.forName(name)).create().get());
				services.get(name).onStartCommand(in, 0, 0);
			}
			// Each round drains the started-service intents, then advances the main looper by 50
			// ms so that due posted and delayed handlers run. The short real sleep lets background
			// HTTP threads post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}
	// a push as Firebase delivers it: a broadcast with the receive action and the data as string extras
	static void push(String data) throws Exception {
		Intent in = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("zenbetor.android2");
		// data has the form k=v&k=v, so title=T&body=B gives extras title T and body B. The split
		// limit of 2 keeps any '=' inside a value.
		for (String pair : data.split("&")) {
			String[] kv = pair.split("=", 2);
			in.putExtra(kv[0], kv[1]);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(in);
		host(3, () -> false);
	}
	static List<String> log() {
		return ShadowLog.getLogsForTag("B4A").stream().map(item -> item.msg).collect(Collectors.toList());
	}
	static boolean logged(String start) {
		return log().stream().anyMatch(msg -> msg.startsWith(start));
	}
	@Test
	public void start() throws Exception {
		HttpServer server = tokenserver.start();
		System.setProperty("httputils2.base", "http://127.0.0.1:" + server.getAddress().getPort());
		Robolectric.buildActivity(main.class).setup();
		// Stops when registration logs its reply line or a java.net error, or after 300 rounds,
		// which is about 15 seconds of looper time.
		host(300, () -> logged("mylog - ") || logged("java.net."));
		// Pushes are separated by ';', and empty entries, as from an unset property, are skipped.
		for (String data : System.getProperty("push", "").split(";"))
			if (!data.isEmpty())
				push(data);
		server.stop(0);
		log().forEach(System.out::println);
	}
}
