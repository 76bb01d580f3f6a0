/*
 * Keeps a list of font faces of four kinds, created either from a script tag or from a type
 * number. addForName and replaceById replace the first face of the same family class, while
 * createOfType, createNamed and copyFrom only append.
 */
package app.layout;


class FontList extends AbstractItemList {
    private static final AttributeIndex SLOT_TYPES = new AttributeIndex("cs", "ea", "latin", "sym");

    public FontFace slotAt(int i) {
        return (FontFace) items.get(i);
    }

    FontFace createNamed(int i, String name) {
        FontFace face = createOfType(i);
        face.name = name;
        return face;
    }

    FontFace addForName(String s) {
        // The tag's position in SLOT_TYPES picks the kind: 0 "cs" ComplexScriptFont, 1 "ea"
        // EastAsianFont, 2 "latin" LatinFont, 3 "sym" FixedKindNode, and any other index yields
        // null; this numbering differs from createOfType, where 0 is LatinFont and 2 is
        // ComplexScriptFont.
        int kind = SLOT_TYPES.indexOf(s);
        FontFace face;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        face = null;
                    } else {
                        face = new FixedKindNode();
                    }
                } else {
                    face = new LatinFont();
                }
            } else {
                face = new EastAsianFont();
            }
        } else {
            face = new ComplexScriptFont();
        }
        if (face != null) {
            // Only the first face with the same family class is removed before the new one is
            // appended, so the new face goes to the end rather than taking the old position.
            for (int i = 0; i < getCount(); i++) {
                if (slotAt(i).getFamilyClass() == face.getFamilyClass()) {
                    removeAt(i);
                    break;
                }
            }
            ListUtil.add(items, face);
            return face;
        }
        return face;
    }

    void copyFrom(FontList other) {
        // Existing faces are kept; each source face adds a new face of its family class at the end
        // and copies its data into it, and a class createOfType does not know is skipped.
        for (FontFace face : (Iterable<FontFace>) other) {
            FontFace target = createOfType(face.getFamilyClass());
            if (target != null) {
                target.copyFrom(face);
            }
        }
    }

    FontFace findById(int i) {
        for (FontFace face : (java.util.List<FontFace>) items) {
            if (face.getFamilyClass() == i) {
                return face;
            }
        }
        return null;
    }

    void replaceById(int i, String name) {
        // Unlike addForName, a match is overwritten in place and keeps its list position; with no
        // match the new face is appended.
        FontFace face = FontFace.createWithFallback(i, name);
        for (int i1 = 0; i1 < getCount(); i1++) {
            if (slotAt(i1).getFamilyClass() == i) {
                items.set(i1, face);
                return;
            }
        }
        ListUtil.add(items, face);
    }

    /**
     * Type numbers are 0 LatinFont, 1 EastAsianFont, 2 ComplexScriptFont and 3 FixedKindNode;
     * anything else returns null. Appends without removing an existing face of that type.
     */
    FontFace createOfType(int i) {
        FontFace face;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        face = null;
                    } else {
                        face = new FixedKindNode();
                    }
                } else {
                    face = new ComplexScriptFont();
                }
            } else {
                face = new EastAsianFont();
            }
        } else {
            face = new LatinFont();
        }
        if (face != null) {
            ListUtil.add(items, face);
        }
        return face;
    }

    @Override
    public Object get(int i) {
        return slotAt(i);
    }

    /** Removes every face. */
    void clear() {
        this.items.clear();
    }

    void resetNames(String s) {
        // Leaves exactly two faces, a LatinFont and an EastAsianFont, both named s.
        clear();
        createNamed(0, s);
        createNamed(1, s);
    }
}
