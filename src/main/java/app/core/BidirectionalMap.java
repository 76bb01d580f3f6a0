/*
 * Keeps two int-to-int hash maps as mirror images: each put or add writes the pair into forward as
 * key to value and into reverse as value to key, so a pair can be looked up from either side.
 * Every lookup goes through findValue, which turns a missing entry, and the key Integer.MIN_VALUE
 * itself, into the result Integer.MIN_VALUE. The combined lookups pass that result and a
 * caller-supplied default on to DefaultValues.requireInt.
 */
package app.core;

public final class BidirectionalMap {
    private IntIntHashMap forward;
    private IntIntHashMap reverse;

    public BidirectionalMap() {
        this.forward = new IntIntHashMap();
        this.reverse = new IntIntHashMap();
    }

    /**
     * Integer.MIN_VALUE is the "not found" result, so a stored value equal to it looks the same as
     * a missing key.
     */
    private static int findValue(IntIntHashMap resultWrapper, int key) {
        if (key == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        int index = resultWrapper.get(key);
        if (IntIntHashMap.isMissing(index)) {
            return Integer.MIN_VALUE;
        }
        return index;
    }

    private static int findCombined(IntIntHashMap resultWrapper, int key, int valueIfMissing) {
        return DefaultValues.requireInt(findValue(resultWrapper, key), valueIfMissing);
    }

    public final int lookupForward(int key) {
        return forwardValue(key);
    }

    /**
     * Both maps are written in turn, so a pair stored here can be found by forwardValue and by
     * reverseValue.
     */
    public final void put(int forwardKey, int reverseKey) {
        this.forward.put(forwardKey, reverseKey);
        this.reverse.put(reverseKey, forwardKey);
    }

    public final int reverseCombined(int key, int valueIfMissing) {
        return findCombined(this.reverse, key, valueIfMissing);
    }

    public final int forwardCombined(int key, int valueIfMissing) {
        return findCombined(this.forward, key, valueIfMissing);
    }

    public final void add(int forwardKey, int reverseKey) {
        this.forward.add(forwardKey, reverseKey);
        this.reverse.add(reverseKey, forwardKey);
    }

    public final int reverseValue(int key) {
        return findValue(this.reverse, key);
    }

    public final int forwardValue(int key) {
        return findValue(this.forward, key);
    }
}
