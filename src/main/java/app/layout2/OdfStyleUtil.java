/*
 * Static helpers that convert between ODF style and field text and the document model. They turn
 * colours and borders into hex strings and back, turn percentages, angles and fractions into
 * fixed-point integers and back, pick arrow markers from line-end settings, compute tab positions
 * from section widths and paragraph indents, and pick apart field codes. The class shares a few
 * static values: the forbidden and separator character arrays used for paths, three Pattern2
 * instances used by the identifier encoders, and the knownNames table. Several switch statements
 * decode positions in knownNames: isIndexName, getNumberFormatSwitch and arrowMarkerFor. So the
 * order of that table is part of their logic, and reordering its entries changes what they return.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.CodePoints;
import app.core.CoordinateCodec;
import app.core.FileUri;
import app.core.MathUtil;
import app.core.Color2;
import app.core.DecimalMath;
import app.core.ElementList;
import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.SequenceConstants;
import app.core.StorageDirectory;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UriUtils;

import java.util.ArrayList;
import java.util.Iterator;

final class OdfStyleUtil {
    /**
     * Characters that make isValidFileName reject a path; assigned by the first static block and
     * read only there.
     */
    private static char[] forbiddenChars;

    /**
     * Matchers used by toIdentifier (blankFirst for the first character, blankSecond for the rest)
     * and by normalizeName (blankThird).
     */
    private static Pattern2 blankFirst = new Pattern2("", 0);
    private static Pattern2 blankSecond = new Pattern2("", 0);
    private static Pattern2 blankThird = new Pattern2("", 0);

    static {
        forbiddenChars = new char[] {};
    }

    /**
     * Backslash and slash, assigned in the last static block; resolvePath strips them from the
     * front of a relative path before resolving it against the base path.
     */
    private static char[] pathSeparators;

    /**
     * True only for the names at positions 0 to 6 of knownNames, the seven ODF index element
     * names; any other name, including the later table entries, gives false.
     */
    static boolean isIndexName(String name) {
        switch (knownNames.indexOf(name)) {
            case 0: // TableOfContent
            case 1: // AlphabeticalIndex
            case 2: // IllustrationIndex
            case 3: // TableIndex
            case 4: // ObjectIndex
            case 5: // UserIndex
            case 6: // Bibliography
            return true;
            default:
            return false;
        }
    }

    /**
     * Unless isAbsolute is set, the path is first read as a field code and replaced by its full
     * address. A URI comes back unchanged, and an empty name or one holding a forbidden character
     * gives "". A rooted path is only encoded if needed. A relative path in the same parent
     * directory as basePath is made a file URI as it is; any other relative path loses its leading
     * separators, is resolved against basePath and is then made a file URI. Backslashes always end
     * up as forward slashes.
     */
    static String resolvePath(String path, String basePath, boolean isAbsolute) {
        if (!isAbsolute) {
            path = TextCase.parseFieldCode(path).getFullAddress();
        }
        if (UriUtils.isUri(path)) {
            return path;
        } else if (!isValidFileName(path)) {
            return "";
        } else {
            String text = (!UriUtils.isRooted(path) ? UriUtils.toFileUri(!FileUri.isSameParentDir(basePath, path) ? UriUtils.resolve(basePath,
                StringUtils2.stripLeadingChars(path, pathSeparators)) : path) : UriUtils.encodeIfNeeded(path));
            return text.replace("\\", "/");
        }
    }

    /**
     * Only "normal" maps to false. "bold" maps to true silently, and any other value (a numeric
     * weight, or null) is reported as unsupported and still treated as bold.
     */
    static BoolExpr parseFontWeight(OdtImportContext context, String weight) {
        if ("normal".equals(weight)) {
            return BoolExpr.FALSE;
        } else {
            if (!"bold".equals(weight)) {
                context.reportUnsupportedValue("style:text-properties", "fo:font-weight", weight);
            }

            return BoolExpr.TRUE;
        }
    }

    /**
     * Walks the context's page frames in order and returns the media type of the first one whose
     * part name equals name (null-safe comparison); null when none matches.
     */
    static String findPropertyValue(OdtImportContext context, String name) {
        Iterator<PictureRef> iterator = context.getPageFrames().iterator();
        while (iterator.hasNext()) {
            PictureRef item = iterator.next();
            if (StringUtils2.equalsNullSafe(item.getPartName(), name)) {
                return item.getMediaType();
            }
        }

        return null;
    }

    /**
     * The CompObjStream is read only when the directory's stream exists and holds at least 32
     * bytes; a missing or shorter stream gives null without reading.
     */
    static CompObjStream readHeaderOptions(StorageDirectory directory) {
        Buffer2 stream = directory.openStream("");
        return stream != null && stream.size() >= 32L ? CompObjStream.read(directory) : null;
    }

    /**
     * The position in twips of an absolute position tab (w:ptab) of the paragraph, from the left
     * indent or margin it is placed against: 0 for left, half the width for center, the width for
     * right, the width being the section's text width, less the paragraph's indents when the tab is
     * placed against them.
     */
    static double getTabPosition(StyledBox paragraph, TabContext tab) {
        // With no header section the width is 0, so every alignment collapses to the offset alone.
        FieldResult section = paragraph.getHeader();
        double width = section != null ? section.getSettings().getUsableWidth(false) : 0.0;
        double offset = 0.0;
        // Worked example for indent mode 0: width 9000, left 720, right 360, center alignment
        // gives offset 720, width 7920 and a result of 720 + 3960 = 4680. Property values that are
        // not Integers count as 0.
        if (tab.getIndentMode() == 0) {
            Object left = paragraph.getProps().getOrDefault(1160);
            Object right = paragraph.getProps().getOrDefault(1150);
            offset = left instanceof Integer ? (Integer) left : 0;
            width -= offset + (right instanceof Integer ? (Integer) right : 0);
        }
        switch (tab.getAlignment()) {
            case 1:
                return offset + width / 2.0;
            case 2:
                return offset + width;
            default:
                return offset;
        }
    }

    /** The tab stop alignment of a position tab alignment (0 left, 1 center, 2 right): the same codes. */
    static int toTabType(int alignment) {
        return alignment;
    }

    /**
     * The tab stop leader of a position tab leader (0 none, 1 dots, 2 hyphens, 3 underscores, 4 middle
     * dots): the same codes, except middle dots (5 among the tab stop leaders).
     */
    static int toLeaderType(int leader) {
        return leader == 4 ? 5 : leader;
    }

    /**
     * Texture codes 0 and 65535 print the background colour alone; any other code blends
     * foreground into background channel by channel, using the fraction that StyleValueMapper
     * derives from the code.
     */
    static String toCssBorder(BorderDescriptor border) {
        Color2 leftColor = border.getForegroundColor();
        Color2 rightColor = border.getBackgroundColor();
        int width = border.getTexture();
        if (width != 0 && width != 65535) {
            double scale = StyleValueMapper.fractionFromCode(width);
            // The alpha byte is written only when the foreground alpha is partial, neither 255 nor
            // 0, so fully opaque or fully clear foregrounds give "#rrggbb" and the rest
            // "#aarrggbb".
            boolean hasPartialAlpha = leftColor.getAlpha() != 255 && leftColor.getAlpha() != 0;
            return StringUtils2.format("#{0}{1}{2}{3}", !hasPartialAlpha ? "" : blendChannel(leftColor,
                rightColor, leftColor.getAlpha(), rightColor.getAlpha(), scale), blendChannel(leftColor, rightColor,
                    leftColor.getRed(), rightColor.getRed(), scale), blendChannel(leftColor, rightColor, leftColor.getGreen(),
                        rightColor.getGreen(), scale), blendChannel(leftColor, rightColor, leftColor.getBlue(),
                            rightColor.getBlue(), scale));
        } else {
            // An empty or TRANSPARENT background gives null rather than a colour string, so
            // callers must handle a missing border colour.
            return !rightColor.isTransparent() && !Color2.areEqual(rightColor, Color2.TRANSPARENT) ? colorToHex(rightColor,
                true) : null;
        }
    }

    /**
     * The view box is stored as the marker's label and the path data as its value; every caller in
     * this class passes both empty.
     */
    private static ArrowMarker createArrowMarker(String name, String title, String viewBox, String pathData) {
        ArrowMarker marker = new ArrowMarker();
        marker.setName(name);
        marker.setDisplayName(title);
        marker.setLabel(viewBox);
        marker.setValue(pathData);
        return marker;
    }

    /**
     * The product is truncated toward zero, not rounded: 7 with scale 0.5 gives 3, and -7 gives
     * -3.
     */
    static int scaleInt(int value, double scale) {
        return (int) ((double) value * scale);
    }

    /**
     * With useDefaultForEmpty a transparent colour is printed as Color2.DEFAULT. Without it,
     * TRANSPARENT gives "transparent" and any other transparent colour gives "".
     */
    static String colorToHex(Color2 color, boolean useDefaultForEmpty) {
        String alphaPart = "";
        if (useDefaultForEmpty && color.isTransparent()) {
            color = Color2.DEFAULT;
        } else {
            if (Color2.areEqual(color, Color2.TRANSPARENT)) {
                return "transparent";
            } else if (color.isTransparent()) {
                return "";
            }
        }

        // One fixed colour, the one built here, prints as "". Otherwise the alpha byte is prefixed
        // only for partial alpha, as in toCssBorder, so opaque colours print as "#rrggbb".
        return Color2.areEqual(color, new Color2(239, 240, 2, 0)) ? "" : StringUtils2
            .format("#{0}{1}{2}{3}",
                color.getAlpha() != 255 && color.getAlpha() != 0 ?
                    NumberFormatHelper.toHexByte(color
                        .getAlpha()) : alphaPart, NumberFormatHelper.toHexByte(color
                            .getRed()),
                NumberFormatHelper.toHexByte(color.getGreen()), NumberFormatHelper
                    .toHexByte(color
                        .getBlue()));
    }

    /**
     * The result is a line width divided by 8, times a factor chosen by arrow type, e.g. width 16
     * with type 10 gives 2 × 5 = 10. Unlisted types use factor 1. The factor table is the same one
     * toEighthPoints divides by.
     */
    static double arrowSizeFactor(int arrowType, int lineWidth) {
        double baseScale = (double) lineWidth / 8.0D;
        switch (arrowType) {
            case 3:
            return baseScale * 3.0D;
            case 10:
            return baseScale * 5.0D;
            case 13:
            return baseScale * 1.5D;
            case 16:
            return baseScale * 3.0D;
            case 19:
            return baseScale * 3.0D;
            case 11:
            case 12:
            return baseScale * 2.5D;
            case 14:
            case 15:
            return baseScale * 2.0D;
            case 17:
            case 18:
            return baseScale * 3.25D;
            case 21:
            return baseScale * 5.0D;
            case 24:
            case 25:
            return baseScale * 1.5D;
            case 20:
            return baseScale * 3.0D;
            default:
            return baseScale;
        }
    }

    /**
     * Both parts must be positive and at least one of them below 500000; otherwise scaleFactor
     * falls back to 1.
     */
    private static boolean isValidScale(int numerator, int denominator) {
        return numerator > 0 && denominator > 0
            && (numerator < 500000 || denominator < 500000);
    }

    /**
     * Uses the smaller of the two values as the divisor of 1,000,000: numerator 250000 and
     * denominator 400000 give 1000000 / 250000 = 4.0.
     */
    static double scaleFactor(int numerator, int denominator) {
        if (!isValidScale(numerator, denominator)) {
            return 1.0D;
        } else {
            if (numerator < denominator) {
                denominator = numerator;
            }

            return denominator == 0 ? 1.0D : 1000000.0D / (double) denominator;
        }
    }

    /**
     * Rounds 100 × fraction to a whole number before formatting, so 0.256 gives "26%".
     */
    private static String toPercent(double fraction) {
        double rounded = DecimalMath.rint(100.0D * fraction);
        return NumberFormatHelper.formatNumber(rounded) + "%";
    }

    /**
     * The head word of an arrow marker name for the line end kind (1 triangle, 2 stealth, 3
     * diamond, 4 oval, 5 open); "" for none and unknown kinds.
     */
    private static String arrowHeadName(int arrowType) {
        switch (arrowType) {
            case 1:
            return "Arrow";
            case 2:
            return "Block";
            case 3:
            return "Diamond";
            case 4:
            return "Oval";
            case 5:
            return "Open";
            default:
            return "";
        }
    }

    /** The word of a size code 0, 1 or 2; other codes count as 1. */
    private static String arrowSizeWord(int code, String small, String medium, String large) {
        return code == 0 ? small : (code == 2 ? large : medium);
    }

    static ArrowMarker arrowMarkerFor(FontFaceParser parser, int arrowType, boolean isStart) {
        int sizeCode;
        // The start of a line reads the arrow settings at keys 466/467, the end at 468/469.
        if (isStart) {
            sizeCode = 467;
        } else {
            sizeCode = 469;
        }

        // 467/469 hold the arrow length and 466/468 its width (0 short/narrow, 1 medium, 2
        // long/wide; medium when absent), as StyleValueMapper.applyWrapSetting stores them.
        int size = !parser.containsKey(sizeCode) ? 1 : ((Integer) parser.get(sizeCode)).intValue();
        // The width key always sits one below the length key.
        int widthCode = sizeCode - 1;
        int width = !parser.containsKey(widthCode) ? 1 : ((Integer) parser.get(widthCode)).intValue();
        // Builds head + length word + width word. For example, arrow type 3 with size 2 and width
        // 0 gives "DiamondLongNarrow".
        String typeName = StringUtils2.format("{0}{1}{2}", arrowHeadName(arrowType), arrowSizeWord(size, "Short", "Medium", "Long"),
            arrowSizeWord(width, "Narrow", "Medium", "Wide"));
        // Positions 11–19 of knownNames are the Arrow names, 20–28 Diamond, 29–37 Open, 38–46 Oval
        // and 47–55 Block (arrow type 2), which pick the Stealth markers. The number suffix
        // follows table order, which differs per head: "DiamondLongNarrow" sits at 22 and gives
        // msArrowDiamondEnd_20_3. A name missing from the table, such as one built for an unknown
        // kind, falls to the default marker.
        switch (knownNames.indexOf(typeName)) {
            case 11: // Arrow1
            return createArrowMarker("msArrowEnd_20_1", "msArrowEnd 1", "", "");
            case 12: // Arrow2
            return createArrowMarker("msArrowEnd_20_2", "msArrowEnd 2", "", "");
            case 13: // Arrow3
            return createArrowMarker("msArrowEnd_20_3", "msArrowEnd 3", "", "");
            case 14: // Arrow4
            return createArrowMarker("msArrowEnd_20_4", "msArrowEnd 4", "", "");
            case 15: // Arrow5
            return createArrowMarker("msArrowEnd_20_5", "msArrowEnd 5", "", "");
            case 16: // Arrow6
            return createArrowMarker("msArrowEnd_20_6", "msArrowEnd 6", "", "");
            case 17: // Arrow7
            return createArrowMarker("msArrowEnd_20_7", "msArrowEnd 7", "", "");
            case 18: // Arrow8
            return createArrowMarker("msArrowEnd_20_8", "msArrowEnd 8", "", "");
            case 19: // Arrow9
            return createArrowMarker("msArrowEnd_20_9", "msArrowEnd 9", "", "");
            case 20: // Diamond1
            return createArrowMarker("msArrowDiamondEnd_20_1", "msArrowDiamondEnd 1", "", "");
            case 21: // Diamond2
            return createArrowMarker("msArrowDiamondEnd_20_2", "msArrowDiamondEnd 2", "", "");
            case 22: // Diamond3
            return createArrowMarker("msArrowDiamondEnd_20_3", "msArrowDiamondEnd 3", "", "");
            case 23: // Diamond4
            return createArrowMarker("msArrowDiamondEnd_20_4", "msArrowDiamondEnd 4", "", "");
            case 24: // Diamond5
            return createArrowMarker("msArrowDiamondEnd_20_5", "msArrowDiamondEnd 5", "", "");
            case 25: // Diamond6
            return createArrowMarker("msArrowDiamondEnd_20_6", "msArrowDiamondEnd 6", "", "");
            case 26: // Diamond7
            return createArrowMarker("msArrowDiamondEnd_20_7", "msArrowDiamondEnd 7", "", "");
            case 27: // Diamond8
            return createArrowMarker("msArrowDiamondEnd_20_8", "msArrowDiamondEnd 8", "", "");
            case 28: // Diamond9
            return createArrowMarker("msArrowDiamondEnd_20_9", "msArrowDiamondEnd 9", "", "");
            case 29: // OpenArrow1
            return createArrowMarker("msArrowOpenEnd_20_1", "msArrowOpenEnd 1", "", "");
            case 30: // OpenArrow2
            return createArrowMarker("msArrowOpenEnd_20_2", "msArrowOpenEnd 2", "", "");
            case 31: // OpenArrow3
            return createArrowMarker("msArrowOpenEnd_20_3", "msArrowOpenEnd 3", "", "");
            case 32: // OpenArrow4
            return createArrowMarker("msArrowOpenEnd_20_4", "msArrowOpenEnd 4", "", "");
            case 33: // OpenArrow5
            return createArrowMarker("msArrowOpenEnd_20_5", "msArrowOpenEnd 5", "", "");
            case 34: // OpenArrow6
            return createArrowMarker("msArrowOpenEnd_20_6", "msArrowOpenEnd 6", "", "");
            case 35: // OpenArrow7
            return createArrowMarker("msArrowOpenEnd_20_7", "msArrowOpenEnd 7", "", "");
            case 36: // OpenArrow8
            return createArrowMarker("msArrowOpenEnd_20_8", "msArrowOpenEnd 8", "", "");
            case 37: // OpenArrow9
            return createArrowMarker("msArrowOpenEnd_20_9", "msArrowOpenEnd 9", "", "");
            case 38: // Oval1
            return createArrowMarker("msArrowOvalEnd_20_1", "msArrowOvalEnd 1", "", "");
            case 39: // Oval2
            return createArrowMarker("msArrowOvalEnd_20_2", "msArrowOvalEnd 2", "", "");
            case 40: // Oval3
            return createArrowMarker("msArrowOvalEnd_20_3", "msArrowOvalEnd 3", "", "");
            case 41: // Oval4
            return createArrowMarker("msArrowOvalEnd_20_4", "msArrowOvalEnd 4", "", "");
            case 42: // Oval5
            return createArrowMarker("msArrowOvalEnd_20_5", "msArrowOvalEnd 5", "", "");
            case 43: // Oval6
            return createArrowMarker("msArrowOvalEnd_20_6", "msArrowOvalEnd 6", "", "");
            case 44: // Oval7
            return createArrowMarker("msArrowOvalEnd_20_7", "msArrowOvalEnd 7", "", "");
            case 45: // Oval8
            return createArrowMarker("msArrowOvalEnd_20_8", "msArrowOvalEnd 8", "", "");
            case 46: // Oval9
            return createArrowMarker("msArrowOvalEnd_20_9", "msArrowOvalEnd 9", "", "");
            case 47: // Stealth1
            return createArrowMarker("msArrowStealthEnd_20_1", "msArrowStealthEnd 1", "", "");
            case 48: // Stealth2
            return createArrowMarker("msArrowStealthEnd_20_2", "msArrowStealthEnd 2", "", "");
            case 49: // Stealth3
            return createArrowMarker("msArrowStealthEnd_20_3", "msArrowStealthEnd 3", "", "");
            case 50: // Stealth4
            return createArrowMarker("msArrowStealthEnd_20_4", "msArrowStealthEnd 4", "", "");
            case 51: // Stealth5
            return createArrowMarker("msArrowStealthEnd_20_5", "msArrowStealthEnd 5", "", "");
            case 52: // Stealth6
            return createArrowMarker("msArrowStealthEnd_20_6", "msArrowStealthEnd 6", "", "");
            case 53: // Stealth7
            return createArrowMarker("msArrowStealthEnd_20_7", "msArrowStealthEnd 7", "", "");
            case 54: // Stealth8
            return createArrowMarker("msArrowStealthEnd_20_8", "msArrowStealthEnd 8", "", "");
            case 55: // Stealth9
            return createArrowMarker("msArrowStealthEnd_20_9", "msArrowStealthEnd 9", "", "");
            default:
            return createArrowMarker("msArrowEnd_20_5", "msArrowEnd 5", "", "");
        }
    }

    /**
     * True when every child node has type 17 or 18, and also when there are no children.
     */
    static boolean allLinesHidden(StyledBox parent) {
        for (Node2 line : (NodeCollection<Node2>) parent.getChildNodes()) {
            if (line.getNodeType() != 18 && line.getNodeType() != 17) {
                return false;
            }
        }

        return true;
    }

    /**
     * The value starts after the first delimiter following key. That delimiter is a double quote
     * if one appears anywhere after key, otherwise a space. The value ends at the next quote, else
     * the next space, else the end of text. So `X \l "Target" \o` gives "Target", `X \l Target`
     * gives "Target", and an empty source or missing key gives "".
     */
    static String extractQuotedValue(String source, String key) {
        if (!StringUtils3.isNotEmpty(source)) {
            return "";
        } else {
            int comparison = SequenceConstants.DEFAULT_COMPARISON;
            int index = StringUtils2.indexOfMode(source, key, comparison);
            if (index == -1) {
                return "";
            } else {
                index += key.length();
                String delim;
                if (StringUtils2.indexOfFromMode(source, "\"", index, comparison) != -1) {
                    delim = "\"";
                } else {
                    delim = " ";
                }

                index = StringUtils2.indexOfFromMode(source, delim, index, comparison);
                if (index == -1) {
                    return "";
                } else {
                    ++index;
                    int end = StringUtils2.indexOfFromMode(source, "\"", index, comparison);
                    if (end == -1) {
                        end = StringUtils2.indexOfFromMode(source, " ", index, comparison);
                    }

                    if (end == -1) {
                        end = source.length();
                    }

                    // The end argument reduces to end, so this is the text from index up to end.
                    return source.substring(index, end - index + index);
                }
            }
        }
    }

    /**
     * Takes the text after key up to the next backslash or the end, with spaces stripped. For
     * example, "SEQ Figure \* ARABIC" with key "SEQ" gives "Figure". An empty source or missing
     * key gives "".
     */
    static String extractArgument(String source, String key) {
        if (!StringUtils3.isNotEmpty(source)) {
            return "";
        } else {
            int comparison = SequenceConstants.DEFAULT_COMPARISON;
            int index = StringUtils2.indexOfMode(source, key, comparison);
            if (index == -1) {
                return "";
            } else {
                index += key.length();
                int end = StringUtils2.indexOfFromMode(source, "\\", index, comparison);
                if (end == -1) {
                    end = source.length();
                }

                String value = source.substring(index, end - index + index);
                return StringUtils2.stripRepeatedChar(value, ' ');
            }
        }
    }

    /**
     * Prefixes a slash with no check, giving part names of the form isXmlPartPath compares
     * against; trimLeadingSlash works the other way.
     */
    static String toAbsolutePath(String relative) {
        return "/" + relative;
    }

    /**
     * Left alignment always returns 0, ignoring any indent offset. Right adds the section's
     * content width to the offset, and center defers to computeCenterOffset. Any alignment other
     * than 0 to 2 throws.
     */
    static double computeTabPosition(StyledBox parent, TabContext context) {
        double leftIndentOffset = leftIndentOffset(parent, context);
        // The paragraph's section (node type 2).
        FieldResult fieldResult = (FieldResult) parent.getAncestorOfType(2);
        int alignment = context.getAlignment();
        switch (alignment) {
            case 0:
            return 0.0D;
            case 1:
            return computeCenterOffset(parent, fieldResult, leftIndentOffset);
            case 2:
            return leftIndentOffset + fieldResult.getPageSetup().getContentWidth();
            default:
            throw new IllegalStateException("Unexpected alignment value.");
        }
    }

    /**
     * Only indent mode 0 produces an offset. Indent values are divided by 20, converting twips to
     * points.
     */
    private static double leftIndentOffset(StyledBox parent, TabContext context) {
        DocumentProperties indents = parent.getProps();
        int indentMode = context.getIndentMode();
        double offset = 0.0D;
        if (indentMode == 0) {
            int leftIndent = indents.getLeftIndent();
            if (indents.getFirstLineIndent() > leftIndent) {
                offset = (double) (indents.getFirstLineIndent() - leftIndent) / 20.0D;
            }

            if (Math.abs(indents.getHangingIndent()) > leftIndent) {
                offset = (double) (Math.abs(indents.getHangingIndent()) - leftIndent) / 20.0D;
            }

            // Only right alignment also adds the right indent.
            if (context.getAlignment() == 2) {
                offset += (double) indents.getRightIndent() / 20.0D;
            }
        }

        return offset;
    }

    private static double computeCenterOffset(StyledBox parent, FieldResult fieldResult, double leftIndentOffset) {
        // A paragraph in a table cell centres within the cell.
        if (parent.getParentNode() instanceof PropertyElement) {
            // The cell width minus both paddings, halved, then shifted by the indent offset.
            SettingsAccessor odfTextColumnFormatResourceReader = ((PropertyElement) parent.getParentNode()).getSiblingView();
            return ((odfTextColumnFormatResourceReader.getWidth() - odfTextColumnFormatResourceReader.getLeftPadding()) - odfTextColumnFormatResourceReader.getRightPadding()) / 2.0D + leftIndentOffset;
        } else {
            // Outside a table the centre is half of one text column: content width minus the
            // spacing between columns, divided by the column count. Example: 468 with 2 columns
            // and 720 twips of spacing (36) gives (468 - 36) / 2 = 216, halved to 108.
            ColumnInfo odfTableColumnFormatResourceReader = fieldResult.getSettings();
            double contentWidth = fieldResult.getPageSetup().getContentWidth();
            double columnSpacing = (double) odfTableColumnFormatResourceReader.getColumnSpacing() / 20.0D;
            int columnsNumber = odfTableColumnFormatResourceReader.getColumnCount();
            return ((contentWidth - columnSpacing * (double) (columnsNumber - 1)) / (double) columnsNumber) / 2.0D + leftIndentOffset;
        }
    }

    /**
     * Divides the value by the same per-style factor table that arrowSizeFactor multiplies by,
     * scales it by 72/2.54 and converts it to eighths. Example: style 10 and value 1.0 give 0.2 ×
     * 28.35 = 5.67, and 8 × 5.67 rounds to 45.
     */
    static int toEighthPoints(LineFormat format, double value) {
        double factor;
        switch (format.getStyle()) {
            case 3:
            factor = 3.0D;
            break;
            case 10:
            case 21:
            factor = 5.0D;
            break;
            case 11:
            case 12:
            factor = 2.5D;
            break;
            case 14:
            case 15:
            factor = 2.0D;
            break;
            case 17:
            case 18:
            factor = 3.25D;
            break;
            case 16:
            case 19:
            case 20:
            factor = 3.0D;
            break;
            case 13:
            case 24:
            case 25:
            factor = 1.5D;
            break;
            default:
            factor = 1.0D;
        }

        double adjusted = value / factor;
        return toEighths(adjusted * 28.34645669291339D);
    }

    /**
     * Only the background colour is set, and a null descriptor is replaced by a new one.
     * "transparent" sets Color2.EMPTY here, not the TRANSPARENT that parseColor returns for the
     * same text.
     */
    static BorderDescriptor applyBorderColor(String extractedColor, BorderDescriptor descriptor) {
        if (descriptor == null) {
            descriptor = new BorderDescriptor();
        }

        descriptor.setBackgroundColor("transparent".equals(extractedColor) ? Color2.EMPTY : parseColor(extractedColor));
        return descriptor;
    }

    /**
     * With a scale of about 1, the channel is taken from the right colour when the left one is
     * transparent and from the left colour otherwise. Otherwise the code takes one of three cases.
     * When both channels are 0, the result is 0 if only the left colour is transparent and 255 -
     * 255 × scale in any other state. A left channel of 255 takes the right channel. Any other
     * pair gives max - |difference| × scale, e.g. 200 and 100 at 0.25 give 175.
     */
    private static String blendChannel(Color2 borderLeft, Color2 borderRight, int leftChannel, int rightChannel, double borderScale) {
        if (MathUtil.nearlyEquals(borderScale, 1.0D)) {
            int rightTransparencyPrefix;
            if (borderLeft.isTransparent()) {
                rightTransparencyPrefix = rightChannel;
            } else {
                rightTransparencyPrefix = leftChannel;
            }

            return NumberFormatHelper.toHexByte(rightTransparencyPrefix);
        } else {
            int transparencyPrefix = 0;
            if (leftChannel == 0 && rightChannel == 0) {
                double temp;
                if (borderLeft.isTransparent() && !borderRight.isTransparent()) {
                    temp = (double) rightChannel;
                    transparencyPrefix = (int) (temp - temp * borderScale);
                } else {
                    transparencyPrefix = (int) (255.0D - 255.0D * borderScale);
                }
            } else if (leftChannel == 255) {
                return NumberFormatHelper.toHexByte(rightChannel);
            } else {
                int max = Math.max(leftChannel, rightChannel);
                transparencyPrefix = (int) ((double) max - Math.abs(leftChannel - rightChannel) * borderScale);
            }

            // Keeps the low 8 bits, so out-of-range results wrap, e.g. -1 becomes 255 and 256
            // becomes 0.
            transparencyPrefix = (byte) transparencyPrefix & 255;
            return NumberFormatHelper.toHexByte(transparencyPrefix);
        }
    }

    /**
     * Same as getSelectedValue with null for the false case.
     */
    static String getOptionalValue(BoolExpr expr, IndexedStore3 source, int id, String trueValue) {
        return getSelectedValue(expr, source, id, trueValue, null);
    }

    /**
     * A null evaluation gives null; otherwise the result must be a Boolean and picks trueValue or
     * falseValue.
     */
    static String getSelectedValue(BoolExpr expr, IndexedStore3 source, int id, String trueValue, String falseValue) {
        Object value = expr.evaluate(source, id);
        return value != null ? (!((Boolean) value).booleanValue() ? falseValue : trueValue) : null;
    }

    /**
     * A "%" suffix divides the number by 100, and text without it is taken as a fraction already.
     * invertFraction gives 1 - fraction, so "25%" becomes 0.75 before the fixed-point conversion.
     */
    private static int parsePercentage(String text, boolean invertFraction) {
        double fraction;
        if (StringUtils2.endsWithMode(text, "%", SequenceConstants.DEFAULT_COMPARISON)) {
            fraction = NumberFormatHelper.parseDouble(text.replace("%", "")) / 100.0D;
        } else {
            fraction = NumberFormatHelper.parseDouble(text);
        }

        return CoordinateCodec.toFixedPoint(invertFraction ? 1.0D - fraction : fraction);
    }

    /**
     * The first item whose part name equals the filter's name decides the result through its
     * isImage flag; a null list or no match gives false.
     */
    static boolean hasMatchingFlag(PackagePart nameFilter, ArrayList<PictureRef> items) {
        if (items == null) {
            return false;
        } else {
            Iterator<PictureRef> iterator = items.iterator();

            while(iterator.hasNext()) {
                PictureRef descriptor = iterator.next();
                if (StringUtils2.equalsNullSafe(descriptor.getPartName(), nameFilter.getName())) {
                    return descriptor.isImage();
                }
            }

            return false;
        }
    }

    private static boolean isValidFileName(String path) {
        return StringUtils3.isNotEmpty(path) && StringUtils2.indexOfAny(path, forbiddenChars) == -1;
    }

    /**
     * Transparent colours print as Color2.DEFAULT instead of being dropped.
     */
    static String colorToHexString(Color2 color) {
        return colorToHex(color, true);
    }

    /**
     * Exact, case-sensitive match against four package part names, each with a leading slash.
     */
    static boolean isXmlPartPath(String path) {
        return "/content.xml".equals(path) || "/meta.xml".equals(path) || "/settings.xml".equals(path) || "/styles.xml".equals(path);
    }

    /**
     * Only values with a "%" and without "super" or "sub" count; every other value gives 0. The
     * number before the "%" is rounded first, then scaled: "33%" of 200 gives 66, and "50.6%" of
     * 200 gives 51 × 2 = 102.
     */
    static int percentOf(String value, int total) {
        int comparison = SequenceConstants.DEFAULT_COMPARISON;
        int index = StringUtils2.indexOfMode(value, "%", comparison);
        return !StringUtils3.isNotEmpty(getScriptPosition(value)) && index != -1
            ? MathUtil.roundToInt(MathUtil
                .roundToInt(NumberFormatHelper.parseDouble(value.substring(0, index + 0)))
                * total / 100.0D)
            : 0;
    }

    static String trimLeadingSlash(String value) {
        return StringUtils2.stripLeadingChar(value, '/');
    }

    /**
     * half must be an Integer, or the cast throws; it is halved before formatting, so 25 becomes
     * 12.5.
     */
    static String formatHalfValue(Object half) {
        double value = (double) ((Integer) half).intValue() / 2.0D;
        return StringUtils2.format("", NumberFormatHelper.formatNumber(value));
    }

    /**
     * "super" is tested first, so a value containing both words gives "super"; "" when neither
     * appears.
     */
    static String getScriptPosition(String value) {
        int comparison = SequenceConstants.DEFAULT_COMPARISON;
        if (StringUtils2.contains(value, "super", comparison)) {
            return "super";
        } else {
            return StringUtils2.contains(value, "sub", comparison) ? "sub" : "";
        }
    }

    /**
     * Converts a 16.16 fixed value to a whole percentage. invertFraction gives the complement:
     * 16384 is 25, printed as "75%" when inverted. formatPositivePercent passes true and
     * formatNegativePercent false.
     */
    private static String formatPercentValue(int percentValue, boolean invertFraction) {
        double percent = DecimalMath.rint((double) percentValue / 65536.0D * 100.0D);
        return StringUtils2.format("{0}%", NumberFormatHelper
            .formatNumber(invertFraction ? 100.0D - percent : percent));
    }

    /**
     * A picture contrast (16.16 fixed point, 65536 normal) as an ODF draw:contrast percentage
     * change: 65536 gives "0%", 131072 "100%", 0 "-100%".
     */
    static String formatPercentValue(int contrast) {
        double percent = DecimalMath.rint((double) contrast / 65536.0D * 100.0D) - 100.0D;
        // Only the upper bound is clamped: 196608 (200) gives "100%", while values below 0 can go
        // below -100%.
        if (percent > 100.0D) {
            percent = 100.0D;
        }
        return StringUtils2.format("{0}%", NumberFormatHelper.formatNumber(percent));
    }

    static String toCssName(String cssName) {
        return UriUtils.stripFileUriPrefix(cssName);
    }

    static boolean isSeparatorType(FieldNode2 value) {
        return value.getKind() == 8 || value.getKind() == 13;
    }

    /**
     * "none" gives false. Otherwise the second space-separated token is read as a length and must
     * be positive; a value with only one token makes the array index throw.
     */
    static boolean hasBorderStyle(String borderValue) {
        return !"none".equals(borderValue) && LengthParser.toPoints(StringUtils2.splitChar(borderValue, ' ')[1]) > 0;
    }

    // Rounds to eighths; a positive value never rounds down to zero.
    private static int toEighths(double eighths) {
        int value = MathUtil.roundToInt(8.0D * eighths);
        return value == 0 && eighths > 0.0D ? 1 : value;
    }

    /**
     * A name passes unchanged when it starts with a letter and the rest are letters, digits or
     * underscores; null or empty is returned as is. Otherwise the first character, if blankFirst
     * matches it, is replaced by "_hex_" of its code. Each blankSecond match in the rest is then
     * replaced, at every occurrence in the result, by "_hex_" of its first character.
     * normalizeName reverses this form.
     */
    static String toIdentifier(String source) {
        if (!StringUtils3.isNotEmpty(source)) {
            return source;
        } else {
            boolean isValid = true;

            for(int i = 0; i < source.length(); ++i) {
                char ch = source.charAt(i);
                // At position 0 only a letter is allowed; later, digits and underscores are too.
                if (!StringUtils3.isLetter(ch) && (!StringUtils3.isDigit(ch) || i == 0) && (ch != '_' || i == 0)) {
                    isValid = false;
                    break;
                }
            }

            if (isValid) {
                return source;
            } else {
                String form = source.substring(0, 1);
                ArrayList<RegexMatcher> matches = app.layout2.OdfStyleUtil.blankFirst.findAll(form);
                String result = source;
                if (matches.size() > 0) {
                    String hex = StringUtils2.format("_{0}_", NumberFormatHelper.toHexCode(matches.get(0).getGroup().charAt(0)));
                    result = StringUtils2.format("{0}{1}", hex, source.substring(1));
                }

                String restText = source.substring(1);
                matches = app.layout2.OdfStyleUtil.blankSecond.findAll(restText);
                Iterator<RegexMatcher> iterator = matches.iterator();

                while(iterator.hasNext()) {
                    RegexMatcher matcher2 = iterator.next();
                    String hex = StringUtils2.format("_{0}_", NumberFormatHelper.toHexCode(matcher2.getGroup().charAt(0)));
                    result = result.replace(matcher2.getGroup(), hex);
                }

                return result;
            }
        }
    }

    /** Same as {@link #formatHalfFraction(int)}: a 16.16 fixed value as a decimal number. */
    static String formatFraction(int value) {
        return formatHalfFraction(value);
    }

    static String formatHalfFraction(int value) {
        double fraction = (double)value / 65536.0D;
        return NumberFormatHelper.formatDecimal(fraction);
    }

    /**
     * Returned unchanged when every character is a letter, digit or underscore and there are fewer
     * than two underscores. Otherwise each non-empty blankThird match is decoded: its underscores
     * are stripped, the rest is read as hex, and every occurrence is replaced by that character,
     * e.g. "_41_" becomes "A".
     */
    static String normalizeName(String value) {
        if (!StringUtils3.isNotEmpty(value)) {
            return value;
        } else {
            boolean firstGood = true;
            int underscoreCount = 0;

            for(int i = 0; i < value.length(); ++i) {
                char ch = value.charAt(i);
                if (!StringUtils3.isLetterOrDigit(ch) && ch != '_') {
                    firstGood = false;
                    break;
                }

                if (ch == '_') {
                    ++underscoreCount;
                }
            }

            if (!firstGood || underscoreCount >= 2) {
                ArrayList<RegexMatcher> matches = app.layout2.OdfStyleUtil.blankThird.findAll(value);
                Iterator<RegexMatcher> matchIterator = matches.iterator();

                inner:
                while(true) {
                    RegexMatcher matcher;
                    // Skips empty matches; the labelled break ends the whole scan once the matches
                    // run out.
                    do {
                        if (!matchIterator.hasNext()) {
                            break inner;
                        }

                        matcher = matchIterator.next();
                    } while(!StringUtils3.isNotEmpty(matcher.getGroup()));

                    String val = matcher.getGroup();
                    String hex = StringUtils2.stripRepeatedChar(val, '_');
                    String num = Character.toString((char) NumberFormatHelper.parseHex(hex));
                    value = value.replace(val, num);
                }
            }

            return value;
        }
    }

    /**
     * Reads a 16.16 fixed angle in degrees and returns tenths of a degree. Negative inputs are
     * shifted by 180 first, then reduced modulo 360. Example: 90 × 65536 gives 900, and -90 ×
     * 65536 gives 90 and then 900.
     */
    static String formatAngle(int value) {
        double angle = (double)value / 65536.0D;
        angle += (double)(value < 0 ? 180 : 0);
        angle %= 360.0D;
        angle *= 10.0D;
        return NumberFormatHelper.formatDecimal(angle);
    }

    /**
     * Inverted: "25%" is stored as the fixed form of 0.75.
     */
    static int parseSignedPercent(String value) {
        return parsePercentage(value, true);
    }

    /**
     * Identity for 0, 1 and 2; any other code throws.
     */
    static int toAlignment(int align) {
        switch (align) {
            case 0:
            return 0;
            case 1:
            return 1;
            case 2:
            return 2;
            default:
            throw new IllegalStateException("Unexpected alignment value.");
        }
    }

    /**
     * Not inverted: "25%" is stored as the fixed form of 0.25.
     */
    static int parseUnsignedPercent(String value) {
        return parsePercentage(value, false);
    }

    /**
     * A fixed table from these leader codes to tab leader codes, not the same codes that
     * toLeaderType keeps (0 gives 1, 3 gives 0); any other code throws.
     */
    static int toLeaderStyle(int odfType) {
        switch (odfType) {
            case 0:
            return 1;
            case 1:
            return 2;
            case 2:
            return 5;
            case 3:
            return 0;
            case 4:
            return 3;
            default:
            throw new IllegalStateException("Unexpected leader character value.");
        }
    }

    /**
     * "transparent" gives TRANSPARENT, and text not starting with '#' gives EMPTY. After the '#',
     * six hex digits make a three-channel colour, and eight make a four-argument colour from the
     * byte pairs in order. Any other length, such as "#FFF", gives EMPTY. An empty string throws
     * at charAt(0).
     */
    static Color2 parseColor(String value) {
        if ("transparent".equals(value)) {
            return Color2.TRANSPARENT;
        } else if (value.charAt(0) != '#') {
            return Color2.EMPTY;
        } else {
            value = StringUtils2.stripLeadingChar(value, '#');
            if (value.length() == 6) {
                return new Color2(NumberFormatHelper.parseHex(value.substring(0, 2)),
                    NumberFormatHelper.parseHex(value.substring(2, 4)), NumberFormatHelper
                        .parseHex(value
                            .substring(4, 6)));
            } else {
                return value.length() == 8 ? new Color2(NumberFormatHelper.parseHex(value
                    .substring(0, 2)), NumberFormatHelper.parseHex(value.substring(2, 4)), NumberFormatHelper.parseHex(value
                        .substring(4, 6)), NumberFormatHelper.parseHex(value.substring(6, 8))) : Color2.EMPTY;
            }
        }
    }

    /**
     * True for a Java whitespace character or a space character as CodePoints defines it.
     */
    static boolean isSpacingType(int num) {
        return Character.isWhitespace(num) || CodePoints.isSpaceChar(num);
    }

    /**
     * Only "italic" sets the flag; "oblique" and everything else count as not italic.
     */
    static BoolExpr parseFontStyle(String style) {
        return "italic".equals(style) ? BoolExpr.TRUE : BoolExpr.FALSE;
    }

    static String formatPositivePercent(int percent) {
        return formatPercentValue(percent, true);
    }

    /**
     * Blank text means 12 points. A percentage is taken relative to 12 points, so "150%" gives 18
     * points. Any other text is parsed as a length.
     */
    static int parseFontSize(String sizeText) {
        if (NumberFormatHelper.isBlank(sizeText)) {
            return CoordinateCodec.pointsToUnits(12.0D);
        } else {
            return StringUtils2.endsWithMode(sizeText, "%", SequenceConstants.DEFAULT_COMPARISON) ? CoordinateCodec.pointsToUnits(NumberFormatHelper
                .parseDouble(sizeText.replace("%", "")) / 100.0D * 12.0D) : LengthParser
                    .parsePointsInt(sizeText);
        }
    }

    static String formatNegativePercent(int percent) {
        return formatPercentValue(percent, false);
    }

    /**
     * Strips every "%" and divides by 100, so "50" and "50%" both give 0.5.
     */
    private static double parseFraction(String nfText) {
        return NumberFormatHelper.parseDouble(nfText.replace("%", "")) / 100.0D;
    }

    /**
     * A 16.16 fraction as a whole percentage: 32768 gives "50%".
     */
    static String formatPercentFraction(int fixedPercent) {
        return toPercent((double)fixedPercent / 65536.0D);
    }

    /**
     * The inverse of formatPercentFraction: "50%" gives the fixed form of 0.5.
     */
    static int parseRoundedPercent(String text) {
        return CoordinateCodec.toFixedPoint(parseFraction(text));
    }

    /**
     * The value is doubled before conversion: 16384 gives "50%".
     */
    static String formatDoubledPercent(int fixedValue) {
        return toPercent((double)(fixedValue * 2) / 65536.0D);
    }

    /**
     * The inverse of formatDoubledPercent: "50%" gives the fixed form of 0.25.
     */
    static int parseHalfPercent(String value) {
        double half = parseFraction(value) / 2.0D;
        return CoordinateCodec.toFixedPoint(half);
    }

    /**
     * The fraction is mapped through fractionToUnit and then recentred, so a unit value of 0.5
     * prints "0%". parseCenteredPercent below applies the reverse steps.
     */
    static String formatCenteredPercent(int fixedPercent) {
        double value = (double)fixedPercent / 65536.0D;
        value = (MathUtil2.fractionToUnit(value) - 0.5D) * 2.0D;
        return toPercent(value);
    }

    /**
     * Undoes formatCenteredPercent: the fraction is halved and shifted by 0.5 before
     * percentToFactor.
     */
    static int parseCenteredPercent(String text) {
        double fraction = parseFraction(text);
        double centered = MathUtil2.percentToFactor(fraction / 2.0D + 0.5D);
        return CoordinateCodec.toFixedPoint(centered);
    }

    /**
     * Both arguments must be Integers. The ratio is rounded to a whole percent, clamped to ±100,
     * and a zero denominator gives 0: 3 and 4 give "75% 100%", and 5 and 4 give "100% 100%".
     */
    static String formatRelativeWidth(Object numerator, Object denominator) {
        int baseTotal = (Integer)denominator;
        int percent = baseTotal == 0 ? 0 : MathUtil.roundToInt(((Integer)numerator).intValue() * 100.0D / (double)baseTotal);
        percent = Math.abs(percent) > 100 ? Integer.signum(percent) * 100 : percent;
        return StringUtils2.format("{0}% 100%", NumberFormatHelper.formatNumber(percent));
    }

    /**
     * Only the field codes "path" and "full" get the switched form built below; any other code
     * gives a bare "FILENAME".
     */
    static String buildFilenameField(String fieldCode) {
        String pathType;
        if (!"path".equals(fieldCode) && !"full".equals(fieldCode)) {
            pathType = null;
        } else {
            pathType = "";
        }

        return pathType == null ? "FILENAME" : StringUtils2.format("FILENAME \\* \\{0} \\*", pathType);
    }

    static String getFilenameFormat(String fileName) {
        if (StringUtils2.indexOfMode(fileName, "", SequenceConstants.DEFAULT_COMPARISON) != -1) {
            return "full";
        } else {
            return "name-and-extension";
        }
    }

    /**
     * Names at positions 7 to 10 of knownNames map to the ROMAN, roman, ALPHABETIC and alphabetic
     * switches, in that order; any other name gives null.
     */
    static String getNumberFormatSwitch(String value) {
        switch (knownNames.indexOf(value)) {
            case 7:
            return " \\* ROMAN";
            case 8:
            return " \\* roman";
            case 9:
            return " \\* ALPHABETIC";
            case 10:
            return " \\* alphabetic";
            default:
            return null;
        }
    }

    /**
     * Null when the value has no "\*". The four words are then tried in a fixed order, so the
     * first one found decides, and null comes back when none appears.
     */
    static String getCaseFormatSwitch(String value) {
        int comparison = SequenceConstants.DEFAULT_COMPARISON;
        if (StringUtils2.indexOfMode(value, "\\*", comparison) == -1) {
            return null;
        } else if (StringUtils2.indexOfMode(value, "ROMAN", comparison) != -1) {
            return "";
        } else if (StringUtils2.indexOfMode(value, "roman", comparison) != -1) {
            return "";
        } else if (StringUtils2.indexOfMode(value, "ALPHABETIC", comparison) != -1) {
            return "";
        } else {
            return StringUtils2.indexOfMode(value, "alphabetic", comparison) != -1
                    ? ""
                    : null;
        }
    }

    /**
     * The argument that follows a word of a field code: the field name ("SEQ", "MERGEFIELD",
     * "REF", "DOCPROPERTY") or a switch ("\b", "\f", "\t"; a name given without the backslash,
     * like "o", also matches the switch "\o"). Words are compared ignoring case. A quoted argument
     * is returned with its quotes (callers strip them). Empty when the word is absent or is
     * followed by nothing or by another switch. Example: SEQ Figure \* ARABIC gives "Figure" for
     * "SEQ"; TOC \o "1-3" \h gives "\"1-3\"" for "o".
     */
    static String getSwitchArgument(String fieldCode, String name) {
        if (fieldCode == null || name == null) {
            return "";
        }
        int length = fieldCode.length();
        int i = 0;
        while (i < length) {
            while (i < length && Character.isWhitespace(fieldCode.charAt(i))) {
                i++;
            }
            if (i >= length) {
                break;
            }
            int start = i;
            // A quoted word is consumed as one token, so a switch inside quotes, as in `SEQ "a \o
            // b"`, is never taken as a match.
            i = fieldTokenEnd(fieldCode, i);
            String token = fieldCode.substring(start, i);
            boolean match = token.equalsIgnoreCase(name)
                    || (!name.startsWith("\\") && token.equalsIgnoreCase("\\" + name));
            if (match) {
                while (i < length && Character.isWhitespace(fieldCode.charAt(i))) {
                    i++;
                }
                if (i >= length) {
                    return "";
                }
                String argument = fieldCode.substring(i, fieldTokenEnd(fieldCode, i));
                return argument.startsWith("\\") ? "" : argument;
            }
        }
        return "";
    }

    /** The end of the field code word starting at start: a quoted string through its closing quote. */
    private static int fieldTokenEnd(String fieldCode, int start) {
        // start must be inside the text. An unterminated quote runs to the end of the text.
        int length = fieldCode.length();
        if (fieldCode.charAt(start) == '"') {
            int close = fieldCode.indexOf('"', start + 1);
            return close < 0 ? length : close + 1;
        }
        int i = start;
        while (i < length && !Character.isWhitespace(fieldCode.charAt(i))) {
            i++;
        }
        return i;
    }

    /**
     * The value runs from just after "SET " to the first quote, else the first space, else the
     * end. Spaces and quotes are then stripped. "SET Name \"value\"" gives "Name", while text that
     * starts with a quote after the keyword gives "". Empty text or no "SET " gives "".
     */
    static String parseSetValue(String fieldText) {
        if (!StringUtils3.isNotEmpty(fieldText)) {
            return "";
        } else {
            int comparison = SequenceConstants.DEFAULT_COMPARISON;
            int index = StringUtils2.indexOfMode(fieldText, "SET ", comparison);
            if (index == -1) {
                return "";
            } else {
                fieldText = StringUtils2.stripRepeatedChar(fieldText.substring(index + 4), ' ');
                int end = StringUtils2.indexOfMode(fieldText, "\"", comparison);
                if (end == -1) {
                    end = StringUtils2.indexOfMode(fieldText, " ", comparison);
                }

                if (end == -1) {
                    end = fieldText.length();
                }

                String value = fieldText.substring(0, end + 0);
                return StringUtils2.stripRepeatedChar(StringUtils2.stripRepeatedChar(value, ' '), '"');
            }
        }
    }

    /**
     * Returns the text between the first pair of quotes after "\@", e.g. `DATE \@ "dd.MM.yyyy"`
     * gives dd.MM.yyyy; no "\@" or no closing quote gives null.
     */
    static String parseQuotedAttribute(String fieldText) {
        int comparison = SequenceConstants.DEFAULT_COMPARISON;
        int index = StringUtils2.indexOfMode(fieldText, "\\@", comparison);
        if (index == -1) {
            return null;
        } else {
            int s = StringUtils2.indexOfFromMode(fieldText, "\"", index, comparison) + 1;
            int e = StringUtils2.indexOfFromMode(fieldText, "\"", s, comparison);
            return e != -1 ? fieldText.substring(s, e - s + s) : null;
        }
    }

    static int parseAngle(String angleText) {
        String numberText = angleText.replace("grad", "").replace("", "").replace("", "");
        double convertedValue = NumberFormatHelper.parseDouble(numberText);
        int comparison = SequenceConstants.DEFAULT_COMPARISON;
        int angle;
        // A "grad" suffix is scaled by 0.9 (100grad gives 90 degrees). The next branch scales by
        // 180/π, converting radians to degrees, and any other text is taken as degrees.
        if (StringUtils2.endsWithMode(angleText, "grad", comparison)) {
            angle = CoordinateCodec.toFixedPoint(convertedValue * 0.9D);
        } else if (StringUtils2.endsWithMode(angleText, "", comparison)) {
            angle = CoordinateCodec.toFixedPoint(convertedValue * 180.0D / 3.141592653589793D);
        } else {
            angle = CoordinateCodec.toFixedPoint(NumberFormatHelper.parseDouble(numberText));
        }

        return angle;
    }

    /**
     * Passes the parsed number to CoordinateCodec.toFixedPoint, like the percentage parsers,
     * rather than truncating it to an int.
     */
    static int parseInteger(String text) {
        return CoordinateCodec.toFixedPoint(NumberFormatHelper.parseDouble(text));
    }

    /**
     * Positions in this table are read by the switches in isIndexName (0–6), getNumberFormatSwitch
     * (7–10) and arrowMarkerFor (11–55); inserting or moving an entry shifts every later position.
     */
    private static final StringIndexMap2 knownNames;

    static {
        // Runs after the first static block, in source order, and before any method can be called,
        // so resolvePath and the switch methods always see these values.
        pathSeparators = new char[] { '\\', '/' };
        knownNames = new StringIndexMap2("table-of-content", "alphabetical-index", "illustration-index", "table-index",
            "object-index", "user-index", "bibliography", "", "", "", "", "ArrowShortNarrow",
            "ArrowMediumNarrow", "ArrowLongNarrow", "ArrowShortMedium", "ArrowMediumMedium",
            "ArrowLongMedium", "ArrowShortWide", "ArrowMediumWide", "ArrowLongWide", "DiamondShortMedium",
            "DiamondMediumMedium", "DiamondLongNarrow", "DiamondShortNarrow", "DiamondMediumNarrow",
            "DiamondMediumWide", "DiamondShortWide", "DiamondLongMedium", "DiamondLongWide",
            "OpenShortMedium", "OpenMediumMedium", "OpenLongNarrow", "OpenShortNarrow", "OpenMediumNarrow",
            "OpenMediumWide", "OpenShortWide", "OpenLongMedium", "OpenLongWide", "OvalShortMedium",
            "OvalMediumMedium", "OvalLongNarrow", "OvalShortNarrow", "OvalMediumNarrow", "OvalMediumWide",
            "OvalShortWide", "OvalLongMedium", "OvalLongWide", "BlockShortMedium", "BlockMediumMedium",
            "BlockLongNarrow", "BlockShortNarrow", "BlockMediumNarrow", "BlockMediumWide", "BlockShortWide",
            "BlockLongMedium", "BlockLongWide");
    }
}
