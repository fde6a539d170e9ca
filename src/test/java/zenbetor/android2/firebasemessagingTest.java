/*
 * Robolectric tests that drive the app through Start's host loop and check its B4A log,
 * notifications, SQLite rows and backend registrations. Each test begins from the fresh process
 * state set up in newProcess. It then launches main or sends pushes, runs the host until a given
 * log line appears, and asserts on what is left behind.
 */
package zenbetor.android2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zenbetor.android2.Start.*;

import android.app.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import anywheresoftware.b4a.objects.ServiceHelper;
import backend.tokenserver;
import com.sun.net.httpserver.HttpServer;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class firebasemessagingTest {
	// each test runs as a new process of the app
	@Before
	public void newProcess() {
		// Static state outlives a test in the same JVM. Without these resets, later tests would
		// reuse the old BA and find the starter already done.
		ReflectionHelpers.setStaticField(firebasemessaging.class, "processBA", null);
		ReflectionHelpers.setStaticField(starter.class, "processBA", null);
		ReflectionHelpers.setStaticField(main.class, "processGlobalsRun", false);
		ReflectionHelpers.setStaticField(ServiceHelper.StarterHelper.class, "starterDone", false);
		// Clearing the map makes host create each service anew.
		services.clear();
	}
	// columns joined by ',', each row ended by ';'
	static String rows(String dir, String query) {
		// Flag 0 opens the existing dir/sunlightDB/db1.db read-write without creating it, so a
		// missing file throws.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(dir + "/sunlightDB/db1.db", null, 0); Cursor c = db.rawQuery(query, null)) {
			StringBuilder sb = new StringBuilder();
			while (c.moveToNext())
				for (int i = 0; i < c.getColumnCount(); i++)
					sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
			return sb.toString();
		}
	}
	@Test
	public void launchCreatesAndStartsThroughStarterUntilDestroy() throws Exception {
		Robolectric.buildActivity(main.class).setup();
		// Runs until the sub that starter's service_create scheduled has logged.
		host(20, () -> logged("SubscribeToTopics"));
		assertEquals(List.of("*** Service (starter) Create ***", "*** Service (firebasemessaging) Create ***",
				"** Service (firebasemessaging) Start **", "FM service start", "SubscribeToTopics"), log().subList(0, 5));
		firebasemessaging.mostCurrent.onDestroy();
		firebasemessaging.processBA.raiseEvent(null, "SubscribeToTopics");
		// Requires that raising SubscribeToTopics after onDestroy logs nothing, which leaves the
		// Destroy line last.
		assertEquals("** Service (firebasemessaging) Destroy **", log().get(log().size() - 1));
	}
	@Test
	public void pushAtColdStartWaitsForStarter() throws Exception {
		// No activity is launched here, yet the expected log still begins with starter's create.
		push("title=T&body=B");
		assertEquals(List.of("*** Service (starter) Create ***", "** Service (firebasemessaging) Create **",
				"** Service (firebasemessaging) Start **", "FM service start", "Message arrived2"), log().subList(0, 5));
	}
	@Test
	public void pushShowsNotificationAndStoresRows() throws Exception {
		// Mounted state makes the rows land under the external directory read below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(main.class).setup();
		push("id_abb=7&id_tes=0&id_tra=3&des_tra=Massaggio&qta_sal=5&qta_max=10&title=Saldo&body=Restano 5 sedute");
		Notification n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals("Saldo", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Restano 5 sedute", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
		// Sound and vibrate are both on, so defaults equals exactly their OR.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		assertEquals(main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		String dir = Environment.getExternalStorageDirectory().getPath();
		assertEquals("7,0,3,Massaggio,5,10;", rows(dir, "SELECT * FROM TBL1"));
		// LIKE '%-%' requires the stored date text to contain a dash.
		assertEquals("Saldo,Restano 5 sedute;", rows(dir, "SELECT TITOLO, MESSAGGIO FROM TBL2 WHERE DATAmessaggio LIKE '%-%'"));
	}
	@Test
	public void balanceRowsFollowAbbonamentoOrTesseraAndEmptyBodiesStoreNoMessage() throws Exception {
		push("id_abb=7&id_tes=0&id_tra=3&des_tra=A&qta_sal=5&qta_max=10&title=T&body=B");
		push("id_abb=7&id_tes=0&id_tra=3&des_tra=Z&qta_sal=4&qta_max=99&title=T&body=");
		push("id_abb=0&id_tes=9&id_tra=3&des_tra=C&qta_sal=2&qta_max=8&title=T&body=");
		push("id_abb=0&id_tes=9&id_tra=3&des_tra=Z&qta_sal=1&qta_max=99&title=T&body=");
		// This test leaves external storage unmounted and reads the database from the files dir.
		String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		// The second push, with id_abb 7, changes only qta_sal of the first row (5 to 4) and keeps
		// A and 10. Likewise, id_tes 9 keeps C and 8 while qta_sal goes from 2 to 1. Only the
		// first push has a body, so TBL2 holds one row.
		assertEquals("7,0,3,A,4,10;0,9,3,C,1,8;", rows(dir, "SELECT * FROM TBL1"));
		assertEquals("T,B;", rows(dir, "SELECT TITOLO, MESSAGGIO FROM TBL2"));
	}
	@Test
	public void launchRegistersTokenWithBackend() throws Exception {
		registrazione._nome = "Mario Rossi";
		registrazione._mail = "mario@example.org";
		HttpServer server = tokenserver.start();
		System.setProperty("httputils2.base", "http://127.0.0.1:" + server.getAddress().getPort());
		Robolectric.buildActivity(main.class).setup();
		// The token appears about a second after Initialize, hence the allowance of up to 300
		// rounds.
		host(300, () -> logged("mylog - "));
		server.stop(0);
		String token = firebasemessaging._fm.getToken();
		// tokenserver keys each registration by its id field, so the token must map to exactly id,
		// nome and mail.
		assertEquals(Map.of("id", token, "nome", "Mario Rossi", "mail", "mario@example.org"), tokenserver.registrations.get(token));
		assertTrue(log().containsAll(List.of("SubscribeToTopics", "Subscribed to topic: general", "CheckToken: ", "Sleep250",
				"Register Device with Token: " + token, "mylog - " + new JSONObject(tokenserver.registrations.get(token)))));
	}
	@Test
	public void registrationErrorIsLoggedAndCheckTokenEnds() throws Exception {
		// Starting and then stopping the server leaves a port with nothing listening, so the
		// request fails with a connection error.
		HttpServer stopped = tokenserver.start();
		stopped.stop(0);
		System.setProperty("httputils2.base", "http://127.0.0.1:" + stopped.getAddress().getPort());
		Robolectric.buildActivity(main.class).setup();
		host(300, () -> logged("java.net.ConnectException"));
		// The error must be the last line, so nothing logs after the failed job.
		assertTrue(log().get(log().size() - 1).startsWith("java.net.ConnectException"));
		assertFalse(logged("mylog - "));
	}
}
