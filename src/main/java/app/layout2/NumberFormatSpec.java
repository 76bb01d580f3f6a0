package app.layout2;

import app.core.Base64Codec3;
import app.core.FieldFlags;
import app.core.IntIntHashMap;
import app.core.StringBuilders;
import app.core.StringUtils2;

/**
 * Number-format element built from a format string in which the placeholders for levels 0 to 8
 * become single chars with codes 0 to 8.
 */
final class NumberFormatSpec extends ElementWriter {
	@Override
	final void writeBody( ColumnSet2 columnSet ){
		RepeatedCellState state;
		RunSource tabStops;
		GridPosition element = getRoot();
		state = columnSet.getSide( element.getKey() );
		ParagraphFormat level = state.getCell();
		tabStops = level.getTabStops();
		ElementWriter.writeHeader( tabStops );
	}

	/**
	 * Returns 1 when the text is not a number.
	 */
	private static int parseIntOrDefault( String text )
	{
		int retVal = 1 ;
		try {
			retVal = Base64Codec3.parseInt( text ) ;
		} catch( NumberFormatException e ) {
		}
		return retVal ;
	}

	private static String[] splitBySpace( String s )
	{
		return StringUtils2.splitByChars(
				s, new char[] { ' ' },
				FieldFlags.VALUE_TWO ) ;
	}

	/**
	 * Replaces each level's placeholder from OoxmlValues.percentString with the char whose code
	 * is that level, so later steps can find the level with indexOf.
	 */
	private static String escapeControlChars( String format )
	{
		StringBuilder sb = new StringBuilder( format ) ;
		for( int level = 0; level < 9; ++level ){
			String repStr = OoxmlValues.percentString( level ) ;
			StringBuilders.replaceAll( sb, 
					repStr, StringUtils2.repeat( ( char ) level, 1 ) ) ;
		}
		return sb.toString() ;
	}

	/**
	 * Tokens of numberStyles supply a style per level and tokens of numberValues a second value per level. Both kinds
	 * of token pair with levels in ascending order.
	 */
	static  NumberFormatSpec create( String format,
			String numberValues, String numberStyles, int pos )
	{
		GridPosition          position = 
				new GridPosition( pos ) ;
		String      escapedFormat = escapeControlChars( format ) ;
		String[]    contentParts = splitBySpace( numberStyles ) ;
		int                  colCode = position.getColumn() ;
		IntIntHashMap      levelStyles = 
				buildLeftFormats( contentParts, escapedFormat, colCode ) ;
		IntIntHashMap       levelValues = 
				buildRightFormats( splitBySpace( numberValues ), escapedFormat, levelStyles ) ;
		String               expandedFormat = 
				buildCombinedFormat( escapedFormat, levelStyles, levelValues ) ;
		return new NumberFormatSpec( position, 0,
				expandedFormat, escapedFormat, levelStyles, levelValues ) ;
	}

	/**
	 * Only levels that occur in the format and have a valid style take a token from numberValues. A missing
	 * token, or one that fails to parse, gives 1.
	 */
	private static IntIntHashMap buildRightFormats(String[] valueParts,
			String escapedFormat,
			IntIntHashMap levelStyles )
	{
		IntIntHashMap levelValues= 
				new IntIntHashMap() ;
		int ctrlCount = 0 ;
		for( int level = 0; level < 9; ++level ){
			if( escapedFormat.indexOf( ( char ) level ) != -1 
				&& TextRunBuilder3.isValidType
				( levelStyles.get( level ) ) ){
				int value = ctrlCount < valueParts.length 
						? parseIntOrDefault( valueParts[ ctrlCount ] ) : 1 ;
				levelValues.add( level, value ); ++ctrlCount;
			}
		}
		return levelValues ;
	}

