package ru.pelraro.ecommerce.mobile.mrgservice;

import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Работа с json данными
 */
public class MRGSJson {

    /**
     * Конвертирует данные в тип json
     * для обекта объекта types CustomMap или CustomList
     * @param object - исходный объект
     * @return json объект
     * @throws JSONException если задан некорректный CustomMap или CustomList.
     */
    private static Object toJSON(Object object) throws JSONException {
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            // Any Map is cast to CustomMap, so another Map type throws ClassCastException.
            CustomMap map = (CustomMap)object;
            for (Object key : map.keySet()) {
                json.put(key.toString(), toJSON(map.get(key)));
            }
            return json;
        } else if (object instanceof Iterable) {
            JSONArray json = new JSONArray();
            for (Object value : ((Iterable<?>)object)) {
                // List items are added as they are, not converted, so nested maps inside an
                // Iterable are not turned into JSON.
                json.put(value);
            }
            return json;
        } else {
            return object;
        }
    }


    /**
     * Узнает есть ли у json объекта данные
     * @param object - исходный json объект
     * @return true если данных нет
     */
    public static boolean isEmptyObject(@NotNull JSONObject object) {
        // names() is null for an object with no keys.
        return object.names() == null;
    }


    /**
     * Возвращает в виде CustomMap
     * значение данных объекта типа JSON лежащих под данным key
     * @param object - json объект
     * @param key - ключ
     * @return CustomMap данные под ключом key
     * @throws JSONException если метод получения данных запущен с ошибками
     */
    @NotNull
    public static CustomMap getMap(@NotNull JSONObject object, String key) throws JSONException {
        CustomMap out;
        // getJSONObject throws if the key is missing or its value is not an object.
        out = toMap(object.getJSONObject(key));
        return out;
    }


    /**
     * Возвращает содержимое обекта json
     * в виде CustomMap
     * @param object - json обект
     * @return CustomMap данные object
     * @throws JSONException если метод получения данных запущен с ошибками
     */
    @NotNull
    private static CustomMap toMap(@NotNull JSONObject object) throws JSONException {
        CustomMap map = new CustomMap();

        Iterator<?> keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }


    /**
     * Возвращает содержимое массива json объекта
     * в виде CustomList
     * @param array - json массив
     * @return CustomList данные array
     * @throws JSONException если метод получения данных запущен с ошибками
     */
    @NotNull
    private static CustomList toList(@NotNull JSONArray array) throws JSONException {
        CustomList list = new CustomList();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }


    /**
     * Проверяет полученные объекты
     * Возвращает CustomMap или CustomList, а иначе то что пришло
     * @param json - json объект
     * @return конвертированный или исходный объект
     * @throws JSONException если метод получения данных запущен с ошибками
     */
    @Nullable
    private static Object fromJson(Object json) throws JSONException {
        // JSON null becomes Java null, so a map can hold null values.
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            // Strings, numbers and booleans pass through unchanged.
            return json;
        }
    }

    /**
     * Конвертация строки в CustomMap
     * @param string - исходная строка
     * @return CustomMap или null если string не json данные или запущен с ошибками
     */
    @Nullable
    private static CustomMap _mapWithString(@Nullable String string) {
        CustomMap out = null;
        try {
            // A null input gives null with no log entry.
            if (string != null) {
                JSONObject object = new JSONObject(string);
                out = toMap(object);
            }
        } catch (JSONException e) {
            CustomLog.e(string + " wasn't converted to JSONObject");
        } catch ( Exception ee ) {
            CustomLog.error(ee);
        }
        return out;
    }


    /**
     * Конвертация строки в CustomList
     * @param string - исходная строка
     * @return CustomList или null если string не json данные или запущен с ошибками
     */
    @Nullable
    private static CustomList _listWithString(String string) {
        try {
            // Unlike the map form, a null string is passed to the parser and fails there.
            JSONArray array = new JSONArray(string);
            return toList(array);
        } catch (JSONException e) {
            CustomLog.error(e);
        }
        return null;
    }


    /**
     * Конвертация строки в CustomMap
     * @param jsonString - исходная строка
     * @return CustomMap или null если string не json данные или запущен с ошибками
     */
    @Nullable
    public static CustomMap mapWithString(String jsonString) {
        return _mapWithString(jsonString);
    }


    /**
     * Конвертация строки в CustomList
     * @param jsonString - исходная строка
     * @return CustomList или null если string не json данные или запущен с ошибками
     */
    @Nullable
    public static CustomList listWithString(String jsonString) {
        return _listWithString(jsonString);
    }


    /**
     * Создает объект json из заданных данных
     * @param jsonData - исходные данные
     * @return созданный json объект
     * @throws JSONException если метод получения данных запущен с ошибками
     */
    private static Object _createJSON(Object jsonData) throws JSONException {
		  Object r = null;
		  if (jsonData instanceof CustomMap) {
		      JSONObject jo = new JSONObject();
		      for (Object key : ((CustomMap)jsonData).keySet()) {
		          Object oValue = ((CustomMap)jsonData).get(key);

		          // Values are converted recursively, so nested CustomMap and CustomList become
		          // nested JSON.
		          Object oNew = _createJSON(oValue);

		          jo.put(key.toString(), oNew);
		      }
				r = jo;
		  } else if (jsonData instanceof CustomList) {
		  	  JSONArray array = new JSONArray();
		  	  for (Object jsonVal : ((CustomList)jsonData)) {
		          Object jsonNewVal = _createJSON(jsonVal);
		          array.put(jsonNewVal);
		      }
				r = array;
		  } else {
		      r = jsonData;
		  }
        return r;
    }


    /**
     * Создает json строку из CustomMap объекта
     * @param jsonMap - исходный CustomMap объект
     * @return созданная json строка или null если в процессе создания произошли ошибки
     */
    @Nullable
    public static String stringWithMap(CustomMap jsonMap) {
        String out = null;

        try {
            // A null map passes through _createJSON unchanged, so toString() throws
            // NullPointerException, which is not caught.
            out = MRGSJson._createJSON(jsonMap).toString();
        } catch (JSONException e) {
            CustomLog.e("Error create JSON string");
            CustomLog.error(e);
        }

        return out;
    }


    /**
     * Создает json строку из CustomList объекта
     * @param jsonList - исходный CustomList объект
     * @return созданная json строка или null если в процессе создания произошли ошибки
     */
    @Nullable
    public static String stringWithList(CustomList jsonList) {
        String out = null;
        try {
            out = MRGSJson._createJSON(jsonList).toString();
        } catch (JSONException e) {
            CustomLog.e("Error create JSON string");
            CustomLog.error(e);
        }
        return out;
    }
	
} //Class
