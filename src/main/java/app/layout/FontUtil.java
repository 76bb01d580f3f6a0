/*
 * Reads CSS-style font values into a TextRun. applyFontAttributes splits a space-separated
 * shorthand and tests each token in order for italic, weight, size and family, then passes it to
 * the matching setter. The size path goes through parseSize and parseFontSize. The switch cases in
 * every method are positions in FONT_KEYWORDS, so reordering or inserting keywords changes what
 * each method means.
 */
package app.layout;

import app.core.Pattern2;

class FontUtil {
    
    /**
     * Positions 0 to 11 are weights, 12 to 18 are the digits 1 to 7, 19 to 27 are size keywords,
     * and 28 and 29 are monospace and inherit.
     */
    private static final AttributeIndex FONT_KEYWORDS = new AttributeIndex("bold", "bolder", "lighter", "100", "200", "300", "400", "500", "600", "700", "800", "900", "1",
            "2", "3", "4", "5", "6", "7", "xx-small", "x-small", "small", "medium", "large", "x-large",
            "xx-large", "larger", "smaller", "monospace", "inherit");

    /**
     * In style 0, numbers above 7 are converted through ratioToPoints at the current DPI.
     * Otherwise the digits map to fixed sizes, so "3" gives 12.0 and "2" falls to the default
     * 10.0. Style 1 returns the number unchanged, and any other style converts it through
     * ratioToPoints.
     */
    public static double parseFontSize(String fontSize, int fontStyle){
        double size = ColorFormat.parseNumber(fontSize);
        switch (fontStyle)
        {
            case 0:
                if (size > 7.0){
                    return NumberUtil5.ratioToPoints(size, UnitConverter2.getDpi());
                }

                switch (FONT_KEYWORDS.indexOf(fontSize))
                {
                    case 12:
                        return 7.5;
                    case 14:
                        return 12.0;
                    case 15:
                        return 13.5;
                    case 16:
                        return 18.0;
                    case 17:
                        return 24.0;
                    case 18:
                        return 36.0;
                    default:
                        return 10.0;
                }
            case 1:
				return size;
        }

        return NumberUtil5.ratioToPoints(size, UnitConverter2.getDpi());
    }
    
    public static void applyFontAttributes(TextRun attrs, String styleValue)
	{
		// Only a value that contains a space is split; a single token leaves attrs unchanged. A
		// token that fails every earlier test is taken as a family name.
		if (styleValue.indexOf(" ") != -1)
		{
			String[] tokens = StringUtil.split(styleValue, ' ');

			for (int i = 0; i < tokens.length; ++i){
				String token = tokens[i];
				if (isItalicValue(token))
				{
					applyItalic(attrs, token);
				} else if (isSizeKeyword(token)){
					applyFontWeight(attrs, token);
				} else if (isCssLength(token)){
					applyFontSize(attrs, token);
				} else {
					applyFontFamily(token, attrs);
				}
			}
		}
	}
    
    public static void applyFontFamily(String styleValue, TextRun attrs){
        // Values that are empty, longer than 30 characters, or contain parentheses or "--" are
        // ignored. For example, 'Arial', sans-serif loses its quotes and keeps Arial, the first
        // comma-separated name.
        if (!StringUtil.isEmpty(styleValue) && styleValue.length() <= 30 && styleValue.indexOf("(") < 0 && styleValue.indexOf(")") < 0 && styleValue.indexOf("--") < 0){
            styleValue = StringUtil.replace(styleValue, "\"", "");
            styleValue = StringUtil.replace(styleValue, "'", "");
            
			if (styleValue.indexOf("\n") != -1)
			{
                Pattern2 regex = new Pattern2("[\\s]+");
                styleValue = regex.replaceAll(styleValue, " ");
			}

            String[] names = StringUtil.split(styleValue, ',');
            if (names.length > 1){
            	// Use first font
            	styleValue = names[0];
            }
            
            // The generic monospace and the inherit keyword leave the current family in place.
            int isKeyword = FONT_KEYWORDS.indexOf(styleValue);
            switch (isKeyword){
                case 28:
                case 29:
                    break;
                default:
                    attrs.setFontName(styleValue);
                    break;
            }
        }
    }
    