	/**
	 * Returns null for row 0. rowOff is column + 1, and the lookup goes rowOff rows back, clamped
	 * at 0, with any shortfall moved into the column. Example: column 1 and row 5 read (3, 0),
	 * while row 1 reads (0, 1).
	 */
	static  NumberFormatSpec createFromBuffer( TableStyler styler, String displayText, int mode )
	{
		styler.checkCondition( 1, false ) ;
		int row = styler.getBeforeOffset() ;
		styler.checkCondition( 0, false ) ;
		if( row == 0 ) return null;
		GridPosition position = new GridPosition( mode ) ;
		int                      rowOff = position.getColumn() + 1 ;
		int                        targetRow = 
				Math.max( 0, row - rowOff ) ;
		int                     targetCol = 
				Math.max( 0, rowOff - row ) ;
		styler.checkCondition( 1, false ) ;
		NamedPair2      cellEntry = 
				styler.getCellEntry( targetRow, targetCol ) ;
		styler.checkCondition( 0, false ) ;
		return new NumberFormatSpec(
				position, 2, displayText, cellEntry.getName(),
				cellEntry.getSecond(), cellEntry.getFirst() ) ;
	}

	/**
	 * A level takes a token when its char occurs in the format or it equals colCode. Tokens are
	 * used up in level order, and a level left without a token gets 0. Example: levels 0 and 2 in
	 * the format, colCode 5 and numberStyles "A B" give 0→parse(A), 2→parse(B) and 5→0.
	 */
	private static IntIntHashMap buildLeftFormats( 
			String[] contentParts, String escapedFormat,
			int colCode )
	{
		IntIntHashMap      levelStyles = new IntIntHashMap() ;
		int ctrlCount = 0 ;
		for( int level = 0; level < 9; ++level ){
			if( escapedFormat.indexOf( ( char ) level ) == -1 
				&& level != colCode ) {
				continue;
			}
			if( ctrlCount < contentParts.length ){
				levelStyles.add( level,
						AttributeValues.parseNumberFormat( contentParts[ ctrlCount ] ) ) ;

			} else {
				levelStyles.add( level, 0 ) ;
			}
			++ctrlCount ;
		}
		return levelStyles ;
	}

	/**
	 * Each level char in the format is replaced by the number formatted from its value in numberValues and its
	 * style. A level present only through colCode has no char to replace.
	 */
	private static String buildCombinedFormat(String escapedFormat,
			IntIntHashMap levelStyles,
			IntIntHashMap  levelValues )
	{
		String formatText = escapedFormat ;
		StringBuilder sb = 
				new StringBuilder( formatText ) ;
		for( int level = 0; level < 9; ++level ){
			char   placeholderChar = ( char ) level ;
			if( formatText.indexOf( placeholderChar ) != -1 ){
				String numberText = NumberFormatter2.formatNumber
						( levelValues.get( level ), levelStyles.get( level ), true ) ;
				String placeholder = Character.toString( placeholderChar ) ;
				StringBuilders.replaceAll
					( sb, placeholder, numberText ) ;
			}
		}
		return sb.toString() ;
	}

	private NumberFormatSpec( GridPosition position, int kind, String displayText,
		String filter, IntIntHashMap levelStyles, IntIntHashMap levelValues )
	{
		super( position, kind, displayText ) ;
		addFlag( 1 ) ;
		addText( filter ) ;
		IntIntHashMap.Enumerator styleEntries = levelStyles.getEnumerator() ;
		while( styleEntries.moveNext() ) {
			int style = styleEntries.getValue() ;
			addIndexed( styleEntries.getKey(), style ) ;
		}
		IntIntHashMap.Enumerator valueEntries = levelValues.getEnumerator() ;
		while( valueEntries.moveNext() ) {
			addMapping( valueEntries.getKey(), valueEntries.getValue() ) ;
		}
	}

		static  NumberFormatSpec createSimple( int pos,
				int value1, int value2 )
		{
			GridPosition           position = 
					new GridPosition( pos ) ;
			String           numStr = 
					NumberFormatter2.formatNumber
					( value1, value2, true )
				+ "." ;
			// colStr is the single-char placeholder for the column followed by ".", the form
			// escapeControlChars produces. numStr carries the same ".".
			String            colStr = 
					StringUtils2.repeat(
							( char ) position.getColumn(), 1 ) + "." ;
			IntIntHashMap      levelStyles = 
					new IntIntHashMap() ;
			levelStyles.add( position.getColumn(), value2 ) ;
			IntIntHashMap    levelValues = 
					new IntIntHashMap() ;
			levelValues.add( position.getColumn(), value1 ) ;
			return new NumberFormatSpec( position, 1,
					numStr, colStr, levelStyles, levelValues ) ;
		}
}
