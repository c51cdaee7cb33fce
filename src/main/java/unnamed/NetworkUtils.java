/*
 * Tracks the device's IPv4 address in the shared MyApplication.clientIp field. One check compares
 * whole addresses and the other only the part before the last dot; both overwrite the field when
 * they report a change.
 */
package unnamed;

import android.content.Context;

import com.torvavel.vpn.ui.MyApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtils {

	public static boolean updateNetworkAddress(Context context) {
		boolean result = false;
		String currentIp = getLocalIpAddress(context);
		// MyApplication.clientIp must be non-null here, since equals is called on it.
		if (!MyApplication.clientIp.equals(currentIp)) {
			MyApplication.clientIp = currentIp;
			result = true;
		}
		return result;

	}

	public static boolean hasIpChanged(Context context) {
		 Logger.info("NetworkUtils","currentIpChangeed MyApplication.networkAddress="+
		 MyApplication.clientIp);
		String currentIp = getLocalIpAddress(context);
		 Logger.info("NetworkUtils","currentIpChangeed currentIp="+
		 currentIp);
		boolean result = false;
		String lastIpPrefix = stripLastOctet(MyApplication.clientIp);
		String currentIpPrefix = stripLastOctet(currentIp);
		// Only the prefix counts: a.b.c.5 and a.b.c.9 both reduce to a.b.c, so no change is
		// reported and the stored address stays as it was.
		if (!lastIpPrefix.equals(currentIpPrefix)) {
			MyApplication.clientIp = currentIp;
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public static String stripLastOctet(String ipAddress) {
		if (ipAddress == null) {
			return "";
		}
		if ("".equals(ipAddress)) {
			return "";
		}
		// A non-empty string with no dot gives -1 here, and substring then throws.
		int end = ipAddress.lastIndexOf(".");
		return ipAddress.substring(0, end);

	}

	/**
	 * Returns the first non-loopback IPv4 address in interface order, or an empty string when
	 * there is none or enumeration fails.
	 */
	public static String getLocalIpAddress(Context context) {
		String ipAddress = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ipAddress;
	}

}
