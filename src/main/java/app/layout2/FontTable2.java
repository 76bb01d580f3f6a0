/*
 * Keeps an ordered list of fonts, a primary name-to-index map, and an alternate map filled from
 * each font's class list. addFont is the single path by which fonts enter the table. A name that
 * is already present is merged into the existing font, a new non-empty name is stored at the end,
 * and an empty name reports index 0. addNames rebuilds the table so it holds only the fonts that
 * the given names resolve to, then appends new fonts for names that matched nothing. newCopy
 * carries the three flags along with the fonts, and copy also clears every font's segments.
 */
package app.layout2;

import app.core.Lists;
import app.core.SortedArrayMap;
import app.core.StringIndexMap;
import app.core.StringUtils3;
import app.core.TypedCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/// <summary>
/// Contains a set of <see cref="T:Profile"/> objects that
/// describe the fonts used in a document.
/// </summary>
public class FontTable2 implements Iterable<Profile> {
    private ArrayList<Profile> fonts;
    /**
     * Gets one entry per addFont call, so after merges or unnamed fonts its positions no longer
     * line up with fonts; nameAt reads from this list.
     */
    private ArrayList<String> names;
    private StringIndexMap nameIndex;
    private StringIndexMap altNameIndex;
    private boolean trueTypeOnly;
    private boolean embedded;
    private boolean symbolic;

    // Initializes a new instance
    FontTable2() {
        // clear resets the lists and maps but not the three flags.
        clear();
    }

    final void clear() {
        this.fonts = new ArrayList<Profile>();
        this.names = new ArrayList<String>();
        this.nameIndex = new StringIndexMap();
        this.altNameIndex = new StringIndexMap();
    }

    // Rebuilds the table from the fonts at the indices held as keys of the map.
    private void rebuildFromMap(SortedArrayMap<Integer, Integer> fontIndices) {
        // The old list must be kept because clear replaces fonts, and the map keys are indices
        // into that old list.
        ArrayList<Profile> oldFonts = this.fonts;
        clear();
        // Fonts are re-added through addFont, so they get new consecutive indices, and both name
        // maps and names are rebuilt. For example, keys 2 and 5 become indices 0 and 1.
        for (Integer index : fontIndices.keyList()) {
            addFont(oldFonts.get(index));
        }
    }

    private void copyFlags(FontTable2 source) {
        this.embedded = source.getEmbedded();
        this.trueTypeOnly = source.getTrueTypeOnly();
        this.symbolic = source.getSymbolic();
    }

    private void collectNames(TypedCollection<String> addedNames, ArrayList<String> missing,
            SortedArrayMap<Integer, Integer> fontIndices) {
        ArrayList<String> sorted = new ArrayList<String>();
        for (String name : addedNames) {
            Lists.addAndGetIndex(sorted, name);
        }
        // Names are looked up in sorted order, which fixes the order in which unmatched names are
        // later appended as new fonts.
        Collections.sort(sorted);
        for (String name : sorted) {
            // The primary name map is tried first and the alternate class-name map only as a
            // fallback.
            int index = nameIndex.indexOf(name);
            if (StringIndexMap.isMissing(index)) {
                index = altNameIndex.indexOf(name);
            }
            if (StringIndexMap.isMissing(index)) {
                Lists.addAndGetIndex(missing, name);
            }
            else if (!fontIndices.containsKey(index)) {
                fontIndices.add3(index, 0);
            }
        }
    }

    private void addFontsByName(ArrayList<String> missing) {
        for (String name : missing) {
            addFont(new Profile(name));
        }
    }

    // Gets a value indicating whether the specified font family is contained within the collection.
    public boolean contains(String fontName) {
        return nameIndex.containsKey(fontName);
    }

    // Gets the <see cref="T:Profile"/> at the specified position.
    public Profile getFont(int position) {
        return this.fonts.get(position);
    }

    /// <summary>
    /// Gets the <see cref="T:Profile"/> with the specified family name.
    /// </summary>
    public Profile findFont(String name) {
        int index = nameIndex.indexOf(name);
        if (StringIndexMap.isMissing(index)) { return null; }
        return getFont(index);
    }

    public boolean getTrueTypeOnly() {
        return this.trueTypeOnly;
    }

    public boolean getEmbedded() {
        return this.embedded;
    }

    public boolean getSymbolic() {
        return this.symbolic;
    }

    public void setTrueTypeOnly(boolean include) {
        this.trueTypeOnly = include;
    }

    public int getCount() {
        return this.fonts.size();
    }

    // Returns the name recorded at the position; out-of-range positions give the first one.
    final String nameAt(int position) {
        // When no font is stored, a default is added first, which also puts at least one entry
        // into names so that position 0 exists.
        if (this.fonts.size() == 0) {
            addFont(new Profile("Times New Roman"));
        }
        if (position < 0 || position >= names.size()) { position = 0; }
        return this.names.get(position);
    }

    final int indexOfOrAdd(String fontName) {
        int index = nameIndex.indexOf(fontName);
        if (StringIndexMap.isMissing(index)) {
            index = addFont(new Profile(fontName));
        }
        return index;
    }

    @Override
    public Iterator<Profile> iterator() {
        return this.fonts.iterator();
    }

    final int addFont(Profile font) {
        int index;

        // A repeat name does not add a second font; its data is merged into the font already at
        // that index.
        if (contains(font.getName())) {
            index = nameIndex.indexOf(font.getName());
            this.fonts.get(index).merge(font);
        }
        else if (StringUtils3.isNotEmpty(font.getName())) {
            Lists.addAndGetIndex(this.fonts, font.copy());
            index = this.fonts.size() - 1;
            nameIndex.put(font.getName(), index);
        }
        else {
            // A font with an empty name is not stored, and it reports index 0.
            index = 0;
        }
        // Every added name is recorded, also for merged or unnamed fonts.
        Lists.addAndGetIndex(this.names, font.getName());
        for (String fontName : font.getClassList()) {
            // The first font to claim an alternate name keeps it; later fonts with the same class
            // name do not replace the mapping.
            if (!altNameIndex.containsKey(fontName)) { altNameIndex.put(fontName, index); }
        }

        return index;
    }

    final void loadFlags(DocumentSettings4 settings) {
        this.embedded = settings.embedded;
        // trueTypeOnly is taken from the encrypted setting and symbolic from readOnly.
        this.trueTypeOnly = settings.encrypted;
        this.symbolic = settings.readOnly;
    }

    final void addAllFonts(FontTable2 fontTable) {
        for (Profile font : fontTable) {
            addFont(font);
        }
    }

    final void addNames(TypedCollection<String> addedNames) {
        ArrayList<String> missing = new ArrayList<String>();
        SortedArrayMap<Integer, Integer> fontIndices = new SortedArrayMap<Integer, Integer>();

        collectNames(addedNames, missing, fontIndices);
        // The rebuild has to run before missing names are added, because clear would otherwise
        // drop the new fonts; matched fonts therefore come first.
        rebuildFromMap(fontIndices);
        addFontsByName(missing);
    }

    final FontTable2 copy() {
        FontTable2 o = newCopy();
        // Unlike newCopy, the result also has its segments cleared on every font.
        o.normalizeAll();
        return o;
    }

    final FontTable2 newCopy() {
        FontTable2 result = new FontTable2();
        result.copyFlags(this);
        result.addAllFonts(this);
        return result;
    }

    final void normalizeAll() {
        for (Profile font : this) {
            font.clearSegments();
        }
    }

    final boolean hasFlagged() {
        for (Profile font : this) {
            if (font.hasAnyParts()) { return true; }
        }
        return false;
    }
}
