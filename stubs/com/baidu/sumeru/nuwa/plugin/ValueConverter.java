// Stand-in for the web runtime's helper com.baidu.sumeru.nuwa.plugin.ValueConverter
// (outside code, not in the repository): typed reads of JSON values, null when the type differs.
package com.baidu.sumeru.nuwa.plugin;

final class ValueConverter {

    private ValueConverter() {
    }

    /** A JSON number as a Double; null for anything else. */
    static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return null;
    }

    /** A JSON string; null for anything else. */
    static String toStringValue(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    /** A JSON boolean; null for anything else. */
    static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return null;
    }
}
