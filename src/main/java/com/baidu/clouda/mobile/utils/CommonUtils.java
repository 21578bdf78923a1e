/*
 * Static helpers that convert between dates, millisecond times and second-based time stamps, parse
 * numbers and colors with fallbacks, and format money and percentages. They also read package
 * data, check connectivity and color keywords in text. The only state is the two static
 * SimpleDateFormat instances, shared by longToDate/dateToLong and longToDate2/dateTolong2. Most
 * methods catch their own exceptions and return a fallback instead: 0, "", null, -1, the caller's
 * default, "0.00" or "0.00%". The money and percentage formatters all build a Locale.CHINA
 * DecimalFormat, so output always uses '.' as the decimal point.
 */
package com.baidu.clouda.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具类
 * 
 */
public class CommonUtils {

    /**
     * Evaluates to "CommonUtils"; it is the tag passed to LogUtils.d in the parse helpers.
     */
    private static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * One display unit for formatMoneyEx: a suffix string and the divisor that turns a plain
     * amount into that unit. The annotations bind each field to a JSON key of the same name.
     */
    public static class MoneyUnit {
        @JsonUtils.JsonField("unit")
        public String unit;
        @JsonUtils.JsonField("factor")
        public int factor;
    }

    /**
     * Multiplied by HASH_COMPUTE_FACTOR, this gives 31, the constant both computeHashCode
     * overloads add to their result.
     */
    private static final int HASH_COMPUTE_PRIME = 31;

    private static final int HASH_COMPUTE_FACTOR = 1;

    /**
     * MIME type set on the VIEW intent in installApp so the system routes the file to a package
     * installer.
     */
    private static final String INSTALL_INTENT = "application/vnd.android.package-archive";

    /**
     * timeStamp2DateCommon treats this value like an empty string and returns "" without
     * formatting.
     */
    private static final String INVALID_TIME_STAMP = "0";

    /**
     * FULL_DATE_FORMATTER.
     */
    private static final SimpleDateFormat FULL_DATE_FORMATTER = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm", Locale.CHINA);

    /**
     * PART_DATE_FORMATTER.
     */
    private static final SimpleDateFormat PART_DATE_FORMATTER = new SimpleDateFormat(
            "yyyy/MM/dd", Locale.CHINA);

    /**
     * longToDate.
     * 
     * @param ts
     *            time in millis
     * @return string date
     */
    public static String longToDate(final long ts) {
        // Uses the shared "yyyy/MM/dd HH:mm" formatter in the default time zone; dateToLong
        // reverses this down to the minute.
        return FULL_DATE_FORMATTER.format(ts);
    }

    /**
     * dateToLong.
     * 
     * @param sdate
     *            date
     * @return long date
     */
    public static long dateToLong(final String sdate) {
        // Stays 0 for null or empty input and for text the shared formatter can't parse, so 0
        // means "no date" to callers.
        long time = 0;
        if (!TextUtils.isEmpty(sdate)) {
            try {
                // parse reads only as much as the pattern needs, so trailing text after
                // "yyyy/MM/dd HH:mm" is ignored rather than rejected.
                final Date date = FULL_DATE_FORMATTER.parse(sdate);
                time = date.getTime();
            } catch (final Exception e) {
                e.printStackTrace();
                time = 0;
            }
        }
        return time;
    }

    /**
     * longToDate.
     * 
     * @param ts
     *            date
     * @return string date
     */
    public static String longToDate2(final long ts) {
        // Same as longToDate but drops the time of day, e.g. a time at 15:30 prints only its year,
        // month and day.
        return PART_DATE_FORMATTER.format(ts);
    }

    /**
     * dateToLong.
     * 
     * @param sdate
     *            date
     * @return long date
     */
    public static long dateTolong2(final String sdate) {
        // The result is midnight at the start of the parsed day, or 0 when the text is empty or
        // unparseable.
        long time = 0;
        if (!TextUtils.isEmpty(sdate)) {
            try {
                final Date date = PART_DATE_FORMATTER.parse(sdate);
                time = date.getTime();
            } catch (final Exception e) {
                e.printStackTrace();
                time = 0;
            }
        }
        return time;
    }

