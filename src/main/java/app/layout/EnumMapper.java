/*
 * Converts between attribute strings and integer codes in both directions. Methods that take a
 * string look it up in one shared static AttributeIndex, built once from a fixed list of names,
 * and switch on the result of indexOf. Methods that take an int switch on it directly and return a
 * name. Each method returns a fixed fallback for any input it does not list, and no method keeps
 * state beyond the shared index. kindCode, alignmentCode and eventCode lowercase their input
 * first, so they throw a NullPointerException on null. parseFlagCode, featureCode, parseTwoState
 * and shapeType look the value up exactly as given.
 */
package app.layout;

class EnumMapper {
    /**
     * The case labels in the string-based methods below are values returned by this index's
     * indexOf, so any change to this list of names must be checked against every switch that uses
     * it.
     */
    private static final AttributeIndex index = new AttributeIndex("auto", "column", "page", "tb-rl", "tb-lr", "tb", "rl-tb", "rl", "lr-tb", "lr", "replace", "embed", "new", "other", "onload", "onrequest", "solid", "rect", "round-rectangle", "ellipse", "isosceles-triangle", "right-triangle", "trapezoid", "diamond", "parallelogram", "pentagon", "hexagon", "octagon", "cross", "ring", "block-arc", "cube", "can", "paper", "frame", "left-arrow", "right-arrow", "up-arrow", "down-arrow", "up-down-arrow", "left-right-arrow", "quad-arrow", "notched-right-arrow", "pentagon-right", "chevron", "left-arrow-callout", "right-arrow-callout", "up-arrow-callout", "down-arrow-callout", "left-right-arrow-callout", "up-down-arrow-callout", "quad-arrow-callout", "circular-arrow", "flowchart-process", "flowchart-predefined-process", "flowchart-alternate-process", "flowchart-decision", "flowchart-data", "flowchart-internal-storage", "flowchart-document", "flowchart-multidocument", "flowchart-terminator", "flowchart-preparation", "flowchart-manual-input", "flowchart-manual-operation", "flowchart-connector", "flowchart-off-page-connector", "flowchart-card", "flowchart-punched-tape", "flowchart-summing-junction", "flowchart-or", "flowchart-collate", "flowchart-sort", "flowchart-extract", "flowchart-merge", "flowchart-stored-data", "flowchart-delay", "flowchart-sequential-access", "flowchart-magnetic-disk", "flowchart-direct-access-storage", "flowchart-display", "rectangular-callout", "round-rectangular-callout", "round-callout", "cloud-callout", "line-callout-1", "line-callout-2", "line-callout-3", "bang", "star4", "star5", "star8", "star24", "vertical-scroll", "horizontal-scroll", "mso-spt89", "mso-spt100", "non-primitive", "caption", "custom-shape", "button", "checkbox", "combobox", "radio", "listbox", "textarea", "formatted-text", "time", "fixed-text", "value-range", "image", "checked", "unchecked", "unknown", "fontwork-plain-text", "fontwork-wave", "fontwork-inflate", "fontwork-curve-up", "fontwork-curve-down", "fontwork-slant-up", "fontwork-slant-down", "fontwork-fade-up", "fontwork-fade-down", "fontwork-fade-right", "fontwork-chevron-up", "fontwork-chevron-down", "fontwork-triangle-down", "fontwork-triangle-up", "fontwork-arch-up-pour", "fontwork-arch-down-pour", "fontwork-arch-up-curve", "fontwork-arch-down-curve", "fontwork-arch-right-pour", "fontwork-arch-left-pour", "fontwork-arch-right-curve", "fontwork-arch-left-curve", "fontwork-fade-up-and-right", "fontwork-circle-pour", "fontwork-stop");

    EnumMapper() {
    }

    /**
     * Codes 1 to 5 each map to a fill name; 0, negative numbers and anything above 5 all give
     * "automatic".
     */
    static java.lang.String fillTypeName(int type) {
        switch(type) {
            case 1:
                return "none";
            case 2:
                return "solid";
            case 3:
                return "gradient";
            case 4:
                return "texture";
            case 5:
                return "pattern";
        }
        return "automatic";
    }

    /**
     * Because the value is lowercased, "Embed" and "embed" match the same entry. Positions 10 to
     * 13 map to 0, 1, 2 and 4. Every other position gives 3, the one code from 0 to 4 that no
     * listed case produces.
     */
    static int kindCode(String value) {
        switch(EnumMapper.index.indexOf(value.toLowerCase())) {
            case 10:
                return 0;
            case 11:
                return 1;
            case 12:
                return 2;
            case 13:
                return 4;
        }

        return 3;
    }

    /**
     * The lookup uses control.kind without lowercasing, so the kind must match the index's
     * spelling exactly. Positions 105, 106 and 107 share code 6, and any position not listed gives
     * 29.
     */
    static int shapeType(FormControl control) {
        switch(EnumMapper.index.indexOf(control.kind)) {
            case 100:
                return 7;
            case 101:
                return 11;
            case 102:
                return 20;
            case 103:
                return 12;
            case 104:
                return 18;
            case 105:
            case 106:
            case 107:
                return 6;
            case 108:
                return 14;
            case 109:
                // Position 109 splits on the control name. A non-null name containing
                // "SpinButton", matched case-sensitively, gives 16; a null name or any other name
                // gives 17.
                if((control.controlName != null) && (control.controlName.contains("SpinButton") != false)) {
                    return 16;
                }

                return 17;
            case 110:
                return 8;
        }

        return 29;
    }

