package app.layout2;

import app.core.Color2;
import app.core.StringUtils2;

/**
 * Writes the style:text-properties element of an OpenDocument style from run properties: fonts,
 * size, weight and posture (also for Asian and complex script text), colour, highlight,
 * underline, strike-through, caps, hidden text, position, spacing, scale and the font effects.
 * Only the properties the run properties set themselves are written; what they inherit comes from
 * the parent style.
 */
final class TextWriter {
    private final DocumentContext5 context;
    /** Whether text properties were written for the style being written (reset per style). */
    private boolean textFlag;

    TextWriter(DocumentContext5 context) {
        this.context = context;
    }

    /** Whether the run properties set anything a text-properties element would carry. */
    final boolean shouldWriteFor(RunSource props) {
        return props != null && props.getCount() != 0;
    }

    final void setTextFlag(boolean value) {
        this.textFlag = value;
    }

    final boolean isTextFlag() {
        return this.textFlag;
    }

    /**
     * Writes style:text-properties for the run properties of owner (a paragraph mark, run, style,
     * note or shape text); nothing for null or empty properties. With keepOpen the element is left
     * open for the caller to add to and close.
     */
    final void writeProperties(Object owner, RunSource props, boolean keepOpen) {
        if (!shouldWriteFor(props)) {
            return;
        }
        OdfXmlWriter w = this.context.getWriter();
        w.startElement("style:text-properties");
        writeFonts(w, props);
        writeWeightAndPosture(w, props);
        Object size = props.getLocal(190);
        if (size instanceof Integer) {
            String points = halfPoints((Integer) size);
            w.writeAttribute("fo:font-size", points);
            w.writeAttribute("style:font-size-asian", points);
        }
        Object complexSize = props.getLocal(350);
        if (complexSize instanceof Integer) {
            w.writeAttribute("style:font-size-complex", halfPoints((Integer) complexSize));
        }
        writeColor(w, "fo:color", props.getLocal(160));
        writeColor(w, "fo:background-color", props.getLocal(20));
        writeUnderline(w, props.getLocal(140));
        if (isOn(props.getLocal(80))) {
            w.writeAttribute("style:text-line-through-style", "solid");
        } else if (isOn(props.getLocal(300))) {
            w.writeAttribute("style:text-line-through-style", "solid");
            w.writeAttribute("style:text-line-through-type", "double");
        }
        if (isOn(props.getLocal(110))) {
            w.writeAttribute("fo:font-variant", "small-caps");
        }
        if (isOn(props.getLocal(120))) {
            w.writeAttribute("fo:text-transform", "uppercase");
        }
        if (isOn(props.getLocal(130))) {
            w.writeAttribute("text:display", "none");
        }
        if (isOn(props.getLocal(90))) {
            w.writeAttribute("style:text-outline", "true");
        }
        if (isOn(props.getLocal(100))) {
            w.writeAttribute("fo:text-shadow", "1pt 1pt");
        }
        if (isOn(props.getLocal(170))) {
            w.writeAttribute("style:font-relief", "embossed");
        } else if (isOn(props.getLocal(180))) {
            w.writeAttribute("style:font-relief", "engraved");
        }
        writePosition(w, props);
        Object spacing = props.getLocal(150);
        if (spacing instanceof Integer && (Integer) spacing != 0) {
            w.writeAttribute("fo:letter-spacing", this.context.toLength((Integer) spacing));
        }
        Object scale = props.getLocal(290);
        if (scale instanceof Integer && (Integer) scale != 100) {
            w.writeAttribute("style:text-scale", StringUtils2.format("{0}%", scale));
        }
        Object kerning = props.getLocal(220);
        if (kerning instanceof Integer) {
            w.writeAttribute("style:letter-kerning", (Integer) kerning > 0 ? "true" : "false");
        }
        this.textFlag = true;
        if (!keepOpen) {
            w.endElement();
        }
    }

    private static boolean isOn(Object value) {
        if (value instanceof BoolExpr) {
            return ((BoolExpr) value).toBoolean();
        }
        return value instanceof Boolean && (Boolean) value;
    }

    /** A size in half points ("24" half points is "12pt"). */
    private static String halfPoints(int halfPoints) {
        return halfPoints % 2 == 0 ? StringUtils2.format("{0}pt", halfPoints / 2)
                : StringUtils2.format("{0}.5pt", halfPoints / 2);
    }

