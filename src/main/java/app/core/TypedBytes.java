package app.core;

/// <summary>
/// Custom type for storing a byte array with its type
/// </summary>
public final class TypedBytes {
    private byte[] data;
    private int type;
    private int subtype;

    /// <summary>
    /// Constructor of an Object which stores an array of bytes, and its type
    /// </summary>
    /// <param name="buf">A byte array</param>
    /// <param name="type">The type of this object</param>
    public TypedBytes(byte[] buf, int type) {
        // Subtype -1 marks no subtype.
        this(buf, type, -1);
    }

    /// <summary>
    /// Constructor of an Object which stores an array of bytes, its type and subtype
    /// </summary>
    /// <param name="buf">A byte array</param>
    /// <param name="type">The type of this object</param>
    /// <param name="subtype">The subtype of this object</param>
    public TypedBytes(byte[] buf, int type, int subtype) {
        super();
        this.data = ArrayClear.copy(buf);
        this.type = type;
        this.subtype = subtype;
    }

    /// <summary>
    /// The byte array of this object
    /// </summary>
    public final byte[] getData() {
        return ArrayClear.copy(data);
    }

    /// <summary>
    /// Indicates the type of this object
    /// </summary>

    public final int getType() {
        return type;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof TypedBytes)) return false;
        if (((TypedBytes) other).type != type) return false;
        if (((TypedBytes) other).subtype != subtype) return false;
        // Two instances are equal only when type, subtype and byte contents all match.
        return ArrayClear.areEqual(data, ((TypedBytes) other).data);

    }

    @Override
    public final int hashCode() {
        // Uses the same three fields as equals, so equal instances get equal hash codes.
        return type + ArrayClear.hashOf(data) * 37 + subtype * 37;
    }
}
