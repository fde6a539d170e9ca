// Stand-in for the B4A runtime's DateTime keywords: dates and times in the device's format.
package anywheresoftware.b4a.keywords;

import android.text.format.DateFormat;
import anywheresoftware.b4a.BA;

public class DateTime {
	public static long getNow() {
		return System.currentTimeMillis();
	}
	/**
	 * Uses the device's format; B4A uses DateTime.DateFormat, MM/dd/yyyy by default.
	 */
	public static String Date(long ticks) {
		return DateFormat.getDateFormat(BA.applicationContext).format(ticks);
	}
	public static String Time(long ticks) {
		return DateFormat.getTimeFormat(BA.applicationContext).format(ticks);
	}
}
