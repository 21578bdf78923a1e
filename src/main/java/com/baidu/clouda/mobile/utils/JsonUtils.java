/*
 * Converts Java objects to JSON text and back by reflection over their declared fields, using the
 * org.json types. toJson hands the object to Encoder, which classifies its runtime class with
 * DataType.parse and writes scalars, dates, arrays, collections, maps or nested objects into one
 * JSONStringer. fromJson picks a JSONArray or JSONObject parse from the target class and hands it
 * to Decoder, which builds instances through Creator and fills their fields recursively.
 * JsonAnnnotation applies the annotations the same way on both paths, so the fields written, and
 * their keys, match the fields read. Dates use one pattern in both directions, so a written date
 * reads back.
 */
package com.baidu.clouda.mobile.utils;

import android.text.TextUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * json序列化和反序列化工具类
 */
public class JsonUtils {

    /**
     * 接受该注解的字段在序列化和反序列化的时候都忽略
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JsonIgnore {
        
    }
    
    /**
     * 接受该注解的字段将会以传入的值作为json对应的key进行序列化和反序列化
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JsonField {
        /**
         * An empty value, the default, means the Java field name is used as the key, as
         * getFieldName shows.
         */
        public String value() default "";
    }
    
    /**
     * 接受该注解的类只处理添加了{@link JsonField}注解的字段
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JsonExplicit {
        
    }
    
    /**
     * 反序列化时将原始json字符串赋值给该字段
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JsonSource {
        
    }
    
    /**
     * The kind of value a class is handled as; parse chooses one, and both Encoder and Decoder
     * switch on it.
     */
    private enum DataType {

        NULL,
        BOOLEAN,
        BYTE,
        SHORT,
        INTEGER,
        LONG,
        FLOAT,
        DOUBLE,
        DATE,
        INTARRAY,
        LONGARRAY,
        ARRAY,
        COLLECTION,
        MAP,
        OBJECT,
        STRING;

        private static Map<Class<?>, DataType> TYPE_MAPPING = new WeakHashMap<Class<?>, DataType>();

        /**
         * True for a Java null and, for a JSONObject argument, when it equals JSONObject.NULL; any
         * other non-null object, a JSONArray included, is not null.
         */
        public static boolean isNull(Object object) {
            if (object instanceof JSONObject) {
                return JSONObject.NULL.equals(object);
            }
            return object == null;
        }

        /**
         * Class, Object and a null type carry no fields to map, so they classify as NULL;
         * serializeFields also uses this test to stop climbing the superclass chain.
         */
        private static boolean canIgnore(final Class<?> type) {
            return type == null || type == Class.class || type == Object.class;
        }

        /**
         * Tests run in a fixed order and the first match wins: int[] and long[] are caught before
         * the general array test, and char or Character map to STRING, so a char travels as a
         * one-character string. A class matching none of the tests, such as a user bean, becomes
         * OBJECT.
         */
        private static DataType parse(final Class<?> type) {
            DataType t;
            if (canIgnore(type)) {
                return NULL;
            } else if (boolean.class.isAssignableFrom(type)
                    || Boolean.class.isAssignableFrom(type)) {
                t = BOOLEAN;
            } else if (byte.class.isAssignableFrom(type)
                    || Byte.class.isAssignableFrom(type)) {
                t = BYTE;
            } else if (short.class.isAssignableFrom(type)
                    || Short.class.isAssignableFrom(type)) {
                t = SHORT;
            } else if (int.class.isAssignableFrom(type)
                    || Integer.class.isAssignableFrom(type)) {
                t = INTEGER;
            } else if (long.class.isAssignableFrom(type)
                    || Long.class.isAssignableFrom(type)) {
                t = LONG;
            } else if (float.class.isAssignableFrom(type)
                    || Float.class.isAssignableFrom(type)) {
                t = FLOAT;
            } else if (double.class.isAssignableFrom(type)
                    || Double.class.isAssignableFrom(type)) {
                t = DOUBLE;
            } else if (Date.class.isAssignableFrom(type)) {
                t = DATE;
            } else if (int[].class.isAssignableFrom(type)) {
                t = INTARRAY;
            } else if (long[].class.isAssignableFrom(type)) {
                t = LONGARRAY;
            } else if (type.isArray()) {
                t = ARRAY;
            } else if (Collection.class.isAssignableFrom(type)) {
                t = COLLECTION;
            } else if (Map.class.isAssignableFrom(type)) {
                t = MAP;
            } else if (String.class.isAssignableFrom(type) ||
                    char.class.isAssignableFrom(type) ||
                    Character.class.isAssignableFrom(type)) {
                t = STRING;
            } else {
                t = OBJECT;
            }
            TYPE_MAPPING.put(type, t);
            return t;
        }

    }
    
    /**
     * Holds the annotation rules that Encoder and Decoder share, so both sides select the same
     * fields under the same keys.
     */
    public static class JsonAnnnotation {

    	/**
    	 * A class marked JsonExplicit maps only the fields that carry JsonField.
    	 */
    	public static boolean isExplicit(Class<?> type) {
    		return type.isAnnotationPresent(JsonExplicit.class);
    	}
    	
    	/**
    	 * Explicit classes take only JsonField fields; otherwise every field is taken except those
    	 * marked JsonIgnore or JsonSource, so a JsonSource field is never a regular field in
    	 * either mode.
    	 */
    	public static boolean isJsonField(boolean isExplicit, Field field) {
    		boolean isJsonField;
    		if (isExplicit) {
    			isJsonField = field.isAnnotationPresent(JsonField.class);
    		} else {
    			isJsonField = !field.isAnnotationPresent(JsonIgnore.class) && !field.isAnnotationPresent(JsonSource.class);
    		}
    		return isJsonField;
    	}
    	
    	public static boolean isJsonSource(Field field) {
    		return field.isAnnotationPresent(JsonSource.class);
    	}
    	
    	public static String getFieldName(Field field) {
            String fieldName = null;
            if (field.isAnnotationPresent(com.baidu.clouda.mobile.utils.JsonUtils.JsonField.class)) {
                com.baidu.clouda.mobile.utils.JsonUtils.JsonField jsonField = field.getAnnotation(com.baidu.clouda.mobile.utils.JsonUtils.JsonField.class);
                String name = jsonField.value();
                if (name != null && name.length() > 0) {
                    fieldName = name;
                }
            }
            if (fieldName == null) {
                fieldName = field.getName();
            }
            return fieldName;
        }
    }
    
    private static class Creator {

        /**
         * The Map, List and Set interfaces get HashMap, ArrayList and HashSet; every other type
         * goes through newInstance, which needs an accessible no-argument constructor and throws
         * InstantiationException for other interfaces and abstract classes.
         */
        private static <T> T newInstance(Class<T> type)
                throws IllegalAccessException, InstantiationException {
            if (type.isInterface()) {
                if (type.equals(Map.class)) {
                    return (T) new HashMap<Object, Object>();
                } else if (type.equals(List.class)) {
                    return (T) new ArrayList<Object>();
                } else if (type.equals(Set.class)) {
                    return (T) new HashSet<Object>();
                }
            }
            return type.newInstance();
        }

    }
    
    /**
     * Turns parsed JSONObject and JSONArray values into instances of a requested class, recursing
     * through nested objects, arrays and collections.
     */
    private static class Decoder {

        /**
         * Returns null for a null input or a null type. Otherwise it creates the instance first,
         * then either copies every key into it as a string when it is a Map, or fills its fields.
         */
        public static <T> T deserialize(JSONObject json, Class<T> type)
                throws JSONException, InstantiationException, IllegalAccessException {
            T object = null;
            if (!DataType.isNull(json) && type != null) {
                object = Creator.newInstance(type);
                if (object != null) {
                    switch (DataType.parse(type)) {
                        case MAP:
                            deserializeMap(json, (Map<String, String>) object);
                            break;
                        default:
                            deserializeObject(json, type, object);
                            break;
                    }
                }
            }
            return object;
        }

        /**
         * Only array and collection targets are handled; any other kind returns null. A
         * collection's element type comes from the generic superclass of type, so only a subclass
         * that fixes its type argument, such as one extending ArrayList of a bean, yields a
         * result; deserializeCollection returns null otherwise.
         */
        public static <T> T deserialize(final JSONArray json, final Class<T> type)
                throws JSONException, IllegalAccessException, InstantiationException {
            T object = null;
            if (!DataType.isNull(json) && type != null) {
                switch (DataType.parse(type)) {
                    case ARRAY:
                        object = (T) deserializeArray(json, type.getComponentType());
                        break;
                    case COLLECTION:
                        final Type superType = type.getGenericSuperclass();

                        object = deserializeCollection(json, type, superType);
                        break;
                    default:
                        break;
                }
            }
            return object;
        }

        /**
         * Recurses into the superclass before handling this class's own fields, so inherited
         * fields are filled first; the recursion ends when getSuperclass returns null.
         */
        private static void deserializeObject(final JSONObject json,
                                              final Class<?> type,
                                              final Object object)
                throws JSONException, IllegalAccessException, InstantiationException {
            if (type != null) {
                deserializeObject(json, type.getSuperclass(), object);
                
                boolean isExplicit = JsonAnnnotation.isExplicit(type);
                for (Field field : type.getDeclaredFields()) {
                	// Fields that are both static and final are constants and are skipped.
                	if (Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers())) {
                		continue;
                	}
                	if (JsonAnnnotation.isJsonField(isExplicit, field)) {
                		deserializeField(json, object, field);
                	} else if (JsonAnnnotation.isJsonSource(field)) {
                		setFiedlValue(object, field, json.toString());
                	}
                }
            }
        }

        /**
         * Reads the field's key with the opt getter that matches its DataType, then stores the
         * result through setFiedlValue. A missing key leaves value null, so the field keeps
         * whatever the constructor set.
         */
        private static void deserializeField(final JSONObject json,
                                             final Object object,
                                             final Field field)
                throws JSONException, IllegalAccessException, InstantiationException {
            Object value = null;
            final Class<?> type = field.getType();
            final DataType dataType = DataType.parse(type);
            // 获得字段名
            final String fieldName = JsonAnnnotation.getFieldName(field);
            // 设置字段值
            if (json.has(fieldName)) {
                switch (dataType) {
                    case BOOLEAN:
                        value = json.optBoolean(fieldName);
                        break;
                    case BYTE:
                        // The narrowing cast wraps out-of-range numbers, so 300 becomes 44; optInt
                        // gives 0 for a value that is not a number.
                        value = (byte) json.optInt(fieldName);
                        break;
                    case SHORT:
                        value = (short) json.optInt(fieldName);
                        break;
                    case INTEGER:
                        value = json.optInt(fieldName);
                        break;
                    case LONG:
                        value = json.optLong(fieldName);
                        break;
                    case FLOAT:
                        // optDouble gives NaN for a value that is not a number, and it stays NaN
                        // as a float.
                        value = (float) json.optDouble(fieldName);
                        break;
                    case DOUBLE:
                        value = json.optDouble(fieldName);
                        break;
                    case DATE:
                        // Text that does not match the date pattern yields null, which leaves the
                        // field unchanged.
                        value = parseDate(json.optString(fieldName));
                        break;
                    case INTARRAY:
                        value = deserializeIntArray(json.optJSONArray(fieldName));
                        break;
                    case LONGARRAY:
                        value = deserializeLongArray(json.optJSONArray(fieldName));
                        break;
                    case ARRAY:
                        value = deserializeArray(json.optJSONArray(fieldName), type.getComponentType());
                        break;
                    case COLLECTION:
                        // The field's declared generic type supplies the element class, so a
                        // List<Foo> field reads each entry as a Foo.
                        value = deserializeCollection(json.optJSONArray(fieldName), type, field.getGenericType());
                        break;
                    case MAP:
                        value = new HashMap<String, String>();
                        // Unlike the other cases this uses getJSONObject, which throws
                        // JSONException when the key does not hold an object.
                        deserializeMap(json.getJSONObject(fieldName), (Map<String, String>) value);
                        break;
                    case OBJECT:
                        value = deserialize(json.optJSONObject(fieldName), type);
                        break;
                    case STRING:
                        value = json.optString(fieldName);
                        // A char field takes the first character, so "abc" becomes 'a'; an empty
                        // string stays a String and is then skipped by setFiedlValue.
                        if ((type == char.class || type == Character.class) && ((String) value).length() > 0) {
                            value = ((String) value).charAt(0);
                        }
                        break;
                    default:
                        break;
                }
            }
            setFiedlValue(object, field, value);
        }

        /**
         * Null values and the empty string are never written, so absent keys and empty texts do
         * not overwrite a field's current value; setAccessible lets private fields be set.
         */
        private static void setFiedlValue(Object object, Field field, Object value) throws IllegalAccessException {
        	if (object != null && field != null && value != null && !"".equals(value)) {
            	field.setAccessible(true);
            	field.set(object, value);
        	}
        }
        
        /**
         * Uses the same pattern and default locale as Encoder, so dates round-trip; a parse
         * failure, including null text, is printed and returns null.
         */
        private static Object parseDate(String dateStr) {
            Date date = null;
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                date = df.parse(dateStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return date;
        }

        /**
         * Copies each key's value as a string through getString, which throws JSONException for a
         * key whose value is null.
         */
        private static void deserializeMap(JSONObject json,
                                           Map<String, String> map)
                throws JSONException {
            for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                String key = iter.next();
                String value = json.getString(key);
                map.put(key, value);
            }
        }

        /**
         * Allocates an array of the component type with one slot per element and converts each
         * slot by index; a null JSON array gives null.
         */
        private static <T> T[] deserializeArray(final JSONArray json,
                                                final Class<T> type)
                throws JSONException, IllegalAccessException, InstantiationException {
            T[] array = null;
            if (DataType.isNull(json)) {
                array = null;
            } else {
                final int length = json.length();
                array = (T[]) Array.newInstance(type, length);
                for (int i = 0; i < length; ++i) {
                    array[i] = deserialize(json, i, type);
                }
            }
            return array;
        }

        /**
         * getInt throws JSONException for an element that cannot be read as an int, which aborts
         * the whole read.
         */
        private static int[] deserializeIntArray(final JSONArray json)
                throws JSONException, IllegalAccessException, InstantiationException {
            int[] array = null;
            if (DataType.isNull(json)) {
                array = null;
            } else {
                final int length = json.length();
                array = new int[length];
                for (int i = 0; i < length; ++i) {
                    array[i] = json.getInt(i);
                }
            }
            return array;
        }

        private static long[] deserializeLongArray(final JSONArray json)
                throws JSONException, IllegalAccessException, InstantiationException {
            long[] array = null;
            if (DataType.isNull(json)) {
                array = null;
            } else {
                final int length = json.length();
                array = new long[length];
                for (int i = 0; i < length; ++i) {
                    array[i] = json.getLong(i);
                }
            }
            return array;
        }

        /**
         * Takes the first type argument of superType as the element class; without a parameterized
         * type the result is null rather than an empty collection. Otherwise a new instance of
         * type receives each converted element in array order.
         */
        private static <T> T deserializeCollection(final JSONArray json,
                                                   final Class<T> type,
                                                   final Type superType)
                throws JSONException, IllegalAccessException, InstantiationException {
            T object = null;
            if (DataType.isNull(json)) {
                object = null;
            } else {
                Type[] genericTypes = null;
                Class<?> generic = null;
                if (superType instanceof ParameterizedType) {
                    ParameterizedType ptype = (ParameterizedType) superType;
                    genericTypes = ptype.getActualTypeArguments();
                    if (genericTypes != null && genericTypes.length > 0) {
                        generic = (Class<?>) genericTypes[0];
                    }
                }
                if (generic == null) {
                    object = null;
                } else {
                    final Collection<Object> collection = (Collection<Object>) Creator.newInstance(type);
                    for (int i = 0; i < json.length(); ++i) {
                        collection.add(deserialize(json, i, generic));
                    }
                    object = (T) collection;
                }
            }
            return object;
        }

        /**
         * Converts one element by index. Nested arrays and collections recurse, and scalars are
         * boxed through the strict get getters, which throw on a mismatched type. Every other kind
         * is read as a nested JSON object.
         */
        private static <T> T deserialize(final JSONArray json,
                                         final int index,
                                         final Class<T> type)
                throws JSONException, IllegalAccessException, InstantiationException {
            T object = null;
            switch (DataType.parse(type)) {
                case ARRAY:
                case COLLECTION:
                    object = deserialize(json.getJSONArray(index), type);
                    break;
                case BOOLEAN:
                    object = (T) Boolean.valueOf(json.getBoolean(index));
                    break;
                case BYTE:
                    object = (T) Byte.valueOf((byte) json.getInt(index));
                    break;
                case SHORT:
                    object = (T) Short.valueOf((short) json.getInt(index));
                    break;
                case INTEGER:
                    object = (T) Integer.valueOf(json.getInt(index));
                    break;
                case LONG:
                    object = (T) Long.valueOf(json.getLong(index));
                    break;
                case FLOAT:
                    object = (T) Float.valueOf((float) json.getDouble(index));
                    break;
                case DOUBLE:
                    object = (T) Double.valueOf(json.getDouble(index));
                    break;
                case STRING:
                    object = (T) json.getString(index);
                    break;
                default:
                    object = deserialize(json.getJSONObject(index), type);
                    break;
            }
            return object;
        }

    }
    
    /**
     * Writes objects into a JSONStringer with the same field selection and keys that Decoder reads
     * back.
     */
    private static class Encoder {

        /**
         * Writes one value into stringer and returns that same stringer. Containers call back here
         * for each element, so nesting of any depth is written in a single pass; null and JSON
         * null are written as JSON null.
         */
        public static JSONStringer serialize(JSONStringer stringer, final Object object)
                throws JSONException, IllegalAccessException {
            if (DataType.isNull(object)) {
                stringer.value(null);
            } else {
                final Class<?> type = object.getClass();
                switch (DataType.parse(type)) {
                    case BOOLEAN:
                    case BYTE:
                    case SHORT:
                    case INTEGER:
                    case LONG:
                    case FLOAT:
                    case DOUBLE:
                    case STRING:
                        // Scalars and strings are handed to JSONStringer unchanged.
                        stringer.value(object);
                        break;
                    case DATE:
                        Date date = (Date)object;
                        // Uses the same pattern and default locale as Decoder.parseDate, so a
                        // written date reads back.
                        stringer.value(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(date));
                        break;
                    case INTARRAY:
                        serializeIntArray(stringer, object);
                        break;
                    case LONGARRAY:
                        serializeLongArray(stringer, object);
                        break;
                    case ARRAY:
                        serializeArray(stringer, object);
                        break;
                    case COLLECTION:
                        serializeCollection(stringer, (Collection<?>) object);
                        break;
                    case MAP:
                        serializeMap(stringer, (Map<?, ?>) object);
                        break;
                    // A plain Object or Class instance has no mapped fields and is written as
                    // null.
                    case NULL:
                        stringer.value(null);
                        break;
                    default:
                        serializeObject(stringer, object);
                        break;
                }
            }
            return stringer;
        }

        /**
         * Reflective access handles any component type, including primitive arrays other than int
         * and long.
         */
        private static JSONStringer serializeArray(JSONStringer stringer, final Object object)
                throws JSONException, IllegalAccessException {
            stringer.array();
            for (int i = 0; i < Array.getLength(object); ++i) {
                serialize(stringer, Array.get(object, i));
            }
            stringer.endArray();
            return stringer;
        }

        private static JSONStringer serializeIntArray(JSONStringer stringer, final Object object)
                throws JSONException, IllegalAccessException {
            stringer.array();
            if (object != null) {
                int[] array = (int[])object;
                for (int i = 0; i < array.length; ++i) {
                    stringer.value(array[i]);
                }
            }
            stringer.endArray();
            return stringer;
        }

        private static JSONStringer serializeLongArray(JSONStringer stringer, final Object object)
                throws JSONException, IllegalAccessException {
            stringer.array();
            if (object != null) {
                long[] array = (long[])object;
                for (int i = 0; i < array.length; ++i) {
                    stringer.value(array[i]);
                }
            }
            stringer.endArray();
            return stringer;
        }

        private static void serializeCollection(JSONStringer stringer, final Collection<?> object)
                throws JSONException, IllegalAccessException {
            stringer.array();
            for (Iterator<?> iter = object.iterator(); iter.hasNext(); ) {
                final Object item = iter.next();
                serialize(stringer, item);
            }
            stringer.endArray();
        }

        private static void serializeMap(JSONStringer stringer, final Map<?, ?> object)
                throws JSONException, IllegalAccessException {
            stringer.object();
            for (Iterator<?> iter = object.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
                // Keys must be Strings; any other key type fails this cast with
                // ClassCastException.
                stringer.key((String)entry.getKey());
                serialize(stringer, entry.getValue());
            }
            stringer.endObject();
        }

        /**
         * Brackets the fields of the object and of all its superclasses in one JSON object.
         */
        private static void serializeObject(JSONStringer stringer, final Object object)
                throws JSONException, IllegalAccessException {
            stringer.object();
            serializeFields(stringer, object.getClass(), object);
            stringer.endObject();
        }

        /**
         * Superclass fields are written first, then this class's own, and the recursion stops at
         * Object. Selected fields are read even when private, and a null value is written as JSON
         * null, whereas Decoder skips nulls when reading.
         */
        private static void serializeFields(final JSONStringer stringer,
                                            final Class<?> type,
                                            final Object object)
                throws JSONException, IllegalAccessException {
            if (!DataType.canIgnore(type)) {
                serializeFields(stringer, type.getSuperclass(), object);
                boolean isExplicit = JsonAnnnotation.isExplicit(type);
                for (final Field field : type.getDeclaredFields()) {
            		if (JsonAnnnotation.isJsonField(isExplicit, field)) {
            			field.setAccessible(true);
            			final Object value = field.get(object);
            			// 获得字段名
            			String fieldName = JsonAnnnotation.getFieldName(field);
            			stringer.key(fieldName);
            			serialize(stringer, value);
            		}
                }
            }
        }

    }
    
    private JsonUtils() {
        
    }

    /**
     * 将一个Object实例转换成json字符串
     */
    public static String toJson(final Object object)
            throws JSONException, IllegalAccessException {
        // A null object returns null rather than the text "null".
        return object == null ? null : Encoder.serialize(new JSONStringer(), object)
            .toString();
    }

    /**
     * 根据json字符串和类型实例化得到一个对象
     * 
     * @param json json字符串
     * @param type json对应的类型
     */
    public static <T> T fromJson(final String json, final Class<T> type)
            throws JSONException, IllegalAccessException, InstantiationException {
        // Empty or null text, and a target classified as NULL, return null. Arrays and collections
        // parse the text as a JSONArray; every other type, scalars included, expects a JSON
        // object.
        Object object = null;
        if (!TextUtils.isEmpty(json)) {
            switch (DataType.parse(type)) {
                case ARRAY:
                case COLLECTION:
                    object = Decoder.deserialize(new JSONArray(json), type);
                    break;
                case NULL:
                    break;
                default:
                    object = Decoder.deserialize(new JSONObject(json), type);
                    break;
            }
        }
        return (T) object;
    }
}
