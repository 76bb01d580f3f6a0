package app.layout;

import java.util.HashMap;

/**
 * A function a formula can call: its index (the id the binary formats write), its name and its
 * signature (FuncArgTypes). The table holds the built-in functions the code itself names and
 * treats specially (IF, SUM, CHOOSE, the array and LET family ...); a call of another index is
 * known by the generic name "Function" + index (forId, byIndex), and a call by a name that is no
 * built-in is a user-defined function (index 255, createCustom).
 * <p>
 * The index also tells in which file versions a function exists: indexes below 384 in all, those
 * from 384 on only in the newer formats (the older one writes them as name calls), from 485 on
 * with the "_xlfn." prefix and from 586 on with "_xlfn._xlws." (FuncToken.encode).
 */
final class FuncDef {
    /** The index of a call by name (user-defined and add-in functions). */
    static final int CUSTOM = 255;

    private static final String[] PREFIXES = {"_xlfn._xlws.", "_xlfn.", "_xlws."};

    private static final HashMap<Integer, FuncDef> BY_ID = new HashMap<>();
    private static final HashMap<String, FuncDef> BY_NAME = new HashMap<>();

    private static final byte REF = 32;
    private static final byte VAL = 64;

    static {
        add(1, "IF", new FuncArgTypes(2, 3, VAL, VAL, REF));
        add(4, "SUM", new FuncArgTypes(1, 255, VAL, REF));
        add(28, "LOOKUP", new FuncArgTypes(2, 3, VAL, VAL, REF));
        add(11, "NPV", new FuncArgTypes(2, 255, VAL, VAL, REF));
        add(29, "INDEX", new FuncArgTypes(2, 4, REF, REF, VAL));
        add(34, "TRUE", new FuncArgTypes(0, 0, VAL));
        add(35, "FALSE", new FuncArgTypes(0, 0, VAL));
        add(36, "AND", new FuncArgTypes(1, 255, VAL, REF));
        add(37, "OR", new FuncArgTypes(1, 255, VAL, REF));
        add(78, "OFFSET", new FuncArgTypes(3, 5, REF, REF, VAL));
        add(86, "TYPE", new FuncArgTypes(1, 1, VAL, VAL));
        add(100, "CHOOSE", new FuncArgTypes(2, 255, VAL, VAL, REF));
        add(148, "INDIRECT", new FuncArgTypes(1, 2, REF, VAL));
        add(336, "CONCATENATE", new FuncArgTypes(1, 255, VAL, VAL));
        add(344, "SUBTOTAL", new FuncArgTypes(2, 255, VAL, VAL, REF));
        add(359, "HYPERLINK", new FuncArgTypes(1, 2, VAL, VAL));
        add(480, "IFERROR", new FuncArgTypes(2, 2, VAL, VAL));
        add(579, "IFS", new FuncArgTypes(2, 254, VAL, VAL));
        add(580, "LET", new FuncArgTypes(3, 253, VAL, VAL));
        add(584, "SINGLE", new FuncArgTypes(1, 1, VAL, REF));
    }

    private final int index;
    private final String name;
    private final FuncArgTypes signature;

    private FuncDef(int index, String name, FuncArgTypes signature) {
        this.index = index;
        this.name = name;
        this.signature = signature;
    }

    private static void add(int index, String name, FuncArgTypes signature) {
        FuncDef def = new FuncDef(index, name, signature);
        BY_ID.put(index, def);
        BY_NAME.put(name, def);
    }

    /** A function of unknown signature: any number of value arguments. */
    private static FuncArgTypes anyArgs() {
        return new FuncArgTypes(0, 255, VAL, VAL);
    }

    /** The built-in function of index id, or null when the table has none. */
    static FuncDef byId(int id) {
        return BY_ID.get(id);
    }

    /** The function of index id, or null when the table has none (forIndex(4) is SUM). */
    static FuncDef forIndex(int id) {
        return BY_ID.get(id);
    }

    /** The function of index id; an index the table lacks gets the generic name "Function" + id. */
    static FuncDef byIndex(int id) {
        FuncDef def = BY_ID.get(id);
        return def != null ? def : new FuncDef(id, "Function" + id, anyArgs());
    }

    /** Same as byIndex: the function of index id, by its generic name if the table lacks it. */
    static FuncDef forId(int id) {
        return byIndex(id);
    }

    /**
     * The built-in function of the name (upper case, no "_xlfn." prefix), or null. The generic
     * names "Function" + index are found too.
     */
    static FuncDef byName(String name) {
        if (name == null) {
            return null;
        }
        FuncDef def = BY_NAME.get(name);
        if (def != null) {
            return def;
        }
        if (name.startsWith("Function") && name.length() > 8) {
            try {
                int id = Integer.parseInt(name.substring(8));
                if (id >= 0 && id < CUSTOM || id > CUSTOM && id < 0x8000) {
                    return byIndex(id);
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** The function of the name: a built-in one, else a user-defined function of that name. */
    static FuncDef forName(String name) {
        FuncDef def = byName(name == null ? null : name.toUpperCase());
        return def != null ? def : createCustom(name);
    }

    /** A user-defined (or add-in) function called by the name. */
    static FuncDef createCustom(String name) {
        return new FuncDef(CUSTOM, name, anyArgs());
    }

    /** The function a call written as the name refers to: a built-in one, else a user-defined one. */
    static FuncDef named(String name) {
        return forName(stripPrefix(name));
    }

    /**
     * The name a function is known by when written as name: the table has no second names, so a
     * name is its own canonical name (the one alias the parser knows, JIS for DBCS, it maps itself).
     */
    static String canonicalName(String name) {
        return name;
    }

    /** The name without the "_xlfn." / "_xlfn._xlws." prefix the newer functions are written with. */
    static String stripPrefix(String name) {
        if (name == null) {
            return null;
        }
        for (String prefix : PREFIXES) {
            if (name.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return name.substring(prefix.length());
            }
        }
        return name;
    }

    /** The function name written at text[start .. start + length), without its prefix. */
    static String nameAt(CharSequence text, int start, int length) {
        return stripPrefix(text.subSequence(start, start + length).toString());
    }

    int getIndex() {
        return this.index;
    }

    int getId() {
        return this.index;
    }

    String getName() {
        return this.name;
    }

    FuncArgTypes getSignature() {
        return this.signature;
    }

    FuncArgTypes getArgTypes() {
        return this.signature;
    }

    /**
     * The first index of the version tier the function belongs to: 0 (all formats), 384 (newer
     * formats only), 485 ("_xlfn." functions), 586 ("_xlfn._xlws." functions). Converting a
     * formula to the older format rewrites every call of tier 384 or later.
     */
    int getMinVersion() {
        if (this.index == CUSTOM || this.index < 384) {
            return 0;
        }
        if (this.index >= 586) {
            return 586;
        }
        return this.index >= 485 ? 485 : 384;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
