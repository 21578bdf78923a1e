/*
 * Gathers device, CPU, memory, screen and network facts on Android into JSON objects for a
 * statistics report. generatePubStatistics combines getDeviceParams and getNetworkInfo into one
 * JSON string, while generateUEStatistics describes the running package from PackageManager data.
 * CPU facts come from parsing /proc/cpuinfo into a CPUInfo bitmask holder, memory from
 * /proc/meminfo, and screen size from the default display. The only shared state is a cached
 * ConnectivityManager and a MAC address persisted in SharedPreferences. Failures are caught and
 * yield partly filled objects or fallback values such as "unknown", 0 or -1 rather than
 * exceptions.
 */
package com.baidu.sumeru.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class StatUtils {
	public final static int WIDTH = 0;
	public final static int HEIGHT = 1;
	public final static int DPI = 2;
	/**
	 * Cached for all later calls once a non-null Context has supplied it; stays null until then.
	 */
	private static ConnectivityManager getConnectivityManager;
	/**
	 * For a null context this returns whatever is cached, which is null if no earlier call had a
	 * context; otherwise it looks the service up once and reuses it.
	 */
	private static ConnectivityManager getConnectivityManager(Context context) {
		if (context == null) {
			return getConnectivityManager;
		}
		if (null == getConnectivityManager) {
			getConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return getConnectivityManager;
	}
	/**
	 * Produces {"user_device": ..., "user_network": ...} as a string; a JSONException is
	 * swallowed, so the string may hold only the keys put before it.
	 */
	public static String generatePubStatistics(Context context) {
		JSONObject device = new JSONObject();
		try {
			device.put("user_device", getDeviceParams(context));
			device.put("user_network", getNetworkInfo(context));
		} catch (JSONException e) {
		}
		return device.toString();
	}

	/**
	 * Any exception, such as the package not being found, is printed and the object is returned
	 * with only the keys set before the failure.
	 */
	public static JSONObject generateUEStatistics(Context context) {
		JSONObject package2 = new JSONObject();
		try {
			PackageManager pm = context.getPackageManager();

			String packageName = context.getPackageName();
			ApplicationInfo appinfo = pm.getApplicationInfo(packageName, 0);
			String app_name = (String) pm.getApplicationLabel(appinfo);
			package2.put("app_package_name", packageName);
			package2.put("app_name", app_name);
			package2.put("app_cfrom", "1");
			PackageInfo pi = pm.getPackageInfo(packageName,
					PackageManager.GET_CONFIGURATIONS);
			if (pi != null) {
				String versionName = pi.versionName;
				package2.put("app_version", versionName);
			}
			package2.put("lightapp", 2);
			// Second lookup with GET_META_DATA because the first passed flags 0, which leaves
			// metaData unset; app_appid is written only when the manifest has a meta-data block.
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (ai != null) {
				if (ai.metaData != null) {
					String appid = ai.metaData.getString("lightapp_apikey");
					package2.put("app_appid", appid);
					LogUtils.d("StatisticPoster",
							"generateUEStatistics.appKey: %s", appid);
				}
			}
			package2.put("app_runtime_version", "2.0.0.0003");
			package2.put("user_id_rsa", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return package2;
	}

	/**
	 * Keys are filled in order, and any exception aborts the rest, leaving the keys already put.
	 * Screen metrics are queried three times and /proc/cpuinfo is read twice, once per lookup.
	 */
	public static JSONObject getDeviceParams(Context context) {
		JSONObject perference = new JSONObject();
		try {
			perference.put("os_name", "Android");
			perference.put("manufacture", Build.MANUFACTURER);
			perference.put("os_version", Build.VERSION.RELEASE);
			perference.put("model", Build.MODEL);
			perference.put("firmware", Build.FINGERPRINT);
			long memSize = getMemorySize();
			perference.put("mem_size", String.valueOf(memSize));
			perference.put("screen_width",
					String.valueOf(getScreenMetrics(context)[WIDTH]));
			perference.put("screen_height",
					String.valueOf(getScreenMetrics(context)[HEIGHT]));
			CPUInfo info = getCpuInfo();
			{
				String ret = "unknown";
				// parseCpuInfo stores exactly one type value, so these tests select that value;
				// CPU_TYPE_UNKNOWN (0) matches none and leaves "unknown".
				if ((info.mCPUType & CPUInfo.CPU_TYPE_ARMV5TE) == CPUInfo.CPU_TYPE_ARMV5TE) {
					ret = "armv5";
				} else if ((info.mCPUType & CPUInfo.CPU_TYPE_ARMV6) == CPUInfo.CPU_TYPE_ARMV6) {
					ret = "armv6";
				} else if ((info.mCPUType & CPUInfo.CPU_TYPE_ARMV7) == CPUInfo.CPU_TYPE_ARMV7) {
					ret = "armv7";
				}
				perference.put("cpu_model", ret);
			}
			CPUInfo info1 = getCpuInfo();
			String feature = null;
			// Several feature bits may be set together, and this order gives NEON priority, then
			// VFP, then VFPv3: a mask of 256|16|1 = 273 reports "neon".
			if ((info1.mCPUFeature & CPUInfo.CPU_FEATURE_NEON) == CPUInfo.CPU_FEATURE_NEON) {
				feature = "neon";
			} else if ((info1.mCPUFeature & CPUInfo.CPU_FEATURE_VFP) == CPUInfo.CPU_FEATURE_VFP) {
				feature = "vfp";
			} else if ((info1.mCPUFeature & CPUInfo.CPU_FEATURE_VFPV3) == CPUInfo.CPU_FEATURE_VFPV3) {
				feature = "vfpv3";
			} else {
				feature = "unknown";
			}
			perference.put("cpu_feature", feature);
			perference.put("screen_density",
					String.valueOf(getScreenMetrics(context)[DPI]));

			String mac = null;
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The MAC address is cached in the private "pst" preferences under push_mac_id, so the
			// Wi-Fi service is queried only while no non-empty value is stored.
			SharedPreferences saveData = context.getSharedPreferences("pst",
					Context.MODE_PRIVATE);
			mac = saveData.getString("push_mac_id", null);
			// Errors here, for example a null WifiManager or connection info, are swallowed so the
			// other device keys still get returned.
			try {
				if (mac == null || mac.length() == 0) {
					WifiManager wifi = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info2 = wifi.getConnectionInfo();
					mac = info2.getMacAddress();
					if (mac != null && mac.length() > 0) {
						saveData.edit().putString("push_mac_id", mac).commit();
					}
				}

			} catch (Exception ee) {

			}
			// mac_id is omitted entirely when no address is known.
			if (mac != null && mac.length() > 0)
				perference.put("mac_id", mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return perference;
	}

	/**
	 * True only when a manager exists and its active network reports connected or connecting; no
	 * active network gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager conn = getConnectivityManager(context);
		if (conn != null) {
			NetworkInfo info = conn.getActiveNetworkInfo();
			if (null != info) {
				result = info.isConnectedOrConnecting();
			}
		}
		return result;
	}

	/**
	 * Maps the active network type to a label; an unavailable network, a missing NetworkInfo (type
	 * -1) or any unlisted type all give "connectionless".
	 */
	private static String getAccessType(Context context) {
		if (!isNetworkAvailable(context)) {
			return "connectionless";
		}
		ConnectivityManager connectManager = getConnectivityManager(context);
		NetworkInfo info = connectManager.getActiveNetworkInfo();
		int type = info != null ? info.getType() : -1;

		switch (type) {
		case ConnectivityManager.TYPE_MOBILE:
			return "mobile";
		case ConnectivityManager.TYPE_MOBILE_DUN:
			return "mobile_dun";
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
			return "mobile_hipri";
		case ConnectivityManager.TYPE_MOBILE_MMS:
			return "mobile_mms";
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			return "mobile_supl";
		case ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case ConnectivityManager.TYPE_WIMAX:
			return "wimax";
		default:
			return "connectionless";
		}
	}

	private static final String CPU_MAX_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

	/**
	 * Holds parsed CPU facts; the type and feature constants sit in distinct hex digits (0x1,
	 * 0x10, 0x100) so features can be combined with bitwise OR into mCPUFeature.
	 */
	public static class CPUInfo {
		public static final int CPU_TYPE_UNKNOWN = 0;
		public static final int CPU_TYPE_ARMV5TE = 1;
		public static final int CPU_TYPE_ARMV6 = 16;
		public static final int CPU_TYPE_ARMV7 = 256;
		public static final int CPU_FEATURE_UNKNOWS = 0;
		public static final int CPU_FEATURE_VFP = 1;
		public static final int CPU_FEATURE_VFPV3 = 16;
		public static final int CPU_FEATURE_NEON = 256;
		public int mCPUType;
		public int mCPUFeature;
		public int mCPUCount;
		public double mBogoMips;
		public long mCPUMaxFreq;
	}

	/**
	 * Reads at most the first 1024 bytes of /proc/cpuinfo, so later lines are never parsed; bytes
	 * beyond what was read stay zero and are cut off at the first NUL character. An IOException
	 * leads to an empty string and an all-unknown result.
	 */
	private static CPUInfo getCpuInfo() {
		String cpuInfoPro = "";
		try {
			byte[] cpuinfo = new byte[1024];
			RandomAccessFile input = new RandomAccessFile("/proc/cpuinfo", "r");
			input.read(cpuinfo);
			String infoStr = new String(cpuinfo);
			int clipIndex = infoStr.indexOf('\0');
			if (clipIndex != -1)
				cpuInfoPro = infoStr.substring(0, clipIndex);
			else
				cpuInfoPro = infoStr;
		} catch (IOException ex) {
			cpuInfoPro = "";
			ex.printStackTrace();
		}

		CPUInfo cpuinfo = parseCpuInfo(cpuInfoPro);
		// The maximum frequency comes from sysfs separately and is 0 when that file is missing.
		cpuinfo.mCPUMaxFreq = readCpuMaxFreq();
		return cpuinfo;
	}

	/**
	 * Parses the first line of the sysfs file as an integer after trimming; a missing or empty
	 * file returns 0. Both readers are closed in finally on every path.
	 */
	private static int readCpuMaxFreq() {
		int result = 0;
		BufferedReader br = null;
		FileReader r = null;
		try {
		    r = new FileReader(CPU_MAX_FREQ_PATH);
			if (r != null) {
				br = new BufferedReader(r);
				String text = br.readLine();
				if (text != null) {
					result = Integer.parseInt(text.trim());
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
		    if (null != r) {
		        try {
		            r.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
			if (null != br) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Null is treated as empty text, which yields the defaults: unknown type, no features, one
	 * CPU.
	 */
	private static CPUInfo parseCpuInfo(String cpuinfo) {
		if (cpuinfo == null)
			return parseCpuInfo("");
		CPUInfo info = new CPUInfo();
		info.mCPUType = CPUInfo.CPU_TYPE_UNKNOWN;
		info.mCPUFeature = CPUInfo.CPU_FEATURE_UNKNOWS;
		info.mCPUCount = 1;
		info.mBogoMips = 0;
		// Checks run from ARMv5 down, so the first substring found wins even if the text names
		// several.
		if (cpuinfo.contains("ARMv5")) {
			info.mCPUType = CPUInfo.CPU_TYPE_ARMV5TE;
		} else if (cpuinfo.contains("ARMv6")) {
			info.mCPUType = CPUInfo.CPU_TYPE_ARMV6;
		} else if (cpuinfo.contains("ARMv7")) {
			info.mCPUType = CPUInfo.CPU_TYPE_ARMV7;
		}
		if (cpuinfo.contains("neon")) {
			info.mCPUFeature |= CPUInfo.CPU_FEATURE_NEON;
		}
		if (cpuinfo.contains("vfpv3")) {
			info.mCPUFeature |= CPUInfo.CPU_FEATURE_VFPV3;
		}

		// " vfp" also matches inside " vfpv3", so a features line listing only vfpv3 sets both
		// bits, 16|1 = 17.
		if (cpuinfo.contains(" vfp"))
			info.mCPUFeature |= CPUInfo.CPU_FEATURE_VFP;

		String temp[] = cpuinfo.split("\n");
		for (String text : temp) {
			int index = 0;
			// Integer.decode accepts a 0x prefix, so "CPU variant : 0x2" gives 2; 0 or non-numeric
			// text becomes 1, and a later matching line overwrites an earlier one.
			if (text.contains("CPU variant")) {
				index = text.indexOf(": ");
				if (index >= 0) {
					String result = text.substring(index + 2);
					try {
						info.mCPUCount = Integer.decode(result);
						info.mCPUCount = (info.mCPUCount == 0) ? 1
								: info.mCPUCount;
					} catch (NumberFormatException e) {
						info.mCPUCount = 1;
					}
				}
			} else if (text.contains("BogoMIPS")) {
				index = text.indexOf(": ");
				if (index >= 0) {
					String result = text.substring(index + 2);
				}
			}
		}

		return info;
	}

	/**
	 * Takes the second whitespace-separated token of the first meminfo line and divides by 1024
	 * with truncation: "MemTotal:  2048000 kB" gives 2000. Returns -1 when the file cannot be read
	 * and 0 when it is empty.
	 */
	private static long getMemorySize() {
		long result = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String memoryLine = null;
			if (null != (memoryLine = br.readLine())) {
				String subMemoryLine = memoryLine.split("\\s+")[1];
				result = Integer.valueOf(subMemoryLine).intValue() / 1024;
			}
			br.close();
		} catch (IOException ex) {
			result = -1;
		}
		return result;
	}

	/**
	 * Returns {width, height, dpi} in WIDTH, HEIGHT, DPI index order, or all zeros without a
	 * WindowManager.
	 */
	private static int[] getScreenMetrics(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (null == wm)
			return new int[] { 0, 0, 0 };
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		int temp = 0;
		// Orders the sides so width is the longer one regardless of orientation: a 720x1280
		// portrait display gives width 1280 and height 720.
		if (width < height) {
			temp = width;
			width = height;
			height = temp;
		}

		int dpi = metrics.densityDpi;
		return new int[] { width, height, dpi };
	}

	/**
	 * Same type mapping that getDeviceParams uses inline, with a fresh read of /proc/cpuinfo.
	 */
	private static String getCpuType() {
		CPUInfo info = getCpuInfo();
		String type = "unknown";
		if ((info.mCPUType & CPUInfo.CPU_TYPE_ARMV5TE) == CPUInfo.CPU_TYPE_ARMV5TE)
			type = "armv5";
		else if ((info.mCPUType & CPUInfo.CPU_TYPE_ARMV6) == CPUInfo.CPU_TYPE_ARMV6)
			type = "armv6";
		else if ((info.mCPUType & CPUInfo.CPU_TYPE_ARMV7) == CPUInfo.CPU_TYPE_ARMV7)
			type = "armv7";
		return type;

	}

	/**
	 * Same NEON, VFP, VFPv3 priority as getDeviceParams, again from a fresh CPU read.
	 */
	private static String getCpuFeature() {
		String feature = null;
		CPUInfo info = getCpuInfo();
		if ((info.mCPUFeature & CPUInfo.CPU_FEATURE_NEON) == CPUInfo.CPU_FEATURE_NEON) {
			feature = "neon";
		} else if ((info.mCPUFeature & CPUInfo.CPU_FEATURE_VFP) == CPUInfo.CPU_FEATURE_VFP) {
			feature = "vfp";
		} else if ((info.mCPUFeature & CPUInfo.CPU_FEATURE_VFPV3) == CPUInfo.CPU_FEATURE_VFPV3) {
			feature = "vfpv3";
		} else {
			feature = "unknown";
		}
		return feature;
	}

	/**
	 * Walks every address of every interface and keeps the last non-loopback one seen, which may
	 * be IPv4 or IPv6; null if none exists or enumeration throws.
	 */
	private static String getLocalIpAddress() {
		String result = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						result = inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return result;
	}
	/**
	 * Collects telephony type and operator, access type, MCC/MNC and local IP; a JSONException
	 * ends collection early with the keys put so far, and a null TelephonyManager leaves out type,
	 * operator, mcc and mnc.
	 */
	private static JSONObject getNetworkInfo(Context context) {
		JSONObject networkInfo = new JSONObject();
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != manager) {
				networkInfo.put("type", manager.getNetworkType());
				networkInfo.put("operator", manager.getNetworkOperatorName());
			}
			networkInfo.put("access_type", getAccessType(context));
			if (null != manager) {
				String op = manager.getNetworkOperator();
				// The operator string is split after three characters: "12345" gives mcc 123 and
				// mnc 45, and leading zeros in the mnc are lost by parseInt. Shorter or
				// non-numeric strings give -1 for both.
				if (!TextUtils.isEmpty(op) && op.length() >= 4) {
					try {
						int mcc = Integer.parseInt(op.substring(0, 3));
						int mnc = Integer.parseInt(op.substring(3));
						networkInfo.put("mcc", mcc);
						networkInfo.put("mnc", mnc);
					} catch (NumberFormatException e) {
						networkInfo.put("mcc", -1);
						networkInfo.put("mnc", -1);
					}
				} else {
					networkInfo.put("mcc", -1);
					networkInfo.put("mnc", -1);
				}
			}
			// JSONObject.put with a null value removes the key, so user_ip is absent when
			// getLocalIpAddress finds nothing.
			networkInfo.put("user_ip", getLocalIpAddress());

		} catch (JSONException e) {

		}
		return networkInfo;
	}
}
