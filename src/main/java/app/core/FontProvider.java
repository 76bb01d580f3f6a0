package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The fonts of a set of font sources (system folders, embedded or user supplied files). The
 * sources are scanned once, on first use, into one {@link FontDescriptor2} per face; a face is
 * loaded into a {@link FontProgram} when it is first asked for and kept for later requests.
 * Lookups take a family (or full) name, compared without case, and the style bits 1 bold and
 * 2 italic; a face with the same style wins, else the first face of the family.
 */
public final class FontProvider {
    /**
     * Families tried, in order, for the default font before the first face found.
     */
    private static final String[] DEFAULT_FAMILIES = {"Arial", "Liberation Sans", "Arimo", "DejaVu Sans", "Roboto", "Noto Sans", "Helvetica"};

    private final NodeSource[] sources;
    private ArrayList<FontDescriptor2> faces;
    private final HashMap<FontDescriptor2, FontProgram> loaded = new HashMap<FontDescriptor2, FontProgram>();
    private final HashSet<FontDescriptor2> systemFaces = new HashSet<FontDescriptor2>();
    private FontProgram defaultFont;

    public FontProvider(NodeSource[] sources) {
        this.sources = sources == null ? new NodeSource[0] : sources;
    }

    /**
     * Scans the sources unless that has been done; a source that fails to read adds no faces.
     */
    public final synchronized void initialize() {
        if (this.faces != null) {
            return;
        }
        ArrayList<FontDescriptor2> found = new ArrayList<FontDescriptor2>();
        TrueTypeSubsetter reader = new TrueTypeSubsetter();
        for (NodeSource source : this.sources) {
            int index = 0;
            int first = found.size();
            for (Measurable data : source.children()) {
                reader.collectFonts(found, data, index++);
            }
            if (source instanceof SystemFontLoader) {
                this.systemFaces.addAll(found.subList(first, found.size()));
            }
        }
        this.faces = found;
    }

    /**
     * One entry per face of every source.
     */
    public final synchronized Collection<FontDescriptor2> getSources() {
        initialize();
        return this.faces;
    }

    /**
     * The face of the family with the given style bits; null when no source has the family or
     * the face cannot be read.
     */
    public final synchronized FontProgram findFont(String family, int style) {
        if (family == null || family.isEmpty()) {
            return null;
        }
        initialize();
        FontDescriptor2 match = null;
        for (FontDescriptor2 face : this.faces) {
            if (!hasName(face, family)) {
                continue;
            }
            if ((face.getSpacing() & 3) == (style & 3)) {
                match = face;
                break;
            }
            if (match == null) {
                match = face;
            }
        }
        return match == null ? null : load(match);
    }

    private static boolean hasName(FontDescriptor2 face, String name) {
        if (name.equalsIgnoreCase(face.getText()) || name.equalsIgnoreCase(face.getFamily())) {
            return true;
        }
        if (face.getFeatures() != null) {
            for (String family : face.getFeatures()) {
                if (name.equalsIgnoreCase(family)) {
                    return true;
                }
            }
        }
        if (face.getVariants() != null) {
            for (String fullName : face.getVariants()) {
                if (name.equalsIgnoreCase(fullName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private FontProgram load(FontDescriptor2 face) {
        if (this.loaded.containsKey(face)) {
            return this.loaded.get(face);
        }
        FontProgram font;
        try {
            font = new TrueTypeSubsetter().readFontFromSource(face.getOwner(), face.getFamily());
            font.setSystemFont(this.systemFaces.contains(face));
        } catch (RuntimeException e) {
            font = null;
        }
        this.loaded.put(face, font);
        return font;
    }

    /** Same as {@link #findFont(String, int)}. */
    public final FontProgram find(String family, int style) {
        return findFont(family, style);
    }

    /** Same as {@link #findFont(String, int)}. */
    public final FontProgram lookupFont(String family, int style) {
        return findFont(family, style);
    }

    /** Same as {@link #findFont(String, int)}. */
    public final FontProgram getFont(String family, int style) {
        return findFont(family, style);
    }

    /** Same as {@link #findFont(String, int)}. */
    public final FontProgram getFontFace(String family, int style) {
        return findFont(family, style);
    }

    /** Same as {@link #findFont(String, int)}. */
    public final FontProgram load(String family, int style) {
        return findFont(family, style);
    }

    /**
     * The regular face of the first common sans-serif family found, else the first readable face;
     * null when the sources hold no font.
     */
    public final synchronized FontProgram getDefaultFont() {
        if (this.defaultFont != null) {
            return this.defaultFont;
        }
        for (String family : DEFAULT_FAMILIES) {
            FontProgram font = findFont(family, 0);
            if (font != null) {
                this.defaultFont = font;
                return font;
            }
        }
        initialize();
        for (FontDescriptor2 face : this.faces) {
            FontProgram font = load(face);
            if (font != null) {
                this.defaultFont = font;
                return font;
            }
        }
        return null;
    }

    /**
     * The default font's face with the style bits (1 bold, 2 italic): the first family of the
     * default list that the sources have, in that style when it has such a face; else
     * {@link #getDefaultFont()}.
     */
    public final synchronized FontProgram getDefaultFont(int style) {
        FontProgram plain = getDefaultFont();
        if ((style & 3) == 0) {
            return plain;
        }
        for (String family : DEFAULT_FAMILIES) {
            if (findFont(family, 0) == null) {
                continue;
            }
            for (FontDescriptor2 face : this.faces) {
                if (hasName(face, family) && (face.getSpacing() & 3) == (style & 3)) {
                    FontProgram font = load(face);
                    return font != null ? font : plain;
                }
            }
            return plain;
        }
        return plain;
    }

    /** Same as {@link #getDefaultFont()}. */
    public final FontProgram getPrimaryFont() {
        return getDefaultFont();
    }

    /**
     * Forgets the scanned faces and the loaded fonts; the next request scans the sources again.
     */
    public final synchronized void clear() {
        this.faces = null;
        this.loaded.clear();
        this.systemFaces.clear();
        this.defaultFont = null;
    }
}
