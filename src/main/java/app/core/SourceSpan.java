package app.core;

/**
 * A location in an XML input: public and system id, character offset, line and column, and the
 * location in the enclosing input where this one's entity was referenced (null at the document
 * level). As a {@link FontMetrics} it reads: getFontName the system id, getFamilyName the public
 * id, getCapHeight the character offset, getDescent the line and getAscent the column.
 */
public final class SourceSpan implements FontMetrics {
    private static final SourceSpan EMPTY = new SourceSpan(null, "", "", -1L, -1, -1);

    private final SourceSpan context;
    private final String publicId;
    private final String systemId;
    private final long offset;
    private final int line;
    private final int column;
    private transient String description;

    public SourceSpan(SourceSpan context, String publicId, String systemId, long offset, int line, int column) {
        this.context = context;
        this.publicId = publicId;
        this.systemId = systemId;
        // Offsets past the int range are reported as -1 through getCapHeight.
        this.offset = offset;
        this.line = line;
        this.column = column;
    }

    /** The location that stands for "no location known". */
    public static SourceSpan getInstance() {
        return EMPTY;
    }

    public final SourceSpan getContext() {
        return context;
    }

    public final long getOffset() {
        return offset;
    }

    @Override
    public final String getFontName() {
        return systemId;
    }

    @Override
    public final String getFamilyName() {
        return publicId;
    }

    @Override
    public final int getAscent() {
        return column;
    }

    @Override
    public final int getDescent() {
        return line;
    }

    @Override
    public final int getCapHeight() {
        return offset > Integer.MAX_VALUE ? -1 : (int) offset;
    }

    @Override
    public String toString() {
        if (description == null) {
            StringBuilder sb = new StringBuilder(context == null ? 80 : 160);
            append(sb);
            for (SourceSpan outer = context; outer != null; outer = outer.context) {
                sb.append("\n from ");
                outer.append(sb);
            }
            description = sb.toString();
        }
        return description;
    }

    private void append(StringBuilder sb) {
        if (systemId != null && systemId.length() > 0) {
            sb.append("[row,col,system-id]: ");
        } else if (publicId != null && publicId.length() > 0) {
            sb.append("[row,col,public-id]: ");
        } else {
            sb.append("[row,col {unknown-source}]: ");
        }
        sb.append('[').append(line).append(',').append(column);
        if (systemId != null && systemId.length() > 0) {
            sb.append(",\"").append(systemId).append('"');
        } else if (publicId != null && publicId.length() > 0) {
            sb.append(",\"").append(publicId).append('"');
        }
        sb.append(']');
    }
}
