/*
 * Static helpers for an Android dialer: call-duration text, network and local IP checks,
 * private-file reads and writes, device identity, phone number normalising and joining, file
 * copying, update checks and a resource checksum. Two static fields are shared, changing state:
 * the cached device identifier and the last local IP address found. The checksum path runs
 * getResourceIds into buildStringsXml, then passes that XML and the package name, with three
 * drawable ids, to Checksums.checksum, and stores the result in shared preferences.
 * toInternationalNumber uses getCountryCode on the caller's own number to replace a single leading
 * zero.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import org.apache.http.conn.util.InetAddressUtils;

public final class DeviceUtils {

	/**
	 * Evaluated once when the class loads, from the lower-cased device model string.
	 */
	public static final boolean isGtI9003Device = android.os.Build.MODEL.toLowerCase().contains("gt-i9003");
	/**
	 * Overwritten by getLocalIpAddress; on a match it holds the same IPv4 text that the method
	 * returns.
	 */
	public static String localIpAddress = "127.0.0.1";
	/**
	 * Index 0 is a placeholder, so 1 to 7 map Sunday to Saturday, matching java.util.Calendar
	 * day-of-week numbers.
	 */
	private static String[] dayNames = { "Zero", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	private static String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
			"Dec" };
	/**
	 * Cache for getDeviceIdOrMac; an empty string means no identifier has been read yet, so a
	 * device reporting null is asked again on the next call.
	 */
	private static String deviceId = "";

	/**
	 * Builds Android strings.xml text for the given ids, escaping single and double quotes; any id
	 * that fails to resolve is skipped, so the output keeps only the entries that could be read.
	 */
	private static String buildStringsXml(Context context, int[] ids) {
		String nl = System.getProperty("line.separator");
		String stringsXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + nl + "<resources>" + nl + nl;
		for (int rid : ids) {
			try {
				String s = context.getString(rid).replace("'", "\\'").replace("\"", "\\\"");
				String resKey = context.getResources().getResourceEntryName(rid);
				stringsXml += "    <string name=\"" + resKey + "\">" + s + "</string>" + nl;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		stringsXml += nl + "</resources>";

		return stringsXml;
	}

	/**
	 * Yields a non-negative int in [0, Integer.MAX_VALUE), because Math.random() is below 1.
	 */
	public static int randomId() {
		return (int) (Math.random() * Integer.MAX_VALUE);
	}

	/**
	 * Takes milliseconds, e.g. 3725000 gives 3725 s, then "1h:", 125 s left gives "02m:", 5 left
	 * gives "05s": "Duration: 1h:02m:05s". The tests are strict, so exactly 60 s prints as "60s".
	 */
	public static CharSequence formatDurationShort(long durationMillis) {

		StringBuilder sb = new StringBuilder("Duration: ");
		long seconds = durationMillis / DateUtils.SECOND_IN_MILLIS;
		if (seconds > 3600) {
			sb.append(seconds / 3600).append("h:");
			seconds = seconds % 3600;
		}

		if (seconds > 60) {
			long minutes = seconds / 60;
			if (minutes < 10)
				sb.append('0');
			sb.append(minutes).append("m:");
			seconds = seconds % 60;
		}

		if (seconds < 10)
			sb.append('0');
		sb.append(seconds).append('s');

		return sb;
	}

	/**
	 * Same layout as formatDurationShort but takes whole seconds, e.g. 125 gives "Duration:
	 * 02m:05s".
	 */
	public static CharSequence formatDurationFull(long durationSeconds) {

		StringBuilder sb = new StringBuilder("Duration: ");
		long seconds = durationSeconds;
		if (seconds > 3600) {
			sb.append(seconds / 3600).append("h:");
			seconds = seconds % 3600;
		}

		if (seconds > 60) {
			long minutes = seconds / 60;
			if (minutes < 10)
				sb.append('0');
			sb.append(minutes).append("m:");
			seconds = seconds % 60;
		}

		if (seconds < 10)
			sb.append('0');
		sb.append(seconds).append('s');

		return sb;
	}

	public static String getLocalIpAddress() {
		localIpAddress = "127.0.0.1";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					System.out.println("ip1--:" + inetAddress);
					System.out.println("ip2--:" + inetAddress.getHostAddress());

					if (!inetAddress.isLoopbackAddress() &&
							InetAddressUtils.isIPv4Address(localIpAddress = inetAddress.getHostAddress())) {
						String ip = inetAddress.getHostAddress().toString();
						System.out.println("ip---::" + ip);
						return localIpAddress;
					}
				}
			}
		} catch (Exception ex) {
			Log.e("IP Address", ex.toString());
		}
		return "127.0.0.1";
	}

	public static String intToIpString(int ip) {

		return new StringBuilder(15).append(ip >> 24 & 0xFF).append('.').append(ip >> 16 & 0xFF).append('.')
				.append(ip >> 8 & 0xFF).append('.').append(ip & 0xFF).toString();
	}

	/**
	 * Checks Wi-Fi, then mobile, then whatever network is active, returning true at the first
	 * connected one.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnected())
			return true;

		NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected())
			return true;

		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected())
			return true;

		return false;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnected())
			return true;
		else
			return false;
	}

	public static boolean isMobileConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * A single read call, so a file longer than the buffer is cut off; -1 means end of stream at
	 * once or any failure.
	 */
	public static int readInternalFile(Context context, String fileName, byte[] buffer) {

		try {
			FileInputStream inputStream;
			inputStream = context.openFileInput(fileName);
			int readlen = inputStream.read(buffer);
			inputStream.close();

			return readlen;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * MODE_APPEND adds to the end of an existing file; returns len on success, -1 on any
	 * exception.
	 */
	public static int writeInternalFile(Context context, String fileName, byte[] buffer, int len) {

		try {
			FileOutputStream os;
			os = context.openFileOutput(fileName, Context.MODE_APPEND);
			os.write(buffer, 0, len);
			os.close();

			return len;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * MODE_PRIVATE truncates an existing file, unlike writeInternalFile, so only this range
	 * remains.
	 */
	public static int writeInternalFileRange(Context context, String fileName, byte[] buffer, int offset, int len) {

		try {
			FileOutputStream os;
			os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			os.write(buffer, offset, len);
			os.close();

			return len;
		} catch (Exception ex) {
			return -1;
		}
	}

	public static File createImageFile() throws IOException {
		// Create an image file name
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The timestamp is in GMT, so the name does not depend on the device time zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		String timeStamp = dateFormat.format(new Date());

		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// mkdir creates only the last directory level; createTempFile then throws IOException
			// if the directory is still missing.
			storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!storageDir.exists()) {
				storageDir.mkdir();
			}
		} else {
			storageDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
			if (!storageDir.exists()) {
				storageDir.mkdir();
			}
		}
		// createTempFile inserts random characters between prefix and suffix, so two calls in the
		// same second still get distinct files.
		File image = File.createTempFile(imageFileName, /* prefix */
		".jpg", /* suffix */
		storageDir /* directory */
		);

		return image;
	}

	/**
	 * Devices with telephony use the cached device id; others use the Wi-Fi MAC, which is not
	 * cached. Any exception yields "".
	 */
	public static String getDeviceIdOrMac(Context context) {
		try {
			String deviceIdentifier = null;
			PackageManager packageManager = context.getPackageManager();
			boolean hasTelephonyFeature = packageManager != null
					&& packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			if (hasTelephonyFeature) {
				if (deviceId.length() == 0 && context != null) {
					final TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					if (tm != null) {
						if ((deviceId = tm.getDeviceId()) == null) {
							deviceId = "";
						}
					}
				}
				deviceIdentifier = deviceId;
			} else {
				final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wm != null) {
					deviceIdentifier = wm.getConnectionInfo().getMacAddress();
				} else {
					deviceIdentifier = "";
				}
			}
			return deviceIdentifier == null ? "" : deviceIdentifier;
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Each number is looked up with non-digits removed, e.g. "(012) 345-678" becomes "012345678",
	 * and the original text is used when no name is found. An empty array gives "".
	 */
	public static final String joinContactNames(Context context, String separator, String[] numbers) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < numbers.length - 1; i++) {
			String name = ContactLookup.getContactName(context, numbers[i].replaceAll("\\D", ""));
			if (name == null) {
				name = numbers[i];
			}
			Log.d("joinNamesForNumbers", numbers[i] + " : " + name);
			sb.append(name).append(separator);
		}
		if (numbers.length > 0) {
			String name = ContactLookup.getContactName(context, numbers[numbers.length - 1].replaceAll("\\D", ""));
			if (name == null) {
				name = numbers[numbers.length - 1];
			}
			Log.d("joinNamesForNumbers", numbers[numbers.length - 1] + " : " + name);
			sb.append(name);
		}

		return sb.toString();
	}

	private static String getCountryCode(String number) {
		String countryCode = "";
		PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

		try {
			// The "+" lets libphonenumber parse with an empty default region, so "49..." is read
			// as country code 49. A parse failure returns "".
			if (!number.startsWith("+")) {
				number = "+" + number;
			}

			countryCode = String.valueOf(phoneNumberUtil.parse(number, "").getCountryCode());
		} catch (NumberParseException ex) {
			Log.e("MobileDialer", "NumberParseException was thrown: " + ex.toString());
		}

		return countryCode;
	}

	/**
	 * Removes a leading "+", then either a leading "00" or a single leading 0 replaced by the
	 * caller's country code: "0171234" with own number "49..." gives "49171234". If that lookup
	 * fails the zero is just dropped.
	 */
	public static String toInternationalNumber(String phoneNumber, String ownNumber) {
		Log.i("MobileDialer", "Number to call: " + phoneNumber);
		if (phoneNumber.startsWith("+")) {
			Log.i("MobileDialer", "Number to call starts with: +");
			phoneNumber = phoneNumber.substring(1);
		}
		if (phoneNumber.startsWith("00")) {
			Log.i("MobileDialer", "Number to call starts with: 00");
			phoneNumber = phoneNumber.substring(2);
		} else if (phoneNumber.startsWith("0")) {
			String cc = getCountryCode(ownNumber);
			Log.i("MobileDialer", "Number to call starts with: 0 appending country code: " + cc);

			phoneNumber = cc + phoneNumber.substring(1);
		}
		
		return phoneNumber;
	}

	/**
	 * Separator goes only between items: {"a","b"} with ", " gives "a, b"; an empty array gives
	 * "".
	 */
	public static final String joinStrings(String separator, String[] strings) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < strings.length - 1; i++) {
			sb.append(strings[i]).append(separator);
		}
		if (strings.length > 0) {
			sb.append(strings[strings.length - 1]);
		}

		return sb.toString();
	}

	/**
	 * Recurses through directories, creating missing target directories, and copies files in 1 KB
	 * chunks; an existing target file is overwritten.
	 */
	public static void copyFileOrDirectory(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			if (!dst.exists()) {
				if (!dst.mkdirs()) {
					throw new IOException("Cannot create dir " + dst.getAbsolutePath());
				}
			}
			String list[] = src.list();
			for (String file : list) {
				File srcChild = new File(src, file);
				File dstChild = new File(dst, file);
				copyFileOrDirectory(srcChild, dstChild);
			}
		} else {
			// If the parent directory doesn't exist, create them
			File parent = dst.getParentFile();
			if (parent != null && !parent.exists()) {
				if (!parent.mkdirs()) {
					throw new IOException("Cannot create dir " + parent.getAbsolutePath());
				}
			}

			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}

	/**
	 * Reads every declared int field of StringIds by reflection; a field that fails stays 0.
	 * Sorting makes the order independent of reflection order, which Java does not fix, so the XML
	 * and its checksum stay stable.
	 */
	private static int[] getResourceIds() {

		com.elvalio.common.res.StringIds rc = new com.elvalio.common.res.StringIds();

		Field[] fields = com.elvalio.common.res.StringIds.class.getDeclaredFields();
		int[] rids = new int[fields.length];
		for (int i = 0; i < fields.length; i++) {
			try {
				Field f = fields[i];
				int rid = f.getInt(rc);
				rids[i] = rid;
			} catch (Exception ex) {
			}
		}
		Arrays.sort(rids);

		return rids;
	}

	public static long computeResourceChecksum(Context context) {
		String[] names = new String[] { buildStringsXml(context, getResourceIds()), context.getPackageName() };
		long checksum = Checksums.checksum(new int[] { R.drawable.background, R.drawable.icon, R.drawable.splash_bg },
				names, context);

		SharedPreferences prefs = context.getSharedPreferences("MobileDialer", 0);
		// commit writes synchronously; the value is kept under "resource_checksum" in the private
		// "MobileDialer" preferences.
		prefs.edit().putLong("resource_checksum", checksum).commit();

		return checksum;
	}
	
	/**
	 * Compares the first three dot-separated numbers, and the first difference decides: 2.3.1
	 * against 2.4.0 returns true. Equal versions return false, and both must have at least three
	 * numeric parts or an exception escapes.
	 */
	public static boolean isUpdateAvailable() {

		if(SIPProvider.getStunInfo().dialerVersion != null 
				&&SIPProvider.getStunInfo().dialerVersion.length != 0 
				&& SIPProvider.getStunInfo().autoUpdateUrl != null) {
			
			String currentVersion = AppInfo.versionName;
			String loadedVersion = SIPProvider.getStunInfo().dialerVersion.toString();
			String[] oldV = currentVersion.split("\\.");
			String[] newV = loadedVersion.split("\\.");
			for (int i = 0; i < 3; i++) {
				int oldVI = Integer.parseInt(oldV[i]);
				int newVI = Integer.parseInt(newV[i]);
				if (oldVI != newVI) {
					if (oldVI > newVI) {
						return false;
					} else {
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	
	public static int getScaledSizeDp(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		// Converts 30 dp to pixels, rounding up: 213 dpi gives 213/160 × 30 = 39.94, so 40.
		return (int) Math.ceil(dm.densityDpi/160.0f * 30);
	}

}
