/*
 * Stores and checks a per-user short lock password as a salted hash in TinyDB. Storage keys are
 * the current user id from LoginManager followed by a suffix, so each user has a separate hash and
 * mode flag. passwordToHash appends a salt created on first use and hashes with SHA-1 and MD5.
 * Both saveLockPassword and checkPassword go through it, so a check matches only a hash stored
 * under the same salt. getLockIntervalTime measures time since a stored lock timestamp.
 */
package com.baidu.clouda.mobile.utils;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.clouda.mobile.login.LoginManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class LockPasswordUtils {
    public final static int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;

    private static final String TAG = "debug_api";
    private static final String LOCK_PASSWORD_SALT_KEY = "lock_shortpassword_salt";

    /**
     * 密码采用“(密码 + 盐)的SHA1+(密码 + 盐)的MD5”的方式加密
     */

    private TinyDB mTinyDB;

    public LockPasswordUtils(Context context) {
        mTinyDB = InstanceUtils.getTinyDBInstance(context);
    }

    public boolean savedPasswordExists() {
        // True when getString returns a hash string for the current user.
        return mTinyDB.getString(LoginManager.getInstance().getUserId() + "ISSHORTPASSWD", null) != null;
    }

    /**
     * Any non-digit, punctuation included, counts as a letter: "1234" is numeric, "ab!"
     * alphabetic, "a1" alphanumeric, and an empty string stays unspecified. password must not be
     * null.
     */
    public static int computePasswordQuality(final String password) {
        // compute the quality
        boolean hasDigit = false;
        boolean hasLetter = false;
        int letters = password.length();
        for (int i = 0; i < letters; i++) {
            char c = password.charAt(i);
            if (Character.isDigit(c)) {
                hasDigit = true;
            } else {
                hasLetter = true;
            }
        }

        int quality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
        if (hasDigit && !hasLetter) {
            quality = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
        } else if (!hasDigit && hasLetter) {
            quality = DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
        } else if (hasDigit && hasLetter) {
            quality = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
        }

        return quality;
    }


    /**
     * Stores the hash as text and sets the mode to "short"; a null password, as clearPassword
     * passes, stores a null hash and an empty mode.
     */
    public void saveLockPassword(final String password, final int requestedQuality,
                                  final boolean allowAutoSwitchSync) {
        String hash = null;
        byte[] ret = passwordToHash(password);
        if (ret != null) {
            try {
                hash = new String(ret, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        mTinyDB.putString(LoginManager.getInstance().getUserId() + "ISSHORTPASSWD", hash);
        mTinyDB.putString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", TextUtils.isEmpty(hash) ? "" : "short");
    }


    public void setShortModeInPreference() {
        mTinyDB.putString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", "short");
    }

    /**
     * Rehashes the candidate with the same salt and compares the result with the stored text; with
     * nothing stored, the check is false.
     */
    public boolean checkPassword(final String password) {
        String hash = null;
        final String isShortPasswordEnable =
                mTinyDB.getString(LoginManager.getInstance().getUserId() + "ISSHORTPASSWD", null);

        try {
            hash = new String(passwordToHash(password), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return isShortPasswordEnable != null && isShortPasswordEnable.equals(hash);
    }

    /**
     * Hashes password plus the hex salt, then joins the 40-character SHA-1 hex and the
     * 32-character MD5 hex into 72 uppercase hex characters, returned as UTF-8 bytes. algo records
     * which digest was being requested, for the log message. Returns null for a null password or a
     * failed digest.
     */
    public byte[] passwordToHash(final String password) {
        if (password == null) {
            return null;
        }
        String algo = null;
        byte[] hashed = null;
        try {
            byte[] saltedPassword = (password + getSalt()).getBytes("UTF-8");
            byte[] sha1 = MessageDigest.getInstance(algo = "SHA-1").digest(saltedPassword);
            byte[] md5 = MessageDigest.getInstance(algo = "MD5").digest(saltedPassword);
            hashed = (toHex(sha1) + toHex(md5)).getBytes("UTF-8");
        } catch (NoSuchAlgorithmException e) {
            Log.w(TAG, "Failed to encode string because of missing algorithm: " + algo);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hashed ;
    }

    /**
     * A stored 0 means no salt yet, so a random long is generated and saved. The key has no user
     * id prefix, so all users share one salt.
     */
    private String getSalt() {
        long salt = getLong(LOCK_PASSWORD_SALT_KEY, 0);
        if (salt == 0) {
            try {
                salt = SecureRandom.getInstance("SHA1PRNG").nextLong();
                setLong(LOCK_PASSWORD_SALT_KEY, salt);
                Log.v(TAG, "Initialized lock password salt");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("Couldn't get SecureRandom number", e);
            }
        }
        return Long.toHexString(salt);
    }

    /**
     * Writes two uppercase hex digits per byte, high nibble first; the & 0xf masks drop sign
     * extension, so the byte -93 (0xA3) gives "A3".
     */
    private static String toHex(byte[] ary) {
        final String hex = "0123456789ABCDEF";
        String ret = "";
        for (int i = 0; i < ary.length; i++) {
            ret += hex.charAt((ary[i] >> 4) & 0xf);
            ret += hex.charAt(ary[i] & 0xf);
        }
        return ret;
    }

    private long getLong(String systemSettingKey, long defaultValue) {
        return mTinyDB.getLong(LOCK_PASSWORD_SALT_KEY, defaultValue);
    }

    private void setLong(String systemSettingKey, long value) {
        mTinyDB.putLong(LOCK_PASSWORD_SALT_KEY, value);
    }

    public void clearPassword() {
        saveLockPassword(null, 0, false);
    }

    /**
     * Returns milliseconds since the stored PRE_LOCKED_TIME, and 0 when that value is 0; for
     * example, locked at 1000 with the time now 4000 gives 3000.
     */
    public static long getLockIntervalTime(TinyDB tinyDB) {
        long lockIntervalTime = 0;
        long currentTime = System.currentTimeMillis();
        long preLockedTime = tinyDB.getLong("PRE_LOCKED_TIME");
        if (preLockedTime != 0) {
            lockIntervalTime = currentTime - preLockedTime;
        }
        return lockIntervalTime;
    }
}
