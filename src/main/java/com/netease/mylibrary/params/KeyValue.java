/*
 * Immutable key and value pair whose equality and hash depend only on the key. For example, ("a",
 * 1) and ("a", 2) are equal, so a HashSet keeps only the first one added.
 */
package com.netease.mylibrary.params;

public class KeyValue {
    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getValueString() {
        // Returns null, not the text "null", when the value is absent.
        return value == null ? null : value.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KeyValue keyValue = (KeyValue) o;
        return key == null ? keyValue.key == null : key.equals(keyValue.key);
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "KeyValue{" +
                "key='" + key + '\'' +
                ", value=" + this.value +
                '}';
    }
}
