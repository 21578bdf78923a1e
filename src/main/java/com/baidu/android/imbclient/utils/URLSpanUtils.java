/*
 * Holds regular-expression sources for spotting URLs and phone numbers in text. URL is a
 * free-spacing pattern that matches either an ftp, http or https scheme followed by dotted word
 * labels, or a bare domain name ending in a listed top-level domain. Either form may be followed
 * by an optional port from 0 to 65535 and an optional path. PHONE matches seven or more digits
 * anywhere, or a whole string of 3 to 4 digits, 3 to 8 digits and at least one more digit joined
 * by optional hyphens. The package-private fragments below spell out the same pieces of URL one by
 * one.
 */
package com.baidu.android.imbclient.utils;

/**
 * 用于匹配 URL、电话号码的正则表达式封装类
 */
public class URLSpanUtils {
	/**
	 * Regular expression to match URL patterns.
	 * <ul>
	 * <li>Path component is not required</li>
	 * <li>Port number may be omitted</li>
	 * </ul>
	 */
	public final static String URL =
		"(?x:                                                \n" +
		"  \\b                                               \n" +
		"  (?:                                               \n" +
		"    (?: ftp | http s? ): // [\\w]+(\\.\\w[-\\w]*)+ \n" +
		"   |                                                \n" +
		"    (?:(?i:[a-z0-9]|[a-z0-9][-a-z0-9]*[a-z0-9])\\.)+(?x-i:com\\b        \n" +
		"     |edu\\b        \n" +
		"     |biz\\b        \n" +
		"     |in(?:t|fo)\\b \n" +
		"     |mil\\b        \n" +
		"     |net\\b        \n" +
		"     |org\\b        \n" +
		"     |[a-z][a-z]\\b \n" +
		")                   \n" +
		"                                \n" +
		"  )                                                 \n" +
		"  (?: : (?:                          \n" +
		"  [0-5]?[0-9]{1,4}           \n" +
		"  |                          \n" +
		"  6(?:                       \n" +
		"     [0-4][0-9]{3}           \n" +
		"     |                       \n" +
		"     5(?:                    \n" +
		"        [0-4][0-9]{2}        \n" +
		"        |                    \n" +
		"        5(?:                 \n" +
		"           [0-2][0-9]        \n" +
		"           |                 \n" +
		"           3[0-5]            \n" +
		"         )                   \n" +
		"      )                      \n" +
		"   )                         \n" +
		") )?                             \n" +
		"  (?: /[^;:\"'<>()\\[\\]{}\\s\\x7F-\\xFF!.,?]*([!.,?]+[^;:\"'<>()\\[\\]{}\\s\\x7F-\\xFF!.,?]+)*)?                            \n" +
		")";

	/**
	 * 电话号码格式的正则表达式
	 */
	public final static String PHONE = "\\d{7,}|^(\\d{3,4}-?\\d{3,8}-?\\d{1,})$";
	  
	// Regular expression fragments for URI recognition.
	
	final static String DOMAIN_LABEL = "(?i:[a-z0-9]|[a-z0-9][-a-z0-9]*[a-z0-9])";
	/**
	 * Case-sensitive, so "example.com" ends in a match but "EXAMPLE.COM" does not, even though
	 * DOMAIN_LABEL ignores case; any two lowercase letters also count as a top-level domain.
	 */
	final static String TOP_LEVEL_DOMAIN =
	  "(?x-i:com\\b        \n" +
	"     |edu\\b        \n" +
	"     |biz\\b        \n" +
	"     |in(?:t|fo)\\b \n" +
	"     |mil\\b        \n" +
	"     |net\\b        \n" +
	"     |org\\b        \n" +
	"     |[a-z][a-z]\\b \n" +
	")                   \n";
	final static String DOMAIN_NAME = "(?:" + DOMAIN_LABEL + "\\.)+" + TOP_LEVEL_DOMAIN;
	/**
	 * Characters that end a URL; the range 0x7F to 0xFF also stops a path at DEL and Latin-1
	 * characters.
	 */
	final static String URL_DELIMITERS = ";:\"'<>()\\[\\]{}\\s\\x7F-\\xFF";
	final static String PUNCTUATION = "!.,?";
	final static String URL_PATH_CHAR = "[^" + URL_DELIMITERS + PUNCTUATION + "]";
	final static String PUNCTUATION_CHAR = "[" + PUNCTUATION + "]";
	/**
	 * Punctuation may appear inside a path only when more path characters follow, so for
	 * "/a/b.html." the match is "/a/b.html" and the trailing dot is left out.
	 */
	final static String URL_PATH = 
		  "/[^" + URL_DELIMITERS + PUNCTUATION + "]*" +
		  "([" + PUNCTUATION + "]+[^" + URL_DELIMITERS + PUNCTUATION + "]+)*";
	/**
	 * The branches cover 0 to 59999, 60000 to 64999, 65000 to 65499, 65500 to 65529 and 65530 to
	 * 65535 in turn.
	 */
	final static String PORT = "(?:                          \n" +
	"  [0-5]?[0-9]{1,4}           \n" +
	"  |                          \n" +
	"  6(?:                       \n" +
	"     [0-4][0-9]{3}           \n" +
	"     |                       \n" +
	"     5(?:                    \n" +
	"        [0-4][0-9]{2}        \n" +
	"        |                    \n" +
	"        5(?:                 \n" +
	"           [0-2][0-9]        \n" +
	"           |                 \n" +
	"           3[0-5]            \n" +
	"         )                   \n" +
	"      )                      \n" +
	"   )                         \n" +
	")";
}
