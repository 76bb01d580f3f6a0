/*
 * Base for model objects that compute their hash once and then refuse changes. freeze marks the
 * instance frozen, resets the running hash, and lets the subclass feed its fields through the hash
 * helpers in computeHash. It then applies a finishing mix. hashCode calls freeze, so the first
 * hashCode locks the instance, later calls return the stored value, and checkNotFrozen throws from
 * then on. isSameKind treats two instances of the same class with equal hashes as matching, and
 * the static helpers compare arrays element by element.
 */
package app.layout2;

import app.core.Color2;
import app.core.NumberFormatter;
import app.core.ObjectUtils;

abstract class HashableModel
{
    protected static boolean intArraysEqual(int[] first, int[] second)
    {
        // The same reference, including both null, is equal and a single null is not. Otherwise
        // the lengths and then each element must match.
        if (first == second)
            return true;

        if (first == null || second == null)
            return false;

        if (first.length != second.length)
            return false;

        for (int i = 0; i < first.length; i++)
            if (first[i] != second[i])
                return false;

        return true;
    }

    protected static boolean sameIntArrays(int[] first, int[] second)
    {
        if (first == second)
            return true;

        if (first == null || second == null)
            return false;

        if (first.length != second.length)
            return false;

        for (int i = 0; i < first.length; i++)
            if (first[i] != second[i])
                return false;

        return true;
    }

    private int hashValue;
    private boolean frozen;
    private DocumentContext owner;

    HashableModel(DocumentContext owner)
    {
        this.owner = owner;
    }

    private void mixBits()
    {
        // Each hashInt adds its value and then runs this mix. Starting from a zero hash,
        // hashInt(1) gives 1, then 1025, then 1025 ^ 16 = 1041. The right shift is arithmetic, so
        // a negative hash keeps its sign bits.
        hashValue += (hashValue << 10);
        hashValue ^= (hashValue >> 6);
    }

    protected static <T> boolean objectArraysEqual(T[] first, T[] second)
    {
        if (first == second)
            return true;

        if (first == null || second == null)
            return false;

        if (first.length != second.length)
            return false;

        for (int i = 0; i < first.length; i++)
            if (!ObjectUtils.equalsNullSafe(first[i], second[i]))
                return false;

        return true;
    }

    protected abstract void computeHash();

    boolean isFrozen()
    {
        return frozen;
    }

    protected final <T> void hashElements(T[] elements)
    {
        if (elements == null)
            return;

        for (T element : elements)
            hashObject(element);
    }

    protected final void hashFlag(boolean flag)
    {
        hashInt(NumberFormatter.toInt(flag));
    }

    protected final void checkNotFrozen()
    {
        if (frozen)
            throw new IllegalStateException("This instance is cached and cannot be modified.");
    }

    @Override
    public int hashCode()
    {
        freeze();
        return hashValue;
    }

    final void freeze()
    {
        if (frozen)
            return;

        // The flag is set first, so any further freeze or hashCode call returns at once with the
        // stored value.
        frozen = true;

        hashValue = 0;
        computeHash();

        // default hash finalizing (this is a one at a time algorithm from jenkins)
        hashValue += (hashValue << 3);
        hashValue ^= (hashValue >> 11);
        hashValue += (hashValue << 15);
    }

    protected final void hashFloat(float value)
    {
        // floatToIntBits gives the raw IEEE bits, so 0.0f and -0.0f hash differently while every
        // NaN maps to one value.
        hashInt(Float.floatToIntBits(value));
    }

    protected final <T> void hashObject(T value)
    {
        // A null value is skipped and contributes nothing to the hash.
        if (value == null)
            return;

        boolean primitive = value.getClass().isPrimitive();

        hashInt(value.hashCode());
    }

    protected final boolean isSameKind(Object other)
    {
        // Calls hashCode on both objects, which freezes each of them.
        return other != null && this.getClass() == other.getClass() && this.hashCode() == other.hashCode();
    }

    protected final void hashPart(Color2 value)
    {
        if (value == null)
            return;

        hashInt(value.hashCode());
    }

    final DocumentContext getOwner()
    {
        return owner;
    }

    protected final void hashIntArray(int[] elements)
    {
        if (elements == null)
            return;

        for (int element : elements)
            hashInt(element);
    }

    protected final void hashIntList(int[] value)
    {
        hashIntRun(value);
    }

    protected final void hashIntRun(int[] elements)
    {
        if (elements == null)
            return;

        for (int element : elements)
            hashInt(element);
    }

    protected final void hashInt(int value)
    {
        hashValue += value;
        mixBits();
    }

    protected final void hashIntValue(int value)
    {
        hashInt(value);
    }
}