    private static void writeFonts(OdfXmlWriter w, RunSource props) {
        String ascii = fontName(props.getLocal(230));
        w.writeAttribute("style:font-name", ascii);
        String eastAsia = fontName(props.getLocal(235));
        w.writeAttribute("style:font-name-asian", eastAsia != null ? eastAsia : ascii);
        w.writeAttribute("style:font-name-complex", fontName(props.getLocal(270)));
    }

    private static String fontName(Object font) {
        if (!(font instanceof FontRef)) {
            return null;
        }
        String name = ((FontRef) font).getFontName();
        return name == null || name.length() == 0 ? null : name;
    }

    private static void writeWeightAndPosture(OdfXmlWriter w, RunSource props) {
        Object bold = props.getLocal(60);
        if (bold != null) {
            String weight = isOn(bold) ? "bold" : "normal";
            w.writeAttribute("fo:font-weight", weight);
            w.writeAttribute("style:font-weight-asian", weight);
        }
        Object boldComplex = props.getLocal(250);
        if (boldComplex != null) {
            w.writeAttribute("style:font-weight-complex", isOn(boldComplex) ? "bold" : "normal");
        }
        Object italic = props.getLocal(70);
        if (italic != null) {
            String posture = isOn(italic) ? "italic" : "normal";
            w.writeAttribute("fo:font-style", posture);
            w.writeAttribute("style:font-style-asian", posture);
        }
        Object italicComplex = props.getLocal(260);
        if (italicComplex != null) {
            w.writeAttribute("style:font-style-complex", isOn(italicComplex) ? "italic" : "normal");
        }
    }

    private static void writeColor(OdfXmlWriter w, String attribute, Object value) {
        if (value instanceof Color2 && !((Color2) value).isAuto()) {
            String hex = OdfStyleUtil.colorToHex((Color2) value, false);
            if (hex != null && hex.length() != 0) {
                w.writeAttribute(attribute, hex);
            }
        }
    }

    /**
     * The Word underline (the codes RtfFormat.toAlignName writes: 0 none, 1 single, 2 words only, 3
     * double, 4 dotted, 6 thick, 7 dash, 9 dot dash, 10 dot dot dash, 11 wave, 20/23/25/26 their thick
     * forms, 27 heavy wave, 39/55 long dash, 43 double wave) as the ODF underline style, type, width and
     * mode.
     */
    private static void writeUnderline(OdfXmlWriter w, Object value) {
        if (!(value instanceof Integer)) {
            return;
        }
        int underline = (Integer) value;
        String style;
        switch (underline) {
            case 0:
                style = "none";
                break;
            case 4:
            case 20:
                style = "dotted";
                break;
            case 7:
            case 23:
                style = "dash";
                break;
            case 39:
            case 55:
                style = "long-dash";
                break;
            case 9:
            case 25:
                style = "dot-dash";
                break;
            case 10:
            case 26:
                style = "dot-dot-dash";
                break;
            case 11:
            case 27:
            case 43:
                style = "wave";
                break;
            default:
                style = "solid";
                break;
        }
        w.writeAttribute("style:text-underline-style", style);
        if (underline == 0) {
            return;
        }
        boolean thick = underline == 6 || underline == 20 || underline == 23 || underline == 25 || underline == 26
                || underline == 27 || underline == 55;
        w.writeAttribute("style:text-underline-width", thick ? "bold" : "auto");
        w.writeAttribute("style:text-underline-color", "font-color");
        if (underline == 3 || underline == 43) {
            w.writeAttribute("style:text-underline-type", "double");
        }
        if (underline == 2) {
            w.writeAttribute("style:text-underline-mode", "skip-white-space");
        }
    }

    /** Superscript and subscript (210: 1 super, 2 sub), else a raised or lowered position (200, half points). */
    private static void writePosition(OdfXmlWriter w, RunSource props) {
        Object vertical = props.getLocal(210);
        if (vertical instanceof Integer && (Integer) vertical == 1) {
            w.writeAttribute("style:text-position", "super 58%");
            return;
        }
        if (vertical instanceof Integer && (Integer) vertical == 2) {
            w.writeAttribute("style:text-position", "sub 58%");
            return;
        }
        Object position = props.getLocal(200);
        Object size = props.getOrDefault(190);
        if (position instanceof Integer && (Integer) position != 0 && size instanceof Integer && (Integer) size > 0) {
            int percent = (int) Math.round((Integer) position * 100.0 / (Integer) size);
            w.writeAttribute("style:text-position", StringUtils2.format("{0}% 100%", percent));
        }
    }
}
