/*
 * Stores and checks a per-user gesture lock in TinyDB, with every key prefixed by the current user
 * id from LoginManager. A pattern is a list of grid cells, and each cell becomes one byte,
 * row*3+column. saveLockPattern hashes those bytes with SHA-1, decodes the hash as UTF-8 text and
 * stores it under the gesture key. checkPattern repeats the same steps on a candidate so that the
 * two strings can be compared. Separate keys hold the quick-password mode and the lock-enabled
 * flag, and stringToPattern and patternToString convert between cells and their byte strings
 * without hashing.
 */
package com.baidu.clouda.mobile.utils;

import android.content.Context;

import com.baidu.clouda.mobile.login.LoginManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 工具类，提供密码手势校验和设置方法。
 */
public class LockPatternUtils {

    /**
     * 计算规则需要的最小密码长度
     */
    public static final int MIN_LOCK_PATTERN_SIZE = 4;

    /**
     * 密码注册失败标记
     */
    public static final int MIN_PATTERN_REGISTER_FAIL = 1;

    /**
     * 用来存储用户登陆和密码信息
     */
    private TinyDB mTinyDB;

    public LockPatternUtils(Context context) {
        // The store comes from InstanceUtils, and every method here reads and writes through it.
        mTinyDB = InstanceUtils.getTinyDBInstance(context);
    }

    /**
     * 超时前允许的失败尝试次数
     */
    public static final int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;

    /**
     * the number of milliseconds to delay if the user has tried the wrong PIN
     * too many times.
     */
    public static final long FAILED_ATTEMPT_TIMEOUT_MS = 36000L;

    /**
     * 是否已经有手势密码
     */
    public boolean savedPatternExists() {
        // Only checks that some value is present under the user's gesture key; the stored hash is
        // not decoded.
        return mTinyDB.getString(LoginManager.getInstance().getUserId() + "ISGESTURE", null) == null
                ? false : true;
    }

    /**
     * 清除手势信息
     */
    public void clearLock() {
        // A null pattern makes patternToHash return null, so null is written under the user's
        // gesture key.
        saveLockPattern(null);
    }

    /**
     * 字符串转手势
     */
    public static List<LockPatternView.Cell> stringToPattern(String string) {
        List<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();
        byte[] bytes = {};
        try {
            bytes = string.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                byte b = bytes[i];
                // Reverses the row*3+column encoding: byte 5 gives row 5/3 = 1 and column 5%3 = 2.
                result.add(LockPatternView.Cell.of(b / 3, b % 3));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 手势转字符串
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // The cell at row 1, column 2 becomes byte 1*3+2 = 5.
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        String ret = null;
        try {
            ret = new String(res, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Save a lock pattern.
     *
     * @param pattern The new pattern to save.
     */
    public boolean saveLockPattern(List<LockPatternView.Cell> pattern) {
        final byte[] hash = patternToHash(pattern);
        boolean success = false;
        try {
            // The hash bytes are turned into text the same way checkPattern does, so the two
            // strings match for the same pattern.
            String hashStr = hash != null ? (new String(hash, "UTF-8")) : null;
            mTinyDB.putString(LoginManager.getInstance().getUserId() + "ISGESTURE", hashStr);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 将用户密码设置为手势密码模式
     */
    public void setGestureModeInPreference() {
        mTinyDB.putString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE",
                "gesture");
    }

    /**
     * Generate an SHA-1 hash for the pattern.
     *
     * @param pattern the gesture pattern.
     * @return the hash of the pattern in a byte array.
     */
    private static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return null;
        }

        final int patternSize = pattern.size();
        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] hash = md.digest(res);
            return hash;
        } catch (NoSuchAlgorithmException nsa) {
            // Without SHA-1 the unhashed cell bytes are returned, and saving and checking both
            // fall back the same way.
            return res;
        }
    }

    /**
     * 检测字符串是否相同
     *
     * @param pattern List<LockPatternView . Cell>
     */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        String cellPattern = mTinyDB.getString(LoginManager.getInstance().getUserId()
                + "ISGESTURE", null);
        String oldPattern = null;
        try {
            oldPattern = new String(patternToHash(pattern), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // False when nothing is stored for the user; otherwise true only if the recomputed string
        // equals the stored one.
        return cellPattern != null && cellPattern.equals(oldPattern);
    }

    /**
     * 获取当前用户的锁屏状态
     */
    public boolean isLockEnabled() {
        // With no stored flag the lock counts as enabled, since true is passed as the fallback
        // value.
        return mTinyDB.getBoolean(LoginManager.getInstance().getUserId()
                + "LOCK_ENABLED", true);
    }

    /**
     * 设置密码锁定可用或不可用
     */
    public void setLockEnabled(boolean enabled) {
        mTinyDB.putBoolean(LoginManager.getInstance().getUserId() + "LOCK_ENABLED", enabled);
    }
}
