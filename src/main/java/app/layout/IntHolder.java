package app.layout;

/**
 * A mutable int, for values passed by reference (an out parameter, a counter shared by callers).
 * TypeCodes gives it the code of Integer (9).
 */
final class IntHolder {
    /** the held value */
    int value;
}