    /**
     * The value is lowercased before lookup. Positions 2 to 7 and 9 each get their own code, so
     * position 6 gives 1 and position 9 gives 4. Position 8 is not listed and falls through to 0,
     * the same as a value with no listed position.
     */
    static int alignmentCode(String value) {
        switch(EnumMapper.index.indexOf(value.toLowerCase())) {
            case 2:
                return 7;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 6;
            case 6:
                return 1;
            case 7:
                return 5;
            case 9:
                return 4;
        }

        return 0;
    }

    /**
     * 1 gives "column" and 2 gives "page"; 0, negatives and any larger value give "auto".
     */
    static String positionName(int value) {
        switch(value) {
            case 1:
                return "column";
            case 2:
                return "page";
        }

        return "auto";
    }

    /**
     * The value is matched exactly as given, with no lowercasing. Position 83 and positions 114 to
     * 138 map to codes in no running order: 114 gives 136, while 138 gives 137. Everything else
     * gives 2084.
     */
    static int parseFlagCode(String value) {
        switch(EnumMapper.index.indexOf(value)) {
            case 83:
                return 2108;
            case 114:
                return 136;
            case 115:
                return 156;
            case 116:
                return 160;
            case 117:
                return 152;
            case 118:
                return 153;
            case 119:
                return 172;
            case 120:
                return 173;
            case 121:
                return 170;
            case 122:
                return 171;
            case 123:
                return 168;
            case 124:
                return 140;
            case 125:
                return 141;
            case 126:
                return 139;
            case 127:
                return 138;
            case 128:
                return 148;
            case 129:
                return 149;
            case 130:
                return 144;
            case 131:
                return 145;
            case 132:
                return 2110;
            case 133:
                return 2109;
            case 134:
                return 2112;
            case 135:
                return 2111;
            case 136:
                return 154;
            case 137:
                return 150;
            case 138:
                return 137;
        }

        return 2084;
    }

    /**
     * This exact-case lookup covers positions 17 to 95. The returned codes follow no arithmetic
     * pattern, so each must be read from its case: 25 gives 56 and 34 gives 2106. Unlisted
     * positions give 4095. For position 83 this method returns 63, while parseFlagCode returns
     * 2108 for the same position.
     */
    static int featureCode(String value) {
        switch(EnumMapper.index.indexOf(value)) {
            case 17:
                return 1;
            case 18:
                return 2;
            case 19:
                return 3;
            case 20:
                return 5;
            case 21:
                return 6;
            case 22:
                return 8;
            case 23:
                return 4;
            case 24:
                return 7;
            case 25:
                return 56;
            case 26:
                return 9;
            case 27:
                return 10;
            case 28:
                return 11;
            case 29:
                return 23;
            case 30:
                return 95;
            case 31:
                return 16;
            case 32:
                return 22;
            case 33:
                return 65;
            case 34:
                return 2106;
            case 35:
                return 66;
            case 36:
                return 13;
            case 37:
                return 68;
            case 38:
                return 67;
            case 39:
                return 70;
            case 40:
                return 69;
            case 41:
                return 76;
            case 42:
                return 94;
            case 43:
                return 93;
            case 44:
                return 55;
            case 45:
                return 77;
            case 46:
                return 78;
            case 47:
                return 79;
            case 48:
                return 80;
            case 49:
                return 81;
            case 50:
                return 82;
            case 51:
                return 83;
            case 52:
                return 99;
            case 53:
                return 109;
            case 54:
                return 112;
            case 55:
                return 176;
            case 56:
                return 110;
            case 57:
                return 111;
            case 58:
                return 113;
            case 59:
                return 114;
            case 60:
                return 115;
            case 61:
                return 116;
            case 62:
                return 117;
            case 63:
                return 118;
            case 64:
                return 119;
            case 65:
                return 120;
            case 66:
                return 177;
            case 67:
                return 121;
            case 68:
                return 122;
            case 69:
                return 123;
            case 70:
                return 124;
            case 71:
                return 125;
            case 72:
                return 126;
            case 73:
                return 127;
            case 74:
                return 128;
            case 75:
                return 130;
            case 76:
                return 135;
            case 77:
                return 131;
            case 78:
                return 132;
            case 79:
                return 133;
            case 80:
                return 134;
            case 81:
                return 61;
            case 82:
                return 62;
            case 83:
                return 63;
            case 84:
                return 106;
            case 85:
                return 180;
            case 86:
                return 47;
            case 87:
                return 48;
            case 88:
                return 72;
            case 89:
                return 187;
            case 90:
                return 12;
            case 91:
                return 58;
            case 92:
                return 92;
            case 93:
                return 97;
            case 94:
                return 98;
            case 95:
                return 89;
        }

        return 4095;
    }

    /**
     * Only 1, 3 and 20 have their own names; every other int, including 0, gives "custom-shape".
     */
    static String shapeName(int value) {
        switch(value) {
            case 1:
                return "rect";
            case 3:
                return "ellipse";
            case 20:
                return "line";
        }

        return "custom-shape";
    }

    /**
     * The value is lowercased before lookup. Positions 13, 14 and 15 give 3, 0 and 1, and the
     * default branch returns 2 for anything else.
     */
    static int eventCode(String value) {
        switch(EnumMapper.index.indexOf(value.toLowerCase())) {
            case 13:
                return 3;
            case 14:
                return 0;
            case 15:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * This exact-case lookup returns one of three states. Position 111 gives 1 and position 113
     * gives 2. Every other position, including 112, gives 0.
     */
    static int parseTwoState(String value) {
        switch(EnumMapper.index.indexOf(value)) {
            case 111:
                return 1;
            case 113:
                return 2;
            default:
                return 0;
        }
    }
}
