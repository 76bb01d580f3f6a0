package app.layout;

///
/// Predicate over two typed values.
///

interface ValueComparator
{
    /// Compares a value against a second value.
    ///
    /// @param type  The type code of the first value.
    /// @param value The first value.
    /// @param type2 The type code of the second value.
    /// @param value2 The second value.
    ///
    /// @return `true` if the comparison condition is satisfied.

    boolean matches( int type, Object value, int type2, Object value2 );
}
