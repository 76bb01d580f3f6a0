/*
 * Holds one font request: owner, family, sample text, spacing, size, bold and underline flags,
 * style, decoration ranges, effects and two string collections. Every field is set once by the
 * constructor and afterwards only read through getters. The collections are kept and returned as
 * the same references the caller passed, so later changes by the caller show through.
 */
package app.core;

import java.util.Collection;

public final class FontDescriptor2 {
    private String text;
    private int spacing;
    private GlyphFlags effects;
    private UnicodeRangeSet decoration;
    private ByteFeatures style;
    private int size;
    private String family;
    private boolean underlined;
    private boolean bold;
    private Collection<String> features;
    private Collection<String> variants;
    private Measurable owner;

    public FontDescriptor2(Measurable owner, String family, String text, Collection<String> features, Collection<String> alternatives, int spacing, boolean bold, boolean underlined, int size, String fallback, ByteFeatures style, UnicodeRangeSet decoration, GlyphFlags effects) {
        this.owner = owner;
        this.family = family;
        this.text = text;
        // The constructor's features argument is stored in variants and returned by getVariants.
        // The alternatives argument is stored in features and returned by getFeatures.
        this.variants = features;
        this.features = alternatives;
        this.spacing = spacing;
        this.bold = bold;
        this.underlined = underlined;
        this.size = size;
        this.style = style;
        this.decoration = decoration;
        this.effects = effects;
    }

    public final String getText() {
        return text;
    }

    public final int getSpacing() {
        return spacing;
    }

    public final GlyphFlags getEffects() {
        return effects;
    }

    public final UnicodeRangeSet getDecoration() {
        return decoration;
    }

    public final ByteFeatures getStyle() {
        return style;
    }

    public final int getSize() {
        return size;
    }

    public final String getFamily() {
        return family;
    }

    public final boolean isUnderlined() {
        return underlined;
    }

    public final boolean isBold() {
        return bold;
    }

    public final Collection<String> getFeatures() {
        return features;
    }

    public final Collection<String> getVariants() {
        return variants;
    }

    public final Measurable getOwner() {
        return owner;
    }
}
