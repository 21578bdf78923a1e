/*
 * Collects device, CPU, screen, memory and network facts for statistics and queues statistic
 * records for storage. CPU data comes from reading at most 1024 bytes of /proc/cpuinfo. getCPUInfo
 * passes that text to parseCPUInfo and adds the maximum frequency from sysfs, and getCpuModel and
 * getCpuFeature reduce the result to strings. A lazily created StatisticsHelper singleton builds
 * device parameters as JSON once, from the first Context it is given, and generatePubStatistics,
 * getDeviceParams, insertHostApp and insertStartTime read that cached object. The insert methods
 * wrap StatisticsInfoManager calls in Runnables and post them to StatisticThread, so the records
 * are written off the caller's thread.
 */
package com.baidu.clouda.mobile.utils;

import android.annotation.SuppressLint;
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

import com.baidu.android.imbclient.utils.ChatUtils;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.sumeru.lightapp.stat.AppInfo;
import com.baidu.sumeru.lightapp.stat.StatisticThread;
import com.baidu.sumeru.lightapp.stat.StatisticsInfoManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class StatUtils {
    private static final boolean DEBUG = true;
    /**
     * sysfs file whose first line holds cpu0's maximum frequency as one integer; read by
     * getMaxCpuFreq.
     */
    private static final String kCpuInfoMaxFreqFilePath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    /**
     * Weights used by guessDeviceAbility; they sum to 1.0, so a factor at its reference value adds
     * its full weight.
     */
    public static final double CPUTYPE_WEIGHT = 0.5;
    public static final double CPUFREQ_WEIGHT = 0.2;
    public static final double CPUCOUNT_WEIGHT = 0.2;
    public static final double SCREEN_WEIGHT = 0.1;

    private static final String TABLE_CRASHINFO = "crash_info.log";
    private static final String TABLE_RUNTIME_TIME = "runtime_time.log";

    /**
     * Builds a JSON object with one string entry per field declared on Build, keyed by field name
     * and read statically. Any exception, such as a null value whose toString fails, ends the
     * loop, so the result keeps only the fields read before it.
     */
    public static String getMobileInfo() {
        JSONObject json = new JSONObject();
        try {
            for (Field field : Build.class.getDeclaredFields()) {
                field.setAccessible(true);
                Object obj = field.get(null);
                json.put(field.getName(), obj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * An x86 ABI returns "Intel" at once without reading /proc/cpuinfo. Otherwise the result is
     * the start of /proc/cpuinfo as text, or "" when opening or reading fails.
     */
    public static String getCpuString() {
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            return "Intel";
        }
        String str1 = "";
        byte[] b = new byte[1024];
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/cpuinfo", "r");
            // One read fills at most the 1024-byte buffer, so lines past that point are never
            // seen; bytes not filled stay zero.
            reader.read(b);
            str1 = new String(b, "UTF-8");
            // The buffer starts all zero, so the first NUL marks where the data read ended;
            // cutting there drops the unfilled tail, e.g. 300 ASCII bytes read give a
            // 300-character string.
            int pos = str1.indexOf(0);
            if(-1!=pos){
                str1 = str1.substring(0, pos);                
            }
            
        } catch(IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(reader != null) {
                    reader.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return str1;
    }


    /**
     * Maps the cpuinfo text to an architecture plus one floating-point feature suffix.
     * Architectures are tested in the order ARMv5, ARMv6, ARMv7, Intel, and when none matches it
     * returns "unknown" with no suffix. The suffix comes from the first match of neon, vfpv3 or "
     * vfp", else "_none", so text holding both neon and vfp gives "armv7_neon". On x86,
     * getCpuString yields "Intel", which becomes "x86_none".
     */
    public static String getCpuType() {
        String cpuType = "unknown";
        String cpuInfo = getCpuString();

        if (cpuInfo.contains("ARMv5")) {
            cpuType = "armv5";
        } else if (cpuInfo.contains("ARMv6")) {
            cpuType = "armv6";
        } else if (cpuInfo.contains("ARMv7")) {
            cpuType = "armv7";
        } else if (cpuInfo.contains("Intel")) {
            cpuType = "x86";
        } else {
            return cpuType;
        }

        if (cpuInfo.contains("neon")) {
            cpuType += "_neon";
        } else if (cpuInfo.contains("vfpv3")) {
            cpuType += "_vfpv3";
        } else if (cpuInfo.contains(" vfp")) {
            cpuType += "_vfp";
        } else {
            cpuType += "_none";
        }

        return cpuType;
    }

    /**
     * Reads cpuinfo the same way as getCpuString, but without the x86 shortcut, then parses it and
     * fills in the maximum frequency. When the read fails, parsing runs on "" and every default
     * applies. Each call reads both files again.
     */
    public static CPUInfo getCPUInfo() {
        String str1 = "";
        RandomAccessFile reader = null;

        byte[] b = new byte[1024];
        try {
            reader = new RandomAccessFile("/proc/cpuinfo", "r");
            reader.read(b);
            str1 = new String(b, "UTF-8");
            int pos = str1.indexOf(0);
            if(-1!=pos){
                str1 = str1.substring(0, pos);                
            }
            
        } catch(IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(reader != null) {
                    reader.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }

        CPUInfo info = StatUtils.parseCPUInfo(str1);
        info.mCPUMaxFreq = getMaxCpuFreq();
        return info;
    }

    /**
     * Parses the first line of the sysfs file as an int, giving 0 when the file is missing,
     * unreadable or empty. A line that is not an integer throws NumberFormatException, which this
     * method does not catch. guessDeviceAbility divides the value by 4096000.
     */
    private static int getMaxCpuFreq() {
        int maxFreq = 0;
        InputStreamReader reader = null;
        BufferedReader br = null;
        String line = null;

        try {
            reader = new InputStreamReader(new FileInputStream(kCpuInfoMaxFreqFilePath), "UTF-8");
            br = new BufferedReader(reader);
            line = br.readLine();
            if (line != null) {
                maxFreq = Integer.parseInt(line.trim());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return maxFreq;
    }

    /**
     * Type is set by the first match of ARMv5, ARMv6 or ARMv7. Feature bits are ORed, so several
     * can be set: text containing "neon" and " vfpv3" gives 256|16|1 = 273, because " vfpv3"
     * matches both the vfpv3 and the " vfp" tests. The line scan afterwards sets the CPU count.
     */
    private static CPUInfo parseCPUInfo(String cpuInfo) {

        // Unreadable text is parsed as empty text, which leaves every default below.
        if(null == cpuInfo) {
            return parseCPUInfo("");
        } else {
            CPUInfo info = new CPUInfo();
            {
                // Defaults kept when no marker is found: unknown type, no features, one CPU and
                // zero BogoMIPS.
                info.mCPUType = CPUInfo.CPU_TYPE_UNKNOWN;
                info.mCPUFeature = CPUInfo.CPU_FEATURE_UNKNOWS;
                info.mCPUCount = 1;
                info.mBogoMips = 0;
            }

            {
                if (cpuInfo.contains("ARMv5")) {
                    info.mCPUType = CPUInfo.CPU_TYPE_ARMV5TE;
                } else if (cpuInfo.contains("ARMv6")) {
                    info.mCPUType = CPUInfo.CPU_TYPE_ARMV6;
                } else if (cpuInfo.contains("ARMv7")) {
                    info.mCPUType = CPUInfo.CPU_TYPE_ARMV7;
                }
                if (cpuInfo.contains("neon")) {
                    info.mCPUFeature |= CPUInfo.CPU_FEATURE_NEON;
                }
                if (cpuInfo.contains("vfpv3")) {
                    info.mCPUFeature |= CPUInfo.CPU_FEATURE_VFPV3;
                }
                if (cpuInfo.contains(" vfp")) {
                    info.mCPUFeature |= CPUInfo.CPU_FEATURE_VFP;
                }
            }

            // Each line is checked separately so that the value after ": " belongs to the matching
            // key.
            String[] cpuProperties = cpuInfo.split("\n");
            for(String property : cpuProperties) {
                // The text after ": " goes through Integer.decode, so "0x3" becomes 3 and is
                // stored as the CPU count. A 0 is raised to 1, and text that cannot be parsed also
                // falls back to 1. When several lines match, the last one wins.
                if(property.contains("CPU variant")) {
                    int index = property.indexOf(": ");
                    if(index>=0) {
                        String arm = property.substring(index+2);
                        try{
                            info.mCPUCount = Integer.decode(arm);
                            info.mCPUCount = info.mCPUCount == 0 ? 1 : info.mCPUCount;
                        } catch(NumberFormatException e) {
                            info.mCPUCount = 1;
                        }
                    }
                } else if(property.contains("BogoMIPS")) {
                    int index = property.indexOf(": ");
                    if(index>=0) {
                        // the BogoMIPS value is read but not stored
                        property.substring(index+2);
                    }
                }
            }

            return info;
        }
    }

    /**
     * Weighted sum of type score ×0.5, maxFreq/4096000 ×0.2, count/4 ×0.2 and screenWidth/1280
     * ×0.1. Example: ARMv7 (0.6), maxFreq 1500000, 2 CPUs and width 1280 give 0.3 + 0.0732 + 0.1 +
     * 0.1 ≈ 0.573. Factors are not clamped, so values above their reference push the score past
     * 1.0.
     */
    public static double guessDeviceAbility(CPUInfo cpuInfo, int screenWidth, int screenHeight) {
        double ret = 0.1;
        double typeScore = 0.3;
        
        // ARMv7 scores highest, ARMv5TE and ARMv6 lowest, and unknown types fall in between.
        switch(cpuInfo.mCPUType){
            case CPUInfo.CPU_TYPE_ARMV7:
                typeScore = 0.6;
            break;
            case CPUInfo.CPU_TYPE_ARMV6:
            case CPUInfo.CPU_TYPE_ARMV5TE:
                typeScore = 0.1;
            break;
            case CPUInfo.CPU_TYPE_UNKNOWN:
            default:
                typeScore = 0.3;           
        }
        ret = typeScore*CPUTYPE_WEIGHT;
        
        ret += (double)cpuInfo.mCPUMaxFreq/4096000.0*CPUFREQ_WEIGHT;
        
        ret += (cpuInfo.mCPUCount/4.0)*CPUCOUNT_WEIGHT;
        
        ret += (screenWidth/1280.0)*SCREEN_WEIGHT;
           
        return ret;
    }

    /**
     * Type and feature constants are distinct powers of 16 (1, 16, 256) with no shared bits.
     * mCPUFeature combines feature constants as a bit mask, while parseCPUInfo stores exactly one
     * type constant in mCPUType.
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
        /**
         * At least 1 after parseCPUInfo.
         */
        public int mCPUCount;
        public double mBogoMips;
        /**
         * 0 when the sysfs frequency file could not be read.
         */
        public long mCPUMaxFreq;
    }

    public interface IExceptionWaiter {
        public void done();
    }

    

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits. Returns null for null input, or when the
     * digest or the encoding is unavailable.
     */
    public static String toMd5(String text) {
        String result = null;
        if (text != null) {
	        try {
	            MessageDigest digest = MessageDigest.getInstance("MD5");
	            digest.reset();
	            digest.update(text.getBytes("UTF-8"));
	            byte[] byteBuffer = digest.digest();
	            result = toHexString(byteBuffer, "");
	        } catch (NoSuchAlgorithmException e) {
	            e.printStackTrace();
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
        }

        return result;
    }

    /**
     * Each byte becomes two lowercase hex digits followed by sep. Masking with 0xff maps negative
     * bytes to 128–255. A byte whose high nibble is zero gets a leading "0": 0x0a gives "0a", 0xab
     * gives "ab".
     */
    private static String toHexString(byte[] byteBuffer, String sep) {
        StringBuilder sb = new StringBuilder();
        for (byte b : byteBuffer) {
            String t = ((b & 0xf0) > 0) ? Integer.toHexString(b & 0xff) : ("0" + Integer.toHexString(b & 0xff));
            sb.append(t).append(sep);
        }
        return sb.toString();
    }

    /**
     * Joins all lines with no separators, so "a\nb" becomes "ab". Null input gives null, and an
     * IOException reaches the caller.
     */
    public static String getStringFromInput(InputStream input) throws IOException {
        StringBuilder output = null;
        if (input != null) {
            output = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(input, "UTF-8"));

            String data = in.readLine();
            while (data != null) {
                output.append(data);
                data = in.readLine();
            }

            in.close();
        }
        return output != null ? output.toString() : null;
    }
   
    /**
     * Joins lines like getStringFromInput, but an IOException is printed and the lines read so far
     * are returned. The finally block closes the stream whether or not reading succeeded. Null
     * input gives null.
     */
    public static String convertStreamToString(InputStream is) {
        if (is == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
  
    
    public static boolean isOnlineVideoPath(String path){
        if (path != null && (path.startsWith("bdhd://") ||
                path.startsWith("http://") ||
                path.startsWith("https://") ||
                path.startsWith("p2p://")))
            return true;
        return false;
    }

    /**
     * Takes the second whitespace-separated field of the first /proc/meminfo line as kB and
     * divides by 1024: "MemTotal: 2048000 kB" gives 2000. An empty file gives 0, and an
     * IOException gives -1.
     */
    public static long getTotalMemory() {
        long result = -1;
        try {
             InputStreamReader localFileReader = new InputStreamReader(new FileInputStream("/proc/meminfo"), "UTF-8"); 
             BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
             String totalMemory = localBufferedReader.readLine();
             result = 0;
             if (totalMemory != null) {
                 result = Integer.parseInt(totalMemory.split("\\s+")[1]) / 1024;
             }
         
             localBufferedReader.close();
             localBufferedReader.close();
        } catch(IOException e) {        
            result = -1;
        }
        
        return result;
    }
    
    
    /**
     * Looks up the package's ApplicationInfo and returns its label, or "(unknown)" when either the
     * package lookup or the application lookup fails.
     */
    public static String getAppName(Context ctx) {
        ApplicationInfo applicationInfo = null;
        String name = null;

        final PackageManager pm = ctx.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
        }

        if (packageInfo != null && packageInfo.packageName != null) {
            try {
                applicationInfo = pm.getApplicationInfo(packageInfo.packageName, 0);
            } catch (final PackageManager.NameNotFoundException e) {
            }
        }

        name = (String) (applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "(unknown)");
        return name;
    }

    /**
     * Indices into the array returned by getScreenInfo.
     */
    public static final int WIDTH = 0;
    public static final int HEIGHT = 1;
    public static final int DPI = 2;
    /**
     * Returns the long side, the short side and densityDpi, so the "width" slot holds the larger
     * dimension in any orientation: a 720x1280 portrait display gives {1280, 720, dpi}. All three
     * are 0 when no WindowManager is available.
     */
    public static int[] getScreenInfo(Context context) {
        int[] res = new int[3];
        WindowManager wm = (WindowManager) context.getSystemService("window");
        if (wm == null) {
            res[0] = 0;
            res[1] = 0;
            res[2] = 0;
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;
            int height = outMetrics.heightPixels;
            
            if(width < height)
            {
                res[0] = height;
                res[1] = width;                
            }
            else
            {
                res[0] = width;
                res[1] = height;    
            }
            res[2] = outMetrics.densityDpi;
        }

        return res;
    }
    
    /**
     * Tests ARMv7, then ARMv6, then ARMv5TE. Because parseCPUInfo stores a single constant and the
     * constants share no bits, each mask test works as an equality check.
     */
    public static String getCpuModel() {
        CPUInfo info = StatUtils.getCPUInfo();
        String model = "unknown";
        if ((info.mCPUType & CPUInfo.CPU_TYPE_ARMV7) == CPUInfo.CPU_TYPE_ARMV7) {
            model = "armv7";
        } else if ((info.mCPUType & CPUInfo.CPU_TYPE_ARMV6) == CPUInfo.CPU_TYPE_ARMV6) {
            model = "armv6";
        } else if ((info.mCPUType & CPUInfo.CPU_TYPE_ARMV5TE) == CPUInfo.CPU_TYPE_ARMV5TE) {
            model =  "armv5";
        }
        
        return model;
    }
    
    /**
     * Reports one feature by precedence neon, vfp, vfpv3; a mask of 273 gives "neon", and a mask
     * of 17 gives "vfp".
     */
    public static String getCpuFeature() {
        CPUInfo info = StatUtils.getCPUInfo();
        String feature = "unknown";
        if ((info.mCPUFeature & CPUInfo.CPU_FEATURE_NEON) == CPUInfo.CPU_FEATURE_NEON) {
            feature = "neon";
        } else if ((info.mCPUFeature & CPUInfo.CPU_FEATURE_VFP) == CPUInfo.CPU_FEATURE_VFP) {
            feature = "vfp";
        } else if ((info.mCPUFeature & CPUInfo.CPU_FEATURE_VFPV3) == CPUInfo.CPU_FEATURE_VFPV3) {
            feature = "vfpv3";
        }
        
        return feature;
    }
    
    public static boolean checkFileExist(String filePath) {
    	File file = new File(filePath);
        if (file.exists()) {
        	return true;
        }
        else {
        	return false;
        }
    }
    
    /**
     * Deletes only when the file exists and is writable; the result of delete is not checked.
     */
    public static void deleteFile(String filePath) {
    	File file = new File(filePath);
        if (file.exists() && file.canWrite()) {
        	file.delete();
        }
    }

	/**
	 * Walks every interface and every address and keeps the last non-loopback address seen. That
	 * address may be IPv4 or IPv6, depending on enumeration order. Returns null when there is none
	 * or when a SocketException occurs.
	 */
	public static String getIpAddress(Context context) {
		
		String mIpAddress = null;
		try{
			  for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();  en.hasMoreElements();)
			  {
			      NetworkInterface intf = en.nextElement();
			      for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
			       {
			            InetAddress inetAddress = enumIpAddr.nextElement();
			            if (!inetAddress.isLoopbackAddress())
			            {
			            	mIpAddress = inetAddress.getHostAddress().toString();
			            }
			      }
			  }
	     }
		catch (SocketException ex){
			mIpAddress = null;
		}
		
		return mIpAddress;
	}
    
	/**
	 * True only when an active network is connected or connecting and the Wi-Fi network is
	 * connected or connecting too. A missing manager or missing network info gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == cm) {
			return false;
		}

		NetworkInfo networkInfo  = cm.getActiveNetworkInfo();
		if (null == networkInfo || !networkInfo.isConnectedOrConnecting()) {
			return false;
		}

		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifiInfo == null) {
		    return false;		    
		}
		return wifiInfo.isConnectedOrConnecting();
	}
    
    /**
     * Builds the device JSON once, in its constructor, and serves that object to every caller.
     * getInstance is synchronized, so the first caller's Context is kept and later Contexts are
     * ignored. Memory, screen and CPU values stay as they were at creation.
     */
    private static class StatisticsHelper {

        private Context mContext = null;
        private JSONObject deviceParams = null;
        private static StatisticsHelper sSingleton = null;

        private StatisticsHelper(Context ctx) {
            mContext = ctx;
            deviceParams = new JSONObject();
            try {
                deviceParams.put("os_name", "Android");
                deviceParams.put("manufacture", android.os.Build.MANUFACTURER);
                deviceParams.put("os_version", android.os.Build.VERSION.RELEASE);
                deviceParams.put("model", android.os.Build.MODEL);
                deviceParams.put("firmware", android.os.Build.FINGERPRINT);
                deviceParams.put("mem_size", String.valueOf(getTotalMemory()));
                // Width and height come from getScreenInfo, so screen_width is the long side and
                // screen_height the short side.
                deviceParams.put("screen_width", String.valueOf(getScreenInfo(mContext)[0]));
                deviceParams.put("screen_height", String.valueOf(getScreenInfo(mContext)[1]));
                deviceParams.put("cpu_model", getCpuModel());
                deviceParams.put("cpu_feature", getCpuFeature());
                deviceParams.put("screen_density", String.valueOf(getScreenInfo(mContext)[2]));
                
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE); 
                // A MAC already stored under "push_mac_id" in the "pst" preferences is reused.
                // Otherwise it is read from the Wi-Fi connection info and stored back when
                // non-empty, so later constructions reuse it. Exceptions in either step are
                // swallowed, and mac_id is left out when no value is found.
                SharedPreferences settings = mContext.getSharedPreferences("pst", Context.MODE_PRIVATE);
                String macId = settings.getString("push_mac_id", null);
                if (macId == null || macId.length() == 0) {
                    try{
                        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
                        if (null != info) {                            
                            macId = info.getMacAddress();
                        }
                    } catch(Exception e) {
                    }
                    try{
                        if (macId != null && macId.length() > 0) {
                            settings.edit().putString("push_mac_id", macId).commit();
                        }
                    }catch(Exception e) {
                    }
                } 
                if (macId !=  null && macId.length() > 0) {
                    deviceParams.put("mac_id", macId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public JSONObject getDeviceParams() {
            return deviceParams;
        }

        /**
         * Lazy creation under the class lock, so concurrent first calls build only one helper.
         */
        public static synchronized StatisticsHelper getInstance(Context ctx) {
            if (sSingleton == null)
                sSingleton = new StatisticsHelper(ctx);
            return sSingleton;
        }
    }

    /**
     * Delegates to NetworkUtils, as does isNetworkConnected below.
     */
    public static String getNetType(Context context){      
        return NetworkUtils.getNetworkType(context);
    }
    public static boolean isNetworkConnected(Context context){
        return NetworkUtils.isNetworkAvailable(context);
    }
    
    /**
     * Puts the cached device JSON under "user_device" and freshly built network JSON under
     * "user_network". A JSONException is swallowed, leaving whatever was already added.
     */
    public static String generatePubStatistics(Context context) {
        JSONObject pub = new JSONObject();
        try {
            pub.put("user_device", StatisticsHelper.getInstance(context).getDeviceParams());
            pub.put("user_network", getNetworkParams(context));
        } catch (JSONException e) {
        }

        return pub.toString();
    }

    public static JSONObject getDeviceParams(Context context) {
        return StatisticsHelper.getInstance(context).getDeviceParams();
    }

    /**
     * Builds the network JSON from type, operator, access_type, mcc, mnc and user_ip. Without a
     * TelephonyManager, only access_type and user_ip are attempted.
     */
    public static JSONObject getNetworkParams(Context context) {

        JSONObject json = new JSONObject();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                json.put("type", tm.getNetworkType());
                json.put("operator", tm.getNetworkOperatorName());
            }
            json.put("access_type", getNetType(context));
            if (tm != null) {
                String networkOperator = tm.getNetworkOperator();
                // MCC is the first three characters of the operator code and MNC the rest: "12345"
                // gives mcc 123 and mnc 45. A code shorter than 4 characters, or one that is not
                // numeric, sets both to -1.
                if (networkOperator != null && !TextUtils.isEmpty(networkOperator) && networkOperator.length() >= 4) {
                    try {
                        json.put("mcc", Integer.parseInt(networkOperator.substring(0, 3)));
                        json.put("mnc", Integer.parseInt(networkOperator.substring(3)));
                    } catch (NumberFormatException e) {
                        json.put("mcc", -1);
                        json.put("mnc", -1);
                    }
                } else {
                    json.put("mcc", -1);
                    json.put("mnc", -1);
                }
            }
            // org.json removes the key when the value is null, so user_ip is absent when no
            // address was found.
            json.put("user_ip", StatUtils.getIpAddress(context));
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Looks up the manager on StatisticThread and skips the insert when it is null.
     */
    private static void insertAppInfo(final Context context, final AppInfo appinfo) {
        Runnable insertAppInfoTask = new Runnable() {
            public void run() {
                StatisticsInfoManager statsinfoManage = StatisticsInfoManager.instance(context);

                if (statsinfoManage != null)
                    statsinfoManage.insertAppInfo(appinfo);
            }
        };
        StatisticThread.getInstance().post(insertAppInfoTask);
    }

    /**
     * Fills AppInfo from the app label, the version and the cached os_name and os_version. Any
     * exception, including a missing key, is printed and nothing is queued.
     */
    public static void insertHostApp(Context context) {
        try {
            JSONObject deviceParams = getDeviceParams(context);

            AppInfo appinfo = new AppInfo();
            appinfo.setAppName(getAppName(context));
            appinfo.setAppVersion(ChatUtils.getAppVersionName(context));
            appinfo.setAppOSName(deviceParams.getString("os_name"));
            appinfo.setAppOSVersion(deviceParams.getString("os_version"));

            insertAppInfo(context, appinfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the start-time record; the manager is looked up when the task runs on StatisticThread.
     */
    private static void insertStartTimeInfo(final Context context, final String appid, final String appVersion,
            final String startTime, final String company, final String osName, final String osVersion) {
        Runnable insertAppStartTimeTask = new Runnable() {
            public void run() {
                StatisticsInfoManager statsinfoManage = StatisticsInfoManager.instance(context);
                statsinfoManage.insertStartTimeInfo(appid, appVersion, startTime, company, osName, osVersion);
            }
        };
        StatisticThread.getInstance().post(insertAppStartTimeTask);
    }

    /**
     * Queues a module record on StatisticThread, skipping it when no manager is returned.
     */
    public static void insertDataModuleInfo(final Context context, final String appid, final int moduleType) {
        Runnable insertDataModuleTask = new Runnable() {
            public void run() {
                StatisticsInfoManager statsinfoManage = StatisticsInfoManager.instance(context);

                if (statsinfoManage != null)
                    statsinfoManage.insertDataModuleInfo(appid, moduleType);
            }
        };
        StatisticThread.getInstance().post(insertDataModuleTask);
    }

    /**
     * Same posting pattern, carrying the add time unchanged.
     */
    public static void insertCommodityAddTimeModuleInfo(final Context context, final String appid, final long addtime) {
        Runnable insertAddTimeModuleTask = new Runnable() {
            public void run() {
                StatisticsInfoManager statsinfoManage = StatisticsInfoManager.instance(context);

                if (statsinfoManage != null)
                    statsinfoManage.insertCommodityAddTimeModuleInfo(appid, addtime);
            }
        };
        StatisticThread.getInstance().post(insertAddTimeModuleTask);
    }

    public static void insertDataStatusInfo(Context context) {
    }

    /**
     * Stamps the local time as "yyyy-MM-dd HH:mm:ss" and builds the company string from
     * manufacture and model joined by a space. The id, the device parameters and the time are read
     * on the caller's thread, and only the insert is posted. A missing key throws JSONException,
     * so nothing is queued.
     */
    @SuppressLint("SimpleDateFormat")
    public static void insertStartTime(Context context) {
        JSONObject deviceParams = getDeviceParams(context);
        String appid = ZhiDaHelper.getZhiDaId(ZhiDaHelper.getCurrentZhiDaEntity(context));
        try {
            Timestamp currentTs = new Timestamp(System.currentTimeMillis());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String startTime = sdf.format(currentTs);

            StatUtils.insertStartTimeInfo(context, appid, ChatUtils.getAppVersionName(context), startTime,
                    deviceParams.getString("manufacture") + " " + deviceParams.getString("model"),
                    deviceParams.getString("os_name"), deviceParams.getString("os_version"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The posted task builds AppInfo on StatisticThread, where the device JSON may be created for
     * the first time. Its own insertAppInfo posts a second task, so the record is stored in a
     * later run on that thread.
     */
    public static void initStat(final Context context) {
        Runnable initTask = new Runnable() {
            public void run() {
                insertHostApp(context);
            }
        };
        StatisticThread.getInstance().post(initTask);
    }

    /**
     * Returns true at most once per calendar day in the default time zone. The method compares
     * today's "yyyyMMdd" string with "date" in the "statistic" preferences. When no date is
     * stored, or the stored date differs, it stores today and returns true, so a second call on
     * the same day returns false.
     */
    @SuppressLint("SimpleDateFormat")
	public static boolean isFirstTime(Context context) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String dateStr = sdf.format(new Date());
        SharedPreferences statistic = context.getSharedPreferences("statistic", Context.MODE_PRIVATE);
        String lastDateStr = statistic.getString("date", "");
        if (lastDateStr != null && !lastDateStr.equalsIgnoreCase("")) {
        	if (lastDateStr.equals(dateStr)){
        		return false;
        	}
        }
        statistic.edit().putString("date", dateStr).commit();
        return true;
    }
}