    /**
     * Relative size keywords also count as lengths, so large goes to applyFontSize.
     */
    public static boolean isCssLength(String styleValue){
        return styleValue.endsWith("pt") || styleValue.endsWith("px") || styleValue.endsWith("in") || styleValue.endsWith("%") || styleValue.endsWith("em") || isRelativeSizeKeyword(styleValue);
    }
    
    public static void applyItalic(TextRun attrs, String styleValue){
       attrs.setItalic(styleValue.equals("italic") || styleValue.equals("oblique")); 
    }
    
    public static boolean isItalicValue(String styleValue){
        return "italic".equals(styleValue) || "oblique".equals(styleValue);
    }

    public static void applyFontWeight(TextRun attrs, String styleValue){
        if ("inherit".equals(styleValue))
        {
            return;
        }
			
        // Any value containing bold, including bolder, sets bold. Numeric weights turn bold on
        // from 700 up, so 600 stays plain.
        if (styleValue.indexOf("bold") != -1)
        {
            attrs.setBold(true);
        } else if ("plain".equals(styleValue) || "normal".equals(styleValue) || !MathUtil2.isNumeric(styleValue))
        {
            attrs.setBold(false);
        } else {
            try {
                int weight = IntParser.parse(styleValue);
                attrs.setBold(weight>=700);
            } catch (Exception e){
                attrs.setBold(false);
            }
        }
    }

    public static boolean isSizeKeyword(String styleValue){
        int keyword = FONT_KEYWORDS.indexOf(styleValue);
        switch (keyword)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return true;
        }
        return false;
    }

    public static void applyFontSize(TextRun attrs, String styleValue){
        double fontSize = parseSize(attrs.getFontSize(), styleValue, 0);
        // A result outside 1 to 409 is dropped and the current size is kept.
        if (fontSize >= 1.0 && fontSize <= 409.0)
        {
            attrs.setFontSize(fontSize);
        }
    }

	/**
	 * A CSS font-size value read against the current size: a relative keyword scales it by
	 * getRelativeSizeFactor, a percentage or an em value scales it by the number, anything else is
	 * read by parseFontSize with fontStyle. An empty value keeps the current size.
	 */
	public static double parseSize(double current, String value, int fontStyle)
	{
		if (value == null || value.trim().length() == 0)
		{
			return current;
		}
		String text = value.trim();
		// With a current size of 12, large gives 12 × 1.8 = 21.6, 150% gives 18, and 1.5em gives
		// 18.
		if (isRelativeSizeKeyword(text))
		{
			return current * getRelativeSizeFactor(text);
		}
		if (text.endsWith("%"))
		{
			return current * ColorFormat.parseNumber(text.substring(0, text.length() - 1).trim()) / 100.0;
		}
		if (text.toLowerCase().endsWith("em"))
		{
			return current * ColorFormat.parseNumber(text.substring(0, text.length() - 2).trim());
		}
		return parseFontSize(text, fontStyle);
	}

	public static boolean isRelativeSizeKeyword(String value)
	{
		// The value is lower-cased first, then matched against positions 19 to 27, xx-small
		// through smaller.
		switch (FONT_KEYWORDS.indexOf(value.toLowerCase()))
		{
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
				return true;
		}

		return false;
	}

	public static double getRelativeSizeFactor(String value)
	{
		// x-small and any unknown value give 1.0, small and larger share 1.2, and smaller gives
		// 0.75.
		int keyword = FONT_KEYWORDS.indexOf(value.toLowerCase());
		switch (keyword)
		{
			case 19:
				return 0.8D;
			case 20:
			default:
				return 1.0D;
			case 21:
				return 1.2D;
			case 22:
				return 1.4D;
			case 23:
				return 1.8D;
			case 24:
				return 2.4D;
			case 25:
				return 3.6D;
			case 26:
				return 1.2D;
			case 27:
				return 0.75D;
		}
	}
}
