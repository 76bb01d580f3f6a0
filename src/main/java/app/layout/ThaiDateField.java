/*
 * Prints one date part of a CalendarDate as a number, chosen by a single format character. The
 * result passes through the palette's text mapping when a palette is set. formatValueWithSign
 * adjusts the date for the special case and, when the superclass returns status 7, substitutes
 * this class's own text.
 */
package app.layout;


class ThaiDateField extends NumberFormat2 {
	
	private final char formatCode;

	ThaiDateField(PatternConfig patternConfig, String pattern, String token, char formatCode) {
		super(patternConfig, pattern, token);
		this.formatCode = formatCode;
	}
	
	ThaiDateField(PatternConfig patternConfig, String pattern, String token, String formatCode) {
		super(patternConfig, pattern, token);
				char c=0;
				// OR with a space lowercases ASCII letters. A code longer than two characters that
				// starts with b becomes 'B' for the full era year, while any other code keeps its
				// lowercased first letter, so "bb" gives 'b'.
				if (formatCode.length() > 2 && (char)(formatCode.charAt(0)|' ')=='b') {
					c = 'B';
				} else {
					c = (char)(formatCode.charAt(0)|' ');
				}
		this.formatCode = c;
	}
	

	@Override
	protected void formatValue(FormatContext2 ctx, CalendarDate cell, double value, StringBuilder target) {
		int createElement = 0;
		switch(this.formatCode) {
		case 'y':
			// This gives a two-digit year; 2024 gives 24.
			createElement = cell.getYear() % 100;
			break;
		case 'm':
			createElement = cell.getMonth();
			break;
		case 'd':
			createElement = cell.getDay();
			break;
		case 'h':
			createElement = cell.getHour();
			break;
		case 'B':
			// Buddhist era year
			createElement = cell.getYear()+543;
			break;
		case 'C':
		case 'D':
		case 'E':
		case 'G':
		case 'H':
		case 'I':
		case 'J':
		case 'K':
		case 'L':
		case 'M':
		case 'N':
		case 'O':
		case 'P':
		case 'Q':
		case 'R':
		case 'S':
		case 'T':
		case 'U':
		case 'V':
		case 'W':
		case 'X':
		case 'c':
		case 'e':
		case 'f':
		case 'g':
		case 'i':
		case 'j':
		case 'k':
		case 'l':
		case 'n':
		case 'o':
		case 'p':
		case 'q':
		case 'r':
		case 's':
		case 't':
		case 'u':
		case 'v':
		case 'w':
		case 'x':
		// Every character not handled explicitly prints the seconds.
		default:
			createElement = cell.getSecond();
			break;
		case 'b':
			createElement = cell.getYear() + 543;
			// The two-digit era year: 2024 plus 543 is 2567, which prints as 67.
			createElement %= 100;
		}

		String value2 = IntParser.format(createElement);
		PaletteCache palette = this.config.getPalette();
		target.append(palette != null ? palette.mapText(value2) : value2);
	}


    @Override
    FormattedValue formatValueWithSign(FormatContext2 ctx, CalendarDate cell, double value, boolean specialCase) {
        if (specialCase) {
            // Dates past NEGATIVE_LIMIT are handed to formatWithOffset; earlier ones are shifted
            // forward 500 days before normal formatting.
            if (cell.compareTo(DatePatternParser.NEGATIVE_LIMIT) > 0) {
                return formatWithOffset(ctx, cell);
            }
            cell = cell.addDays(500.0);
        }
        FormattedValue eval = super.formatValueWithSign(ctx, cell, value, specialCase);
        // For status 7, text slot 3 is replaced by this field's own number.
        if (eval.getStatus() == 7) {
            StringBuilder str = new StringBuilder();
            formatValue(ctx, cell, value, str);
            eval.setText(3, BuilderResults.asString(str));
        }
        return eval;
    }
 
	

}
