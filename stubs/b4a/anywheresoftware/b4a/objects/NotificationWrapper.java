// Stand-in for the B4A runtime's Notification object: posts a real Android notification.
package anywheresoftware.b4a.objects;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import anywheresoftware.b4a.BA;

public class NotificationWrapper {
	private int icon, defaults;
	private String title, body;
	private PendingIntent contentIntent;
	private Context c;

	public void Initialize() {
		c = BA.applicationContext;
	}
	public void setIcon(String name) {
		icon = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
	}
	public void SetInfo(BA ba, String title, String body, Object activity) {
		this.title = title;
		this.body = body;
		contentIntent = PendingIntent.getActivity(c, 0, new Intent(c, (Class<?>) activity), PendingIntent.FLAG_IMMUTABLE);
	}
	public void setSound(boolean value) {
		defaults = value ? defaults | Notification.DEFAULT_SOUND : defaults & ~Notification.DEFAULT_SOUND;
	}
	public void setVibrate(boolean value) {
		defaults = value ? defaults | Notification.DEFAULT_VIBRATE : defaults & ~Notification.DEFAULT_VIBRATE;
	}
	public void Notify(int id) {
		NotificationManager nm = c.getSystemService(NotificationManager.class);
		nm.createNotificationChannel(new NotificationChannel("default", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
		nm.notify(id, new Notification.Builder(c, "default").setSmallIcon(icon).setContentTitle(title)
				.setContentText(body).setContentIntent(contentIntent).setDefaults(defaults).build());
	}
}