    /**
     * parseColor.
     * 
     * @param color
     *            color string
     * @param defaultColor
     *            default color
     * @return result
     */
    public static int parseColor(final String color, final int defaultColor) {
        // Starts at the fallback so that empty text and any parse failure both return
        // defaultColor.
        int result = defaultColor;
        if (!TextUtils.isEmpty(color)) {
            try {
                // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of color names;
                // anything else throws IllegalArgumentException, caught below.
                result = Color.parseColor(color);
            } catch (final Exception e) {
                LogUtils.d(TAG, "e=" + e);
                result = defaultColor;
            }
        }
        return result;
    }

    /**
     * dpToPx.
     * 
     * @param context
     *            context
     * @param dp
     *            dp value
     * @return 返回转换后的像素值
     */
    public static float dpToPx(final Context context, final float dp) {
        // TypedValue multiplies dp by the display density, so 10 dp on a density-2.0 screen gives
        // 20 px.
        final DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                metrics);
    }

    /**
     * spToPx.
     * 
     * @param context
     *            context
     * @param sp
     *            sp value
     * @return 返回转换后的像素值
     */
    public static float spToPx(final Context context, final float sp) {
        // For sp the scaled density is used, which includes the user's font-size setting; with
        // scaled density 3.0, 12 sp gives 36 px.
        final DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                metrics);
    }

    /**
     * formatAmount.
     * 
     * @param strAmount
     *            strAmount
     * @return amount string
     */
    public static String formatAmount(final String strAmount) {
        // Input is in hundredths: "1234" gives "12.34". Null or unparseable text throws to the
        // caller. The result is exact plain decimal text: "1000000000" gives "10000000.00".
        return new BigDecimal(strAmount).movePointLeft(2).toPlainString();
    }

    /**
     * 将时间戳转化为时间 yyyy-MM-dd HH:mm:ss
     * 
     * @param str
     * @return
     */
    public static String timeStamp2Date(final String str) {
        // All three timeStamp2Date variants take seconds, not milliseconds, and differ only in the
        // output pattern.
        return timeStamp2DateCommon(str, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将时间戳转化为时间 yyyy/MM/dd HH:mm
     * 
     * @param str
     * @return
     */
    public static String timeStamp2Date2(final String str) {
        return timeStamp2DateCommon(str, "yyyy/MM/dd HH:mm");
    }

    /**
     * 将时间戳转化为时间 yyyy.MM.dd
     * 
     * @param str
     * @return
     */
    public static String timeStamp2Date3(final String str) {
        return timeStamp2DateCommon(str, "yyyy.MM.dd");
    }

    /**
     * timeStamp2DateCommon.
     * 
     * @param str
     *            str
     * @param format
     *            format
     * @return formatted date, or "" for an empty or invalid time stamp
     */
    private static String timeStamp2DateCommon(final String str,
            final String format) {
        String date = "";
        // The time stamp "0" and empty text both count as "no time" and give "".
        if (!TextUtils.equals(str, INVALID_TIME_STAMP)
                && !TextUtils.isEmpty(str)) {
            // Converts seconds to milliseconds; "90" becomes 90000. Parsing happens outside the
            // try, so non-numeric text throws NumberFormatException to the caller.
            final Long timestamp = Long.parseLong(str) * 1000;
            // A new formatter is built on each call, because the pattern comes from the caller.
            final SimpleDateFormat sdf = new SimpleDateFormat(format,
                    Locale.CHINA);
            try {
                date = sdf.format(new Date(timestamp));
            } catch (final Exception e) {
                LogUtils.d(TAG, "e=" + e);
                date = "";
            }
        }
        return date;
    }

    /**
     * getTodayString.
     * 
     * @return date string
     */
    @Deprecated
    public static String getTodayString() {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
                Locale.CHINA);
        final String appStartTime = formatter.format(new Date());
        return appStartTime;
    }

    /**
     * getAndroidTodayString.
     * 
     * @return android date string
     */
    public static String getAndroidTodayString() {
        // Uses the platform DateFormat; like getTodayString it yields eight digits with no
        // separators.
        return (String) DateFormat.format("yyyyMMdd", new Date());
    }

    /**
     * getUnixTimeStamp.
     * 
     * @return Unix Timestamp
     */
    public static long getUnixTimeStamp() {
        final String ts = String.valueOf(System.currentTimeMillis());
        // Dropping the last three characters of the decimal millisecond string is integer division
        // by 1000 for positive times, e.g. "1700000123456" becomes 1700000123.
        return Long.parseLong(ts.substring(0, ts.length() - 3));
    }

    /**
     * transferToUnixTimeStamp.
     * 
     * @param timeInMillis
     *            timeInMillis
     * @return unix stamp
     */
    public static long transferToUnixTimeStamp(long timeInMillis) {
        // Integer division truncates, so 1999 ms becomes 1 second; transferFromUnixTimeStamp turns
        // it back into 1000, not 1999.
        return timeInMillis / 1000;
    }

    /**
     * transferFromUnixTimeStamp.
     * 
     * @param unixTimestamp
     *            unixTimestamp
     * @return stamp
     */
    public static long transferFromUnixTimeStamp(long unixTimestamp) {
        long timeInMillis = unixTimestamp;
        timeInMillis = timeInMillis * 1000;
        return timeInMillis;
    }

    /**
     * transferEndTimeInMillis.
     * 
     * @param timeInMills
     *            timeInMills
     * @return timeInMills
     */
    public static long transferEndTimeInMillis(long timeInMills) {
        // Keeps the calendar day of timeInMills in the default time zone and moves the clock to
        // 23:59:59 of that day, with the millisecond field also set to 59.
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(timeInMills);
        ca.set(Calendar.HOUR_OF_DAY, 23);
        ca.set(Calendar.MINUTE, 59);
        ca.set(Calendar.SECOND, 59);
        ca.set(Calendar.MILLISECOND, 59);
        return ca.getTimeInMillis();
    }

    /**
     * getTodayTimeStamp.
     * 
     * @return getTodayTimeStamp
     */
    public static long getTodayTimeStamp() {
        final long time = System.currentTimeMillis();
        return time;

    }

    /**
     * getTodayTiemStamp.
     * 
     * @return getTodayTiemStamp
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public static int getTodayTiemStamp() {
        final Long ts = Long.valueOf(System.currentTimeMillis());
        // intValue keeps only the low 32 bits of the millisecond count, so the result wraps and
        // can be negative.
        return ts.intValue();
    }

    /**
     * getThreeMonthStart.
     * 
     * @return start date (yyyyMMdd), "" on error
     */
    public static String getThreeMonthStart() {
        String start = "";
        try {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Going back two months and then to day 1 gives the first day of a three-month window
            // that ends in the current month; in May this is the 1st of March.
            cal.add(Calendar.MONTH, -2);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            final int year = cal.get(Calendar.YEAR);
            final int month = cal.get(Calendar.MONTH) + 1;
            final int day = cal.get(Calendar.DAY_OF_MONTH);
            // %02d pads month and day to two digits, so March 1 gives year followed by "0301".
            start = String.format(Locale.CHINA, "%d%02d%02d", year, month, day);
        } catch (final Exception e) {
            LogUtils.e1("e=" + e);
            start = "";
        }
        return start;
    }

    /**
     * getThreeMonthEnd.
     * 
     * @return end date (yyyyMMdd), "" on error
     */
    public static String getThreeMonthEnd() {
        String end = "";
        try {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Same steps as getThreeMonthStart; the extra step back one day gives the last day
            // before that window, e.g. the last day of February when called in May.
            cal.add(Calendar.MONTH, -2);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.DAY_OF_YEAR, -1); // 3个月前月末
            final int year = cal.get(Calendar.YEAR);
            final int month = cal.get(Calendar.MONTH) + 1;
            final int day = cal.get(Calendar.DAY_OF_MONTH);
            end = String.format(Locale.CHINA, "%d%02d%02d", year, month, day);
        } catch (final Exception e) {
            LogUtils.e1("e=" + e);
            end = "";
        }
        return end;

    }

    /**
     * 获取相对今天偏移num天的日期字符串 (yyyyMMdd)
     * 
     * @param num
     *            偏移天数
     * @return
     */
    public static String getDateBefore(int num) {
        String date = "";
        try {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // The Calendar is lenient by default, so a day of year beyond the year's range rolls
            // into the neighbouring year. With num -1 on January 1 the result is December 31 of
            // the previous year.
            cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + num);
            final int year = cal.get(Calendar.YEAR);
            final int month = cal.get(Calendar.MONTH) + 1;
            final int day = cal.get(Calendar.DAY_OF_MONTH);
            date = String.format(Locale.CHINA, "%d%02d%02d", year, month, day);
        } catch (final Exception e) {
            LogUtils.e1("e=" + e);
            date = "";
        }
        return date;
    }

    /**
     * getDateBefore2.
     * 
     * @param num
     *            num
     * @return String date
     */
    @Deprecated
    public static String getDateBefore2(int num) {
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
                    Locale.CHINA);
            // Parsing today's "yyyyMMdd" text gives midnight of today, so the offset is counted
            // from the start of the day rather than the current time.
            final Date day = sdf.parse(getAndroidTodayString());
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(day);
            calendar.set(Calendar.DAY_OF_YEAR,
                    calendar.get(Calendar.DAY_OF_YEAR) + num);
            final String time = sdf.format(calendar.getTime());
            return time;
        } catch (final Exception e) {
            LogUtils.e1("e=" + e);
        }
        return "";
    }

    /**
     * formatMoney.
     * 
     * @param strMoney
     *            strMoney
     * @return money
     */
    public static String formatMoney(final String strMoney) {
        if (!TextUtils.isEmpty(strMoney)) {
            try {
                // Input is in hundredths: "123456" becomes 1234.56. Text that isn't a number
                // throws and falls through to the "0.00" fallback.
                final double lMoney = Double.valueOf(strMoney) / 100;
                // 建议用Locale.CHINA作为参数，不用Locale.getDefault()。否则，在某些国家，可能3.14表示为3，14，而不是3.14啊。
                final DecimalFormat df = (DecimalFormat) DecimalFormat
                        .getCurrencyInstance(Locale.CHINA);
                df.setMinimumFractionDigits(2);
                df.setMaximumFractionDigits(2);
                df.setDecimalSeparatorAlwaysShown(true);
                // The applied pattern fixes two fraction digits and groups by thousands, so
                // 1234.56 prints as "1,234.56". Rounding is half-even, so 0.125 prints as "0.12".
                df.applyPattern("###,###,##0.00");

                return df.format(lMoney);
            } catch (final Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        // Reached for null, empty or unparseable input; callers can't tell these apart from a real
        // zero amount.
        return CrmConstants.NUM_ZERO_MONEY;
    }

    /**
     * Formats an amount in cents using the first unit whose factor leaves a
     * whole part greater than zero; without such a unit the plain amount is
     * formatted.
     */
    public static String formatMoneyEx(final String strMoney, MoneyUnit[] units) {
        // A null units array returns the "0.00" fallback even when strMoney holds a valid amount.
        if (!TextUtils.isEmpty(strMoney) && units != null) {
            try {
                final double lMoney = Double.valueOf(strMoney) / 100;
                double value = lMoney;
                String unit = "";
                // Units are tried in array order and the first whose whole part exceeds zero wins,
                // so callers must list the largest factor first. With units of factor 10000 and
                // 100, "1234500" (12345.00) becomes 1.2345 and prints "1.23" plus the first unit's
                // suffix.
                for (int i = 0; i < units.length; i++) {
                    final double scaled = lMoney / units[i].factor;
                    // The cast truncates toward zero, so amounts below every factor, and all
                    // negative amounts, keep the plain value with no suffix.
                    if ((long) scaled > 0) {
                        value = scaled;
                        unit = units[i].unit;
                        break;
                    }
                }

                final DecimalFormat df = (DecimalFormat) DecimalFormat
                        .getCurrencyInstance(Locale.CHINA);
                df.setMinimumFractionDigits(2);
                df.setMaximumFractionDigits(2);
                df.setDecimalSeparatorAlwaysShown(true);
                df.applyPattern("###,###,##0.00");
                // The unit suffix is appended after formatting; an empty unit leaves only the
                // number, e.g. "50.00".
                return df.format(value) + unit;
            } catch (final Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        return CrmConstants.NUM_ZERO_MONEY;
    }

    /**
     * parseInt.
     * 
     * @param strNumber
     *            strNumber
     * @param defaultNumber
     *            defaultNumber
     * @return parsed number, or defaultNumber
     */
    public static int parseInt(final String strNumber, final int defaultNumber) {
        // Falls back for null, empty, non-numeric or out-of-int-range text; "2147483648" returns
        // defaultNumber.
        int result = defaultNumber;
        if (!TextUtils.isEmpty(strNumber)) {
            try {
                result = Integer.parseInt(strNumber);
            } catch (final Exception e) {
                LogUtils.d(TAG, "e=" + e);
                result = defaultNumber;
            }
        }
        return result;
    }

    /**
     * parseLong.
     * 
     * @param strNumber
     *            strNumber
     * @param defaultNumber
     *            defaultNumber
     * @return result
     */
    public static long parseLong(final String strNumber,
            final long defaultNumber) {
        // Same fallback rules as parseInt, but with the long range; "12a" returns defaultNumber.
        long result = defaultNumber;
        if (!TextUtils.isEmpty(strNumber)) {
            try {
                result = Long.parseLong(strNumber);
            } catch (final Exception e) {
                LogUtils.d(TAG, "e=" + e);
                result = defaultNumber;
            }
        }
        return result;
    }

    /**
     * parseFloat.
     * 
     * @param strNumber
     *            strNumber
     * @param defaultNumber
     *            defaultNumber
     * @return parsed number, or defaultNumber
     */
    public static float parseFloat(final String strNumber,
            final float defaultNumber) {
        // Float.parseFloat also accepts forms such as "1e3" and "NaN", which are returned as
        // parsed rather than replaced by the default.
        float result = defaultNumber;
        if (!TextUtils.isEmpty(strNumber)) {
            try {
                result = Float.parseFloat(strNumber);
            } catch (final Exception e) {
                LogUtils.d(TAG, "e=" + e);
                result = defaultNumber;
            }
        }
        return result;
    }

    /**
     * parseDouble.
     * 
     * @param strNumber
     *            strNumber
     * @param defaultNumber
     *            defaultNumber
     * @return result
     */
    public static double parseDouble(final String strNumber,
            final double defaultNumber) {
        // As parseFloat, but with double precision; only empty text or a NumberFormatException
        // gives the default.
        double result = defaultNumber;
        if (!TextUtils.isEmpty(strNumber)) {
            try {
                result = Double.parseDouble(strNumber);
            } catch (final Exception e) {
                LogUtils.d(TAG, "e=" + e);
                result = defaultNumber;
            }
        }
        return result;
    }

    /**
     * 格式化为 长整型
     * 
     * @param lM
     * @return
     */
    public static String formatDoubleL(double lM) {
        // The cast truncates toward zero: 3.9 gives "3" and -3.9 gives "-3".
        return (long) lM + "";
    }

    /**
     * formatDoubleD.
     * 
     * @param doubleNumb
     *            doubleNumb
     * @return string number
     */
    public static String formatDoubleD(double doubleNumb) {
        try {
            final DecimalFormat df = (DecimalFormat) DecimalFormat
                    .getCurrencyInstance(Locale.CHINA);
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);
            df.setDecimalSeparatorAlwaysShown(true);
            // "#0.00" has no grouping, so 1234.5 prints "1234.50", unlike formatMoney's
            // "1,234.50".
            df.applyPattern("#0.00");
            return df.format(doubleNumb);
        } catch (final Exception e) {
            LogUtils.e1("e=" + e);
        }
        return CrmConstants.NUM_ZERO_MONEY;
    }

    /**
     * formatProportionI.
     * 
     * @param curNum
     *            curNum
     * @param totalNum
     *            totalNum
     * @return percentage string
     */
    public static String formatProportionI(int curNum, int totalNum) {
        if (totalNum != 0) {
            // Multiplying by 100D first promotes to double, which avoids integer division and int
            // overflow: 1 of 3 gives 33.333..., printed "33.33%".
            final double dP = curNum * 100D / totalNum;
            try {
                // 建议用Locale.CHINA作为参数，不用Locale.getDefault()。
                // 否则，在某些国家，可能3.14表示为3，14，而不是3.14啊。
                final DecimalFormat df = (DecimalFormat) DecimalFormat
                        .getCurrencyInstance(Locale.CHINA);
                df.setMinimumFractionDigits(2);
                df.setMaximumFractionDigits(2);
                df.setDecimalSeparatorAlwaysShown(true);
                df.applyPattern("#0.00");
                return df.format(dP) + "%";
            } catch (final Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        // Returned when totalNum is 0, so a division by zero shows as "0.00%".
        return CrmConstants.NUM_PROPORTION;
    }

    /**
     * formatProportionL.
     * 
     * @param curNum
     *            curNum
     * @param totalNum
     *            totalNum
     * @return percentage string
     */
    public static String formatProportionL(long curNum, long totalNum) {
        if (totalNum != 0) {
            // Same computation as formatProportionI with long inputs; 250 of 1000 gives 25.0,
            // printed "25.00%".
            final double dP = curNum * 100D / totalNum;
            try {
                // 建议用Locale.CHINA作为参数，不用Locale.getDefault()。
                // 否则，在某些国家，可能3.14表示为3，14，而不是3.14啊。
                final DecimalFormat df = (DecimalFormat) DecimalFormat
                        .getCurrencyInstance(Locale.CHINA);
                df.setMinimumFractionDigits(2);
                df.setMaximumFractionDigits(2);
                df.setDecimalSeparatorAlwaysShown(true);
                df.applyPattern("#0.00");
                return df.format(dP) + "%";
            } catch (final Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        return CrmConstants.NUM_PROPORTION;
    }

    /**
     * formatProportion.
     * 
     * @param rate
     *            rate
     * @param is100
     *            is100
     * @return String
     */
    public static String formatProportion(String rate, boolean is100) {
        if (!TextUtils.isEmpty(rate)) {
            try {
                double dP = 0d;
                // With is100 the rate is read as a fraction, so "0.125" becomes 12.5 and prints
                // "12.50%". Without it, "12.5" prints the same.
                dP = Double.parseDouble(rate);
                if (is100) {
                    dP *= 100D;
                }
                // 建议用Locale.CHINA作为参数，不用Locale.getDefault()。
                // 否则，在某些国家，可能3.14表示为3，14，而不是3.14啊。
                final DecimalFormat df = (DecimalFormat) DecimalFormat
                        .getCurrencyInstance(Locale.CHINA);
                df.setMinimumFractionDigits(2);
                df.setMaximumFractionDigits(2);
                df.setDecimalSeparatorAlwaysShown(true);
                df.applyPattern("#0.00");
                return df.format(dP) + "%";
            } catch (final Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        return CrmConstants.NUM_PROPORTION;
    }

    /**
     * getSingInfo.
     * 
     * @param context
     *            context
     * @param packageName
     *            packageName
     * @return MD5
     */
    public static String getSingInfo(Context context, String packageName) {
        String msg = null;

        try {
            // Throws if the package isn't installed; the catch leaves msg null, so null means "no
            // signature found".
            final Signature[] arrSig = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                    .signatures;

            // Only the first signature is hashed; the loop exits after one pass, and an empty
            // array leaves msg null.
            for (final Signature sig : arrSig) {
                msg = MD5Util.toMd5(sig.toByteArray(), false);
                break;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * getVersionCode.
     * 
     * @param context
     *            context
     * @return version
     */
    public static int getVersionCode(Context context) {
        // Stays -1 when the app's own package can't be found.
        int versionCode = -1;

        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (final NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * getVersionName.
     * 
     * @param context
     *            context
     * @return VersionName
     */
    public static String getVersionName(Context context) {
        // Stays null when the package lookup fails or the manifest has no version name.
        String versionName = null;

        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (final NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * installApp.
     * 
     * @param context
     *            context
     * @param fileName
     *            fileName
     */
    public static void installApp(Context context, String fileName) {
        final Uri uri = Uri.fromFile(new File(fileName));
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required when the context is not an Activity, e.g. an application context,
        // or startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, INSTALL_INTENT);
        context.startActivity(intent);
    }

    /**
     * 获取手机屏幕分辨率
     * 
     * @param context
     */
    public static void getWindowPixel(Activity context) {
        // Only logs the width and height in pixels; nothing is returned or stored.
        final DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        LogUtils.d("debug_api", "手机屏幕分辨率为：" + dm.widthPixels + " × "
                + dm.heightPixels);
    }

    /**
     * isNetworkConnected.
     * 
     * @param context
     *            context
     * @return true/false
     */
    public static boolean isNetworkConnected(Context context) {
        boolean boolResult = false;
        if (context != null) {
            final ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null NetworkInfo means no active network; that case and a null context both give
            // false.
            final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                boolResult = networkInfo.isConnected();
            } else {
                boolResult = false;
            }
        } else {
            boolResult = false;
        }
        return boolResult;
    }

    /**
     * isMobileNo.
     * 
     * @param mobiles
     *            mobiles
     * @return true/false
     */
    public static boolean isMobileNo(String mobiles) {
        boolean boolResult = false;
        // Requires exactly 11 digits: a leading 1, a two-digit prefix from the listed ranges, then
        // 8 more digits. "13812345678" matches; "12812345678" fails on the prefix. The pattern is
        // compiled on every call.
        final Pattern pattern = Pattern
                .compile("^1(3[0-9]|4[57]|5[0-3,5-9]|7[0,6-8]|8[0-9])\\d{8}$");
        boolResult = pattern.matcher(mobiles).matches();
        return boolResult;
    }

    /**
     * 返回keyword在msg中的位置，-1表示没有
     * 
     * @param msg
     * @param keyword
     * @return
     */
    public static int keywordIndex(final String msg, final String keyword) {
        return keywordIndex(msg, keyword, false);
    }

    /**
     * 获取特殊字符串在字串中的位置（左起）
     * 
     * @param msg
     *            父字串
     * @param keyword
     *            特殊字符串
     * @param exact
     *            是否大小写敏感
     * @return 返回位置，返回-1则不存在
     */
    public static int keywordIndex(final String msg, final String keyword,
            final boolean exact) {
        int i = -1;
        // An empty msg or keyword returns -1 without searching.
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(keyword)) {
            if (exact) {
                i = msg.indexOf(keyword);
            } else {
                // Only the keyword's case changes; msg is searched as is. A keyword "ab" finds
                // "ab" or "AB" but not "Ab", and "Ab" itself is never searched for unchanged.
                i = msg.indexOf(keyword.toLowerCase(Locale.getDefault()));
                if (i < 0) {
                    i = msg.indexOf(keyword.toUpperCase(Locale.getDefault()));
                }
            }
        }
        return i;
    }

    /**
     * 修改keywords字串显示风格
     * 
     * @param color
     *            需要显示的颜色
     * @param msg
     *            父字串
     * @param keywords
     *            需要修改的子字串
     */
    public static CharSequence buildSpannableString(final int color,
            final String msg, final String keywords) {
        return buildSpannableString(color, msg, keywords, false);
    }

    /**
     * 修改keywords字串显示风格
     * 
     * @param color
     *            需要显示的颜色
     * @param msg
     *            父字串
     * @param keywords
     *            需要修改的子字串
     * @param exact
     *            是否大小写敏感
     */
    public static CharSequence buildSpannableString(final int color,
            final String msg, final String keywords, final boolean exact) {
        // Returns msg unchanged when the keyword is empty or not found, so the result may be a
        // plain String rather than a Spannable.
        CharSequence sb = msg;
        if (!TextUtils.isEmpty(keywords)) {
            final int start = keywordIndex(msg, keywords, exact);
            if (start >= 0) {
                final SpannableString ss = new SpannableString(msg);
                // The span covers the keyword's own length, e.g. keyword "ab" found at 4 colors
                // indices 4 to 6. In the case-insensitive path the matched text has the same
                // length as the keyword, because only its case differs.
                final int end = start + keywords.length();
                ss.setSpan(new ForegroundColorSpan(color), start, end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sb = ss;
            }
        }
        return sb;
    }

    /**
     * 修改keywords之后到指定位置的字串显示风格
     * 
     * @param color
     *            需要显示的颜色
     * @param msg
     *            父字串
     * @param keywords
     *            定位用的子字串
     * @param keywordLengh
     *            着色结束位置
     */
    public static CharSequence buildSpannableString(final int color,
            final String msg, final String keywords, final int keywordLengh) {
        CharSequence sb = msg;
        // Here keywords may be empty: keywordIndex then returns -1 and msg is returned uncolored.
        if (!TextUtils.isEmpty(msg)) {
            final int start = keywordIndex(msg, keywords);
            if (start >= 0) {
                final SpannableString ss = new SpannableString(msg);
                // Coloring starts one character after the found keyword and ends at the absolute
                // index keywordLengh, e.g. msg "Total:123" with ":" colors "123" when keywordLengh
                // is 9. keywordLengh must lie between start + 1 and msg.length(), or setSpan
                // throws.
                ss.setSpan(new ForegroundColorSpan(color), start + 1,
                        keywordLengh, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sb = ss;
            }
        }
        return sb;
    }

    /**
     * longCompare.
     * 
     * @param lhs
     *            left hand side
     * @param rhs
     *            hand side
     * @return compare result
     */
    public static int longCompare(final long lhs, final long rhs) {
        // Gives the same -1, 0 or 1 as Long.compare, e.g. (3, 7) gives -1.
        return (lhs < rhs) ? -1 : ((lhs == rhs) ? 0 : 1);
    }

    /**
     * stringCompare.
     * 
     * @param lhs
     *            left hand side
     * @param rhs
     *            rhs
     * @return true/false
     */
    public static boolean stringCompare(final String lhs, final String rhs) {
        // Null-aware equality: two nulls are equal, null and non-null are not, and otherwise
        // String.equals decides.
        if (lhs == null) {
            return (rhs == null);
        }
        return lhs.equals(rhs);
    }

    /**
     * computeHashCode.
     * 
     * @param value
     *            value
     * @return compute result
     */
    public static int computeHashCode(final int value) {
        // Adds 31 to the value, so 5 gives 36; int overflow wraps silently.
        return value + HASH_COMPUTE_PRIME * HASH_COMPUTE_FACTOR;
    }

    /**
     * computeHashCode.
     * 
     * @param value
     *            vlue
     * @return hash code
     */
    public static int computeHashCode(final long value) {
        // Folds the high 32 bits into the low 32 with xor before adding 31. For 1L << 32 the fold
        // gives 1, so the result is 32.
        return (int) (value ^ (value >>> 32)) + HASH_COMPUTE_PRIME
                * HASH_COMPUTE_FACTOR;
    }
}
