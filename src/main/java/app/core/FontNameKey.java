package app.core;

/// <summary>
/// Font name entry metadata
/// </summary>
public final class FontNameKey extends Document {
    /// <summary>
    /// Gets position of the entry within the file.
    /// </summary>
    private long position = 0;

    /// <summary>
    /// Initializes a new instance of the <see cref="FontNameKey"/> class.
    /// </summary>
    /// <param name="position">Position of the entry within the file.</param>
    /// <param name="name">Font name.</param>
    public FontNameKey(long position, String name)
    {
        // The position can change later through setPosition, but name and safeName are fixed here.
        this.position = position;
        this.name = name;
        this.safeName = replaceWhitespace(name);
    }

    /// <summary>
    /// Replaces the whitespace.
    /// </summary>
    /// <param name="value">The value.</param>
    /// <returns></returns>
    static String replaceWhitespace(String value) {
        // Each whitespace character becomes one underscore, so "Times New Roman" gives
        // "Times_New_Roman" of the same length.
        return new Pattern2("\\s").replace(value, "_");
    }

    /// <summary>
    /// Accepts the specified visitor.
    /// </summary>
    /// <param name="visitor">The visitor.</param>
    @Override
    public final void accept(ContentVisitor visitor) {
        visitor.visitFontNameKey(this);
    }

    /// <summary>
    /// Gets font name.
    /// </summary>
    private String name;

    public final String getName() {
        return name;
    }

    /// <summary>
    /// Gets safe name without whitespace. Useful for running complex regular expression operations against the font name.
    /// </summary>
    private String safeName;

    public final String getSafeName() {
        return safeName;
    }

    /// <summary>
    /// Sets the position of the entry within the file.
    /// </summary>
    /// <param name="value">The value.</param>
    public final void setPosition(long value) {
        position = value;
    }

    /// <summary>
    /// Gets a value indicating whether font name has underscore characters.
    /// </summary>
    /// <value>
    /// 	<c>true</c> if it has underscore characters; otherwise, <c>false</c>.
    /// </value>
    public final boolean hasUnderscore() {
        // This looks at safeName, so it is also true for a name that only had whitespace, such as
        // "Times New Roman".
        return StringUtils2.contains(safeName, "_", SequenceConstants.FIVE);
    }

    /// <summary>
    /// Returns the position of the entry within the file.
    /// </summary>
    /// <returns></returns>
    public final long getPosition() {
        return position;
    }
}
