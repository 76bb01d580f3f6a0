/*
 * Builds a FontNameRegistry by registering each key with the value at the same index; unequal
 * array lengths throw IllegalArgumentException before anything is registered.
 */
package app.layout2;

import app.core.FontNameRegistry;

/**
 * Фабрика отображений.
 */
final class MapFactory {

    static FontNameRegistry createMap(String[] keys, int[] values) {
        if (keys.length != values.length)
            throw new IllegalArgumentException("Length of keys and values arrays must be the same.");
        FontNameRegistry map = new FontNameRegistry();
        for (int i = 0; i < keys.length; i++)
            map.register(keys[i], values[i]);
        return map;
    }
}
