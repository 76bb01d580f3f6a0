/*
 * Collects frame and picture properties from a ParseContext key/value list into package-visible
 * fields. The constructor takes the strict flag and flags from the WriteContext, then visits every
 * entry in index order, casts each value by its key and stores it. Many values are turned into
 * text through NumberFormatHelper, JustifyUtil, AlignmentMapper, NameBuilder or
 * PreferredWidth.fromTwips. Two counters are kept alongside the values, and after the loop a
 * default for key 4240 may be filled in from the context when text boxes are not enabled.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;

final class PictureProperties
{
    /**
     * Stays true unless key 4350 sets it.
     */
    boolean visible = true;
    String reservedText = null;
    /**
     * Copy of writeContext.isStrict(); it is passed to the formatters and decides whether key 4230
     * counts as a record.
     */
    boolean wide;
    /**
     * Holds writeContext.getFlags().
     */
    int codePage;
    int rowSpan;
    int colSpan;
    String label;
    String subject;
    String author;
    boolean hidden;
    String notes;
    String summary;
    String direction;
    boolean locked;
    Object markup;
    PreferredWidth borderStyle;
    BorderDescriptor borderDescriptor;
    PreferredWidth shadowStyle;
    PreferredWidth fillStyle;
    PreferredWidth lineStyle;
    PreferredWidth backgroundStyle;
    String footer;
    String header;
    int rowCount;
    int columnCount;
    Object textBoxValue;
    PreferredWidth frameStyle;
    String keywords;
    String description;
    String fontFamily;
    String fontName;
    String fontScheme;
    String altFontName;
    String languageCode;
    String justification;
    String textFace;
    /**
     * Raised by keys 5015, 4010, 4040, 4120 and 4290, and by 4360. Key 4520 raises it only in
     * strict mode, and 4250 and 4260 only with positive values.
     */
    int flagCount;
    String objectName;
    String objectParam;
    LineFormat clipPath;
    LineFormat fillPattern;
    LineFormat outlinePath;
    LineFormat shadowPath;
    LineFormat textPath;
    LineFormat pictureData;
    Object enabled;
    PreferredWidth colorStyle;
    String rawText;
    /**
     * Raised after the switch for keys 4010, 4020, 4050 to 4100, 4140, 4290 and 4300 to 4340. It
     * is also raised for 4230 when wide and for 4240 when text boxes are disabled, then adjusted
     * once after the loop.
     */
    int recordCount;
    String resolvedName;

    PictureProperties(final ParseContext oParams, final boolean enableTextBox, final WriteContext writeContext) {
        this.wide = writeContext.isStrict();
        this.codePage = writeContext.getFlags();
        // A repeated key overwrites the earlier value, but its counters rise each time. An (int)
        // cast on a value that is not an Integer throws ClassCastException, and on a null value it
        // throws NullPointerException.
        for (int i = 0; i < oParams.getCount(); ++i) {
            final int key = oParams.keyAt(i);
            final Object value = oParams.valueAt(i);
            // "break" counts the entry as a record, "continue" skips the count
            switch (key) {
                case 5000: {
                    this.author = (String)value;
                    continue;
                }
                case 5010: {
                    this.subject = (String)value;
                    continue;
                }
                case 5015: {
                    this.label = NumberFormatHelper.intToText((int)value);
                    ++this.flagCount;
                    continue;
                }
                case 5104: {
                    this.colSpan = (int)value;
                    continue;
                }
                case 5105: {
                    this.rowSpan = (int)value;
                    continue;
                }
                case 4005: {
                    final Integer integer = (Integer)value;
                    // Zero means no style; any other id is resolved to a name through getStyleId.
                    if (integer.intValue() != 0) {
                        this.resolvedName = writeContext.getStyleId(integer);
                    }
                    continue;
                }
                case 4010: {
                    this.rawText = AlignmentMapper.formatJustification((int)value, this.wide, writeContext.getFlags());
                    ++this.flagCount;
                    break;
                }
                case 4020: {
                    this.colorStyle = PreferredWidth.fromTwips((int)value);
                    break;
                }
                case 4040: {
                    this.enabled = (Boolean)value;
                    ++this.flagCount;
                    continue;
                }
                case 4050: {
                    this.pictureData = (LineFormat)value;
                    break;
                }
                case 4060: {
                    this.textPath = (LineFormat)value;
                    break;
                }
                case 4070: {
                    this.shadowPath = (LineFormat)value;
                    break;
                }
                case 4080: {
                    this.outlinePath = (LineFormat)value;
                    break;
                }
                case 4090: {
                    this.fillPattern = (LineFormat)value;
                    break;
                }
                case 4100: {
                    this.clipPath = (LineFormat)value;
                    break;
                }
                case 4140: {
                    this.textFace = NumberFormatHelper.formatIntPad4(ParseContext.mapValue((int)value));
                    break;
                }
                case 4150: {
                    final int intValue;
                    // The value 2 leaves justification null; keys 4160, 4200 and 4180 below skip 0
                    // the same way.
                    if ((intValue = (int)value) != 2) {
                        this.justification = JustifyUtil.horizontalRelativeName(intValue);
                    }
                    continue;
                }
                case 4160: {
                    final int intValue;
                    if ((intValue = (int)value) != 0) {
                        this.languageCode = JustifyUtil.verticalRelativeName(intValue);
                    }
                    continue;
                }
                case 4170: {
                    // Stored as the text of one more than the given value, so 0 becomes the text
                    // for 1; key 4190 does the same.
                    this.altFontName = NumberFormatHelper.intToText((int)value + 1);
                    continue;
                }
                case 4190: {
                    this.fontName = NumberFormatHelper.intToText((int)value + 1);
                    continue;
                }
                case 4200: {
                    final int intValue;
                    if ((intValue = (int)value) != 0) {
                        this.fontFamily = JustifyUtil.verticalName(intValue);
                    }
                    continue;
                }
                case 4180: {
                    final int intValue;
                    if ((intValue = (int)value) != 0) {
                        this.fontScheme = JustifyUtil.horizontalName(intValue);
                    }
                    continue;
                }
                case 4120: {
                    ++this.flagCount;
                    // The entry's own value is ignored, and height and height rule are read from
                    // oParams instead. A height rule of 0 leaves objectParam null.
                    this.objectName = NumberFormatHelper.intToText(oParams.getHeight());
                    final int secondaryId;
                    if ((secondaryId = oParams.getHeightRule()) != 0) {
                        this.objectParam = AlignmentMapper.formatLineRule(secondaryId, this.wide);
                    }
                    continue;
                }
                case 4500: {
                    this.summary = NumberFormatHelper.intToText((int)value);
                    continue;
                }
                case 4510: {
                    this.notes = NumberFormatHelper.intToText((int)value);
                    continue;
                }
                case 4210: {
                    this.description = NumberFormatHelper.intToText((int)value);
                    continue;
                }
                case 4220: {
                    this.keywords = NumberFormatHelper.intToText((int)value);
                    continue;
                }
                case 4230: {
                    // Always stored, but counted as a record only in wide mode.
                    this.frameStyle = (PreferredWidth)value;
                    if (this.wide) {
                        break;
                    }
                    continue;
                }
                case 4240: {
                    // Kept only when text boxes are not enabled; otherwise the entry is dropped
                    // without being counted.
                    if (!enableTextBox) {
                        this.textBoxValue = value;
                        break;
                    }
                    continue;
                }
                case 4280: {
                    this.footer = NumberFormatHelper.intToText((int)value);
                    continue;
                }
                case 4270: {
                    this.header = NumberFormatHelper.intToText((int)value);
                    continue;
                }
                case 4290: {
                    this.backgroundStyle = (PreferredWidth)value;
                    ++this.flagCount;
                    break;
                }
                case 4300: {
                    this.lineStyle = PreferredWidth.fromTwips((int)value);
                    break;
                }
                case 4310: {
                    this.fillStyle = PreferredWidth.fromTwips((int)value);
                    break;
                }
                case 4320: {
                    this.shadowStyle = PreferredWidth.fromTwips((int)value);
                    break;
                }
                case 4330: {
                    this.borderDescriptor = (BorderDescriptor)value;
                    break;
                }
                case 4340: {
                    this.borderStyle = PreferredWidth.fromTwips((int)value);
                    break;
                }
                case 4350: {
                    this.visible = (boolean)value;
                    continue;
                }
                case 4360: {
                    this.markup = (Boolean)value;
                    ++this.flagCount;
                    continue;
                }
                case 4520: {
                    // The entry's value is never read; strict mode alone decides whether the
                    // picture is marked hidden.
                    if (writeContext.isStrict()) {
                        this.hidden = true;
                        ++this.flagCount;
                    }
                    continue;
                }
                case 4380: {
                    this.locked = (boolean)value;
                    continue;
                }
                case 4400: {
                    this.direction = NameBuilder.toIntegerString((int)value);
                    continue;
                }
                case 4250: {
                    // Zero or negative counts are still stored, but only positive ones raise
                    // flagCount; key 4260 behaves the same.
                    if ((this.columnCount = (int)value) <= 0) {
                        continue;
                    }
                    ++this.flagCount;
                    continue;
                }
                case 4260: {
                    if ((this.rowCount = (int)value) <= 0) {
                        continue;
                    }
                    ++this.flagCount;
                    continue;
                }
                default: {
                    continue;
                }
            }
            ++this.recordCount;
        }
        // When no 4240 entry was given, the context default is used and counted as a record. A
        // true value then removes one count, so a default of false adds 1 and a default of true
        // adds nothing; an explicit true entry nets 0 in the same way.
        if (!enableTextBox) {
            if (this.textBoxValue == null) {
                this.textBoxValue = oParams.getDefault(4240);
                ++this.recordCount;
            }
            if ((boolean)this.textBoxValue) {
                --this.recordCount;
            }
        }
    }
}
