/*
 * Static date and time helpers: format the current moment or a millisecond value, parse text to
 * epoch seconds, compare two yyyy-MM-dd strings, and decide whether cached data needs refreshing.
 * Each method builds a new formatter per call and catches failures, printing the stack trace and
 * returning false, null or 0.
 */
package unnamed;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public DateUtils() {
	}

	/**
	 * True for 30 and above: 29 gives false, 30 gives true, and zero or negatives give false.
	 */
	public static boolean isThirtyOrMore(long lastSeens) {
		return lastSeens > 0 && lastSeens >= (30);
	}

	/**
	 * Returns false at once when lastSeen is zero or negative, without touching the network state.
	 * Otherwise updateNetworkAddress runs first and also stores any new IP, so because of the
	 * short-circuit OR the cache-time comparison decides only when the address is unchanged.
	 */
	public static boolean shouldRefresh(Context context, long lastSeen) {
		boolean result = false;
		if (lastSeen > 0) {
			int cacheTime = ServerPinger.getCacheTime();
			if (NetworkUtils.updateNetworkAddress(context)
					|| lastSeen >= cacheTime) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;

	}

	/**
	 * Only a strictly later start gives true; the same day gives false, and a parse failure also
	 * gives false.
	 */
	public static boolean isDateAfter(String started, String expired) {
		boolean result = false;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date_started = formatter.parse(started);
			Date date_expired = formatter.parse(expired);
			if (date_started.getTime() > date_expired.getTime()) {
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}

		return result;
	}

	public static boolean isDateOnOrAfter(String started, String expired) {
		boolean result = false;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date_started = formatter.parse(started);
			Date date_expired = formatter.parse(expired);
			if (date_started.getTime() >= date_expired.getTime()) {
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}

		return result;
	}
	
	public static String getCurrentDateTime() {
		String result = null;
		DateFormat dataformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		try {
			Date now = new Date();
			result = dataformat.format(now);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;

	}

	public static String getCurrentDate() {
		String result = null;
		DateFormat dataformat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date now = new Date();
			result = dataformat.format(now);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;

	}

	public static String formatTime(long time, String template) {
		DateFormat dataformat = new SimpleDateFormat(template, Locale.getDefault());
		 String result = null;
		try {
			// A Long passed to format is taken as epoch milliseconds.
			result = dataformat.format(time);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public static long parseTimeToSeconds(String time, String template) {
		DateFormat dataformat = new SimpleDateFormat(template, Locale.getDefault());
		long result = 0;
		try {
			Date date = dataformat.parse(time);
			result = date.getTime();
			// Integer division truncates, so 1999 ms becomes 1 s; a parse failure leaves the
			// result at 0.
			result = result / 1000;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	public static String getCurrentTime(String template) {
		String result = null;
		DateFormat dataformat = new SimpleDateFormat(template, Locale.getDefault());
		try {
			Date now = new Date();
			result = dataformat.format(now);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;

	}
}
