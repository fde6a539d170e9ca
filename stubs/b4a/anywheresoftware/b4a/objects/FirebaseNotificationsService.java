// Plain stand-in for Firebase Cloud Messaging (a cloud service, not rebuilt): a local token and the receive intent.
package anywheresoftware.b4a.objects;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;
import java.util.UUID;

public class FirebaseNotificationsService {
	public static class FirebaseMessageWrapper {
		private BA ba;
		private String eventName, token = "";

		// the token comes about a second later, as the real service answers late
		public void Initialize(BA ba, String eventName) {
			this.ba = ba;
			this.eventName = eventName;
			new Handler(Looper.getMainLooper()).postDelayed(() -> token = UUID.randomUUID().toString(), 1000);
		}
		public String getToken() {
			return token;
		}
		/**
		 * Only logs here; B4A's subscribes the device to the topic with Firebase.
		 */
		public void SubscribeToTopic(String topic) {
			BA.LogInfo("Subscribed to topic: " + topic);
		}
		public boolean HandleIntent(Intent intent) {
			if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
				return false;
			RemoteMessageWrapper message = new RemoteMessageWrapper();
			Bundle extras = intent.getExtras();
			if (extras != null)
				for (String key : extras.keySet())
					message.data.put(key, extras.get(key));
			ba.raiseEvent(this, eventName + "_messagearrived", message);
			return true;
		}
	}
	public static class RemoteMessageWrapper {
		private final Map data = new Map();

		public Map GetData() {
			return data;
		}
	}
}
