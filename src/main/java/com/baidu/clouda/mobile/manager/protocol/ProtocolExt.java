/*
 * Turns a DataParam into a RequestData. The HTTP method comes from the param and defaults to GET.
 * The URL is the subclass's base URL for the request type plus a query string, and POST requests
 * also get body params from the subclass. The subclass maps the type string to an enum with
 * getParamType, and that enum's ordinal picks both the base URL and the input-param list. The
 * query string is the per-type inputs, which are skipped for POST, followed by the fixed params.
 * Each pair goes through appendParam, which threads an addPrefix flag from call to call so that
 * only pairs after the first get "&".
 */
package com.baidu.clouda.mobile.manager.protocol;

import android.text.TextUtils;

import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.data.DataParam.DataParamType;
import com.baidu.clouda.mobile.manager.protocol.ProtocolManager.RequestData;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * 接口协议推广
 */
public abstract class ProtocolExt implements IProtocolExt {

    public static final String COUPON_ABSTRACT_KEY = "coupon_abstract";

    /**
     * Marker value: a pair whose value equals this string is written as the bare key plus "=",
     * e.g. "id=", instead of the encoded marker.
     */
    public static final String SPECIAL_KEY_VALUE = "special_key_value";

    /**
     * 将给定值append到给定StringBuilder
     * 
     * @param builder
     * @param addPrefix
     * @param key
     * @param value
     */
    private boolean appendParam(StringBuilder builder, boolean addPrefix, String key, String value) {
        // key/value 为null或者""跳过
        if ((builder == null) || (TextUtils.isEmpty(key)) || (TextUtils.isEmpty(value))) {
            // A skipped pair returns the flag unchanged, so the next written pair still knows
            // whether it comes first.
            return addPrefix;
        }
        // A true flag means nothing has been written yet. The first written pair gets no "&" and
        // flips the flag, so "a"→"1" then "b"→"2" gives "a=1&b=2".
        if (!addPrefix) {
            builder.append("&");
        } else {
            // true置为false
            addPrefix = false;
        }

        if (TextUtils.equals(value, SPECIAL_KEY_VALUE)) {
            // This path returns before the coupon key rename below, so that rename does not apply
            // to marker values.
            builder.append(key + "=");
            return addPrefix;
        }

        // The key "coupon_abstract" is always written to the query as "abstract".
        if (TextUtils.equals(key, COUPON_ABSTRACT_KEY)) {
            key = "abstract";
        }

        // 用utf-8格式化value
        try {
            // Only the value is URL-encoded as UTF-8; the key is written as is. UTF-8 is always
            // supported by Java, so the catch is not expected to run.
            builder.append(key + "=" + URLEncoder.encode(value, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return addPrefix;

    }

    /**
     * 通过DataParam参数生成参数部分组成的字符串
     * 
     * @param param
     * @return
     */

    protected String parseParamStringFromParam(DataParam param) {

        // 第一个参数前不加"&"
        boolean addPrefix = true;

        // Any exception, such as from a null param, is logged and the method returns null rather
        // than a partial string.
        try {
            // 根据param的type将param参数的内容填写到字符串里
            Enum<?> typeEnum = getParamType(param.getString(DataParamType.dpt_type));
            if (typeEnum == null) {
                return null;
            }

            String paramMethodString = param.getString(DataParamType.dpt_method);
            StringBuilder builder = new StringBuilder();
            // For POST the per-type inputs stay out of the URL; parseRequestDataFromParam instead
            // fills requestParams through getRequestParams.
            if ((paramMethodString != null)
                && (TextUtils.equals(paramMethodString, HttpRequest.HttpMethod.POST.name()))) {
                // POST请求不在URL中拼接输入参数
            } else {
                // 获得参数列表
                Enum<?>[] enums = getInputParams(typeEnum.ordinal());
                // The same ordinal indexes getRequestUrl, so a subclass's input lists and URLs
                // have to follow the order of its type enum.
                if (enums != null) {
                    // 将param的参数值填入builder
                    for (int i = 0; i < enums.length; i++) {
                        String temp = param.getString(enums[i]);
                        // The enum constant's name() is the key written into the query.
                        addPrefix = appendParam(builder, addPrefix, enums[i].name(), temp);
                    }
                }
            }

            // 填充固定值
            Map<String, String> fixedMap = getFixedParams();
            if (fixedMap != null) {
                Set<String> keys = fixedMap.keySet();
                // Fixed keys are appended in whatever order the subclass's Map iterates.
                for (String key : keys) {
                    // 优先使用配置值，如果没有配置则使用传入的参数内容；如果传入的参数内容也为空则忽略该参数值
                    String temp = fixedMap.get(key);
                    if (TextUtils.isEmpty(temp)) {
                        temp = param.getString(key);
                    }
                    if (!TextUtils.isEmpty(temp)) {
                        addPrefix = appendParam(builder, addPrefix, key, temp);
                    }
                }
            }
            // When nothing was appended this is an empty string, not null.
            return builder.toString();

        } catch (Exception e) {
            LogUtils.dumpException(e);
        }
        return null;
    }

    /**
     * 根据类型获取请求参数类型
     * 
     * @return
     */
    protected abstract Enum<?> getParamType(String type);

    /**
     * 根据枚举序号获取输入参数
     * 
     * @param ordinal 枚举序号
     * @return
     */
    protected abstract Enum<?>[] getInputParams(int ordinal);

    /**
     * 通过DataParam参数生成地址字符串
     * 
     * @param param
     * @return
     */
    protected String parseUrlFromParam(DataParam param) {

        String url = null;
        try {
            // 根据param的type将请求URL填写到字符串里
            Enum<?> typeEnum = getParamType(param.getString(DataParamType.dpt_type));
            // The type is resolved here independently of parseParamStringFromParam; an unknown
            // type gives a null URL.
            if (typeEnum == null) {
                return url;
            }

            // 获得请求URL
            url = getRequestUrl(typeEnum.ordinal());
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            // 判断URL后面有没有"?"字符
            boolean addPrefix = !url.contains("?");
            StringBuilder builder = new StringBuilder(url);
            String tempStr2 = parseParamStringFromParam(param);
            // A null or empty param string leaves the base URL unchanged.
            if (!TextUtils.isEmpty(tempStr2)) {
                builder.append(addPrefix ? "?" : "&");
                builder.append(tempStr2);
            }

            url = builder.toString();
        } catch (Exception e) {
            // After an exception, url keeps the value it had at that point, which may be the base
            // URL without params.
            LogUtils.dumpException(e);
        }
        return url;
    }

    /**
     * 根据枚举序号获取请求URL
     * 
     * @param ordinal 枚举序号
     * @return
     */
    protected abstract String getRequestUrl(int ordinal);

    /**
     * 通过DataParam参数生成http请求方式
     * 
     * @param param
     * @return
     */
    private HttpMethod parseMethodFromParam(DataParam param) {

        HttpMethod retMethod =
            FrwUtils.convertStringToEnum(HttpMethod.class, param.getString(DataParamType.dpt_method));

        // A null result from the conversion falls back to GET.
        if (retMethod == null) {
            // 默认为GET类型
            return HttpMethod.GET;
        }
        return retMethod;
    }

    /**
     * 检查是否有固定参数
     * 
     * @return 固定参数列表
     */
    protected abstract Map<String, String> getFixedParams();

    @Override
    public RequestData parseRequestDataFromParam(DataParam param) {

        RequestData requestData = null;
        // A null param yields a null RequestData.
        if (param != null) {
            requestData = new RequestData();
            requestData.httpMethod = parseMethodFromParam(param);
            requestData.requestUrl = parseUrlFromParam(param);
            // Only POST gets requestParams; for other methods the field stays null.
            if (requestData.httpMethod == HttpMethod.POST) {
                // 对于POST请求，添加RequestParams
                requestData.requestParams = getRequestParams(param);
            }
        }

        return requestData;
    }

    /**
     * 通过DataParam参数生成RequestParams
     * 
     * @param param
     * @return
     */
    protected abstract RequestParams getRequestParams(DataParam param);

}
