/*
 * Holds formatting settings that are fixed once in the constructor from a Context2. The vertical
 * flag chooses the size limits. The symbolic flag decides whether the separators come from the
 * context's option keys and palette symbols or are derived from the mode and code numbers. The
 * ValueState overrides hand back the stored context, its workbook and the vertical flag.
 */
package app.layout;

abstract class TextFormatBase extends ValueState {
    public final Context2 settings;
    public final boolean symbolic;
    public final int mode;
    public final int code;
    public final boolean vertical;
    public final int maxCode;
    public final int maxBytes;
    public final boolean commaSeparated;
    public final char listSeparator;
    public final char pairSeparator;
    public final char pointSeparator;
    public final char decimalPoint;
    public final boolean allowExponent;
    public final Workbook2 metrics;
    boolean underlined = false;
    boolean struck = false;
    boolean overlined = false;

    protected TextFormatBase(Context2 settings, int mode, boolean symbolic, int code, boolean vertical) {
        this.settings = settings;
        this.metrics = settings.getWorkbook();
        this.symbolic = symbolic;
        this.mode = mode;
        this.code = code;
        this.vertical = vertical;
        // The limits depend only on vertical: 65535 and 255 when it is set, otherwise 1048575 and
        // 16383.
        if (vertical) {
            this.maxCode = 65535;
            this.maxBytes = 255;
        } else {
            this.maxCode = 1048575;
            this.maxBytes = 16383;
        }

        // The symbolic path takes all three separators from the option keys and the decimal point
        // from the palette symbols; exponent and commaSeparated are always false.
        if (symbolic) {
            SectionInfo sec = settings.getSettings();
            KeyValue format = settings.getOptions().getKeys();
            this.listSeparator = format.getListSeparator();
            this.pairSeparator = format.getPairSeparator();
            this.pointSeparator = format.getPointSeparator();
            this.decimalPoint = sec.getPalette().getSymbols().getDecimalSeparator();
            this.allowExponent = false;
            this.commaSeparated = false;
        } else {
            // Only the local parameter is replaced by the context's file format; the code field
            // already holds the constructor argument.
            if (code == 255 && (mode == 2 || mode == 1)) {
                code = settings.getFileFormat();
            }

            // The exponent is allowed only for these codes in modes 1 and 2; code 8 in mode 1
            // gives true, but in mode 3 gives false.
            switch (code) {
                case 6:
                case 7:
                case 8:
                case 9:
                case 16:
                    this.allowExponent = mode == 2 || mode == 1;
                    break;
                default:
                    this.allowExponent = false;
            }

            // codes 14, 59 and 60 use semicolon-separated lists in modes 1 and 2
            if ((code == 14 || code == 59 || code == 60) && (mode == 2 || mode == 1)) {
                this.commaSeparated = true;
                this.listSeparator = ';';
                this.pairSeparator = '|';
                this.pointSeparator = ';';
            } else {
                this.commaSeparated = false;
                this.listSeparator = ',';
                this.pairSeparator = ';';
                this.pointSeparator = ',';
            }
            // The non-symbolic path always uses '.' as the decimal point.
            this.decimalPoint = '.';
        }

    }

    @Override
    public Context2 createRoot() {
        return this.settings;
    }

    @Override
    public Workbook2 getItems() {
        return this.metrics;
    }

    @Override
    public boolean isResolved() {
        // Resolution is reported as the vertical flag.
        return this.vertical;
    }

    public void clearCache() {
        // Drops the inherited owner reference; nothing else is reset.
        this.owner = null;
    }
}
