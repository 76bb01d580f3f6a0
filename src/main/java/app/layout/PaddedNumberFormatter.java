/*
 * Writes a date's millisecond count after the decimal separator, as digits padded with leading
 * zeros to the configured width; the double argument is not read. With a digit mapper, both the
 * padding zero and the digits are mapped.
 */
package app.layout;


class PaddedNumberFormatter extends NumberFormat2 {
    private final int width;

    PaddedNumberFormatter(PatternConfig p, String s, String e, int w) {
        super(p, s, e);
        this.width = w;
    }

    @Override
    protected void formatValue(FormatContext2 c, CalendarDate d, double v, StringBuilder b) {
        int n = d.getMillisecond();
        // Widths 1 and 2 keep only the leading digits of the value.
        if (this.width == 1) {
            // For example, 987 becomes 9.87F and truncates to 9.
            n = (int) (((float) n) / 100.0F);
        } else if (this.width == 2) {
            // For example, 987 becomes 98.
            n = (int) (((float) n) / 10.0F);
        }

        b.append((config.getSpace() != null ? config.getSpace() : PaletteSource.getDefault()).getSymbols().getDecimalSeparator());
        String s = IntParser.format(n);
        PaletteCache cache = config.getDigitMapper();
        if (cache != null) {
            if (s.length() < this.width) {
                char z = cache.mapDigit('0');

                for(int i = s.length(); i < this.width; ++i) {
                    b.append(z);
                }
            }

            // Mapping happens after the length check, so the padding counts unmapped digits.
            s = cache.mapText(s);
        } else {
            for(int i = s.length(); i < this.width; ++i) {
                b.append('0');
            }
        }

        b.append(s);
    }
}
