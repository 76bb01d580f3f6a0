package app.layout;

/**
 * The argument shape of a built-in function: how many arguments it takes (getFirstIndex the
 * fewest, getLastIndex the most, 255 for "any number"; isSingle when the two are the same, a
 * fixed count written without a count byte) and its table of parameter classes, whose entry i
 * covers the argument positions getStart(i)..getEnd(i) (the last entry repeats for the arguments
 * after it). FuncArgTypes is the signature of a function; ByteRangeView narrows the count range of
 * one.
 */
interface FuncSignature {

    /** The number of entries of the parameter-class table. */
    int getCount();

    /** The first argument position entry i covers. */
    int getStart(int i);

    /** The last argument position entry i covers. */
    int getEnd(int i);

    /** The fewest arguments. */
    int getFirstIndex();

    /** The most arguments (255: no limit but the format's). */
    int getLastIndex();

    /** Whether the function always takes the same number of arguments. */
    boolean isSingle();

    default int minArgs() {
        return getFirstIndex();
    }

    default int maxArgs() {
        return getLastIndex();
    }

    default boolean isFixedArgCount() {
        return isSingle();
    }
}
