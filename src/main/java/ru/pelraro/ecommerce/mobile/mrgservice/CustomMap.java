package ru.pelraro.ecommerce.mobile.mrgservice;

import java.util.HashMap;

/**
 * A map that can store keys and values of any type.
 */
public class CustomMap extends HashMap<Object, Object> {
    /**
     * Declared for HashMap's Serializable contract: queued requests are written to a file.
     */
    private static final long serialVersionUID = 1L;

    public CustomMap() {
    }

    public CustomMap(Object key, Object value) {
        put(key, value);
    }

    /**
     * addObject and setObject are the same put, and valueForKey and objectForKey the same get; a
     * second put on a key replaces its value.
     */
    public void addObject(Object key, Object value) {
        put(key, value);
    }

    public void setObject(Object key, Object value) {
        put(key, value);
    }

    public Object valueForKey(Object key) {
        return get(key);
    }

    public Object objectForKey(Object key) {
        return get(key);
    }
}
