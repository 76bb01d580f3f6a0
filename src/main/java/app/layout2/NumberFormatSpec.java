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
	final void writeBody( ColumnSet2 sg ){
		RepeatedCellState s;
		RunSource bb;
		GridPosition element = getRoot();
		s = sg.getSide( element.getKey() );
		ParagraphFormat level = s.getCell();
		bb = level.getTabStops();
		ElementWriter.writeHeader( bb );
	}

	/**
	 * Returns 1 when the text is not a number.
	 */
	private static int parseIntOrDefault( String text )
	{
		int retVal = 1 ;
		try {
			retVal = Base64Codec3.parseInt( text ) ;
		} catch( NumberFormatException k ) {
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
	private static String escapeControlChars( String fmt9 )
	{
		StringBuilder sb = new StringBuilder( fmt9 ) ;
		for( int ii = 0; ii < 9; ++ii ){
			String repStr = OoxmlValues.percentString( ii ) ;
			StringBuilders.replaceAll( sb, 
					repStr, StringUtils2.repeat( ( char ) ii, 1 ) ) ;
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
		GridPosition          ii = 
				new GridPosition( pos ) ;
		String      escapedFormat = escapeControlChars( format ) ;
		String[]    contentParts = splitBySpace( numberStyles ) ;
		int                  colCode = ii.getColumn() ;
		IntIntHashMap      map0 = 
				buildLeftFormats( contentParts, escapedFormat, colCode ) ;
		IntIntHashMap       mapp1 = 
				buildRightFormats( splitBySpace( numberValues ), escapedFormat, map0 ) ;
		String               expFmt = 
				buildCombinedFormat( escapedFormat, map0, mapp1 ) ;
		return new NumberFormatSpec( ii, 0,
				expFmt, escapedFormat, map0, mapp1 ) ;
	}

	/**
	 * Only levels that occur in the format and have a valid style take a token from numberValues. A missing
	 * token, or one that fails to parse, gives 1.
	 */
	private static IntIntHashMap buildRightFormats(String[] valueParts,
			String escapedFormat,
			IntIntHashMap map0 )
	{
		IntIntHashMap mapp1= 
				new IntIntHashMap() ;
		int ctrlCount = 0 ;
		for( int ii = 0; ii < 9; ++ii ){
			if( escapedFormat.indexOf( ( char ) ii ) != -1 
				&& TextRunBuilder3.isValidType
				( map0.get( ii ) ) ){
				int ll = ctrlCount < valueParts.length 
						? parseIntOrDefault( valueParts[ ctrlCount ] ) : 1 ;
				mapp1.add( ii, ll ); ++ctrlCount;
			}
		}
		return mapp1 ;
	}

	/**
	 * Returns null for row 0. rowOff is column + 1, and the lookup goes rowOff rows back, clamped
	 * at 0, with any shortfall moved into the column. Example: column 1 and row 5 read (3, 0),
	 * while row 1 reads (0, 1).
	 */
	static  NumberFormatSpec createFromBuffer( TableStyler bd, String displayText, int mode )
	{
		bd.checkCondition( 1, false ) ;
		int row = bd.getBeforeOffset() ;
		bd.checkCondition( 0, false ) ;
		if( row == 0 ) return null;
		GridPosition iee = new GridPosition( mode ) ;
		int                      rowOff = iee.getColumn() + 1 ;
		int                        targetRow = 
				Math.max( 0, row - rowOff ) ;
		int                     targetCol = 
				Math.max( 0, rowOff - row ) ;
		bd.checkCondition( 1, false ) ;
		NamedPair2      cellEntry = 
				bd.getCellEntry( targetRow, targetCol ) ;
		bd.checkCondition( 0, false ) ;
		return new NumberFormatSpec(
				iee, 2, displayText, cellEntry.getName(),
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
		IntIntHashMap      map0 = new IntIntHashMap() ;
		int ctrlCount = 0 ;
		for( int ii = 0; ii < 9; ++ii ){
			if( escapedFormat.indexOf( ( char ) ii ) == -1 
				&& ii != colCode ) {
				continue;
			}
			if( ctrlCount < contentParts.length ){
				map0.add( ii,
						AttributeValues.parseNumberFormat( contentParts[ ctrlCount ] ) ) ;

			} else {
				map0.add( ii, 0 ) ;
			}
			++ctrlCount ;
		}
		return map0 ;
	}

	/**
	 * Each level char in the format is replaced by the number formatted from its value in numberValues and its
	 * style. A level present only through colCode has no char to replace.
	 */
	private static String buildCombinedFormat(String escapedFormat,
			IntIntHashMap map0,
			IntIntHashMap  mapp1 )
	{
		String ch9 = escapedFormat ;
		StringBuilder sb = 
				new StringBuilder( ch9 ) ;
		for( int ii = 0; ii < 9; ++ii ){
			char   ch9Curr = ( char ) ii ;
			if( ch9.indexOf( ch9Curr ) != -1 ){
				String numberText = NumberFormatter2.formatNumber
						( mapp1.get( ii ), map0.get( ii ), true ) ;
				String placeholder = Character.toString( ch9Curr ) ;
				StringBuilders.replaceAll
					( sb, placeholder, numberText ) ;
			}
		}
		return sb.toString() ;
	}

	private NumberFormatSpec( GridPosition ii, int kind, String displayText,
		String filter, IntIntHashMap levelStyles, IntIntHashMap levelValues )
	{
		super( ii, kind, displayText ) ;
		addFlag( 1 ) ;
		addText( filter ) ;
		IntIntHashMap.Enumerator be1 = levelStyles.getEnumerator() ;
		while( be1.moveNext() ) {
			int style = be1.getValue() ;
			addIndexed( be1.getKey(), style ) ;
		}
		IntIntHashMap.Enumerator be2 = levelValues.getEnumerator() ;
		while( be2.moveNext() ) {
			addMapping( be2.getKey(), be2.getValue() ) ;
		}
	}

		static  NumberFormatSpec createSimple( int pos,
				int value1, int value2 )
		{
			GridPosition           ii = 
					new GridPosition( pos ) ;
			String           numStr = 
					NumberFormatter2.formatNumber
					( value1, value2, true )
				+ "." ;
			// colStr is the single-char placeholder for the column followed by ".", the form
			// escapeControlChars produces. numStr carries the same ".".
			String            colStr = 
					StringUtils2.repeat(
							( char ) ii.getColumn(), 1 ) + "." ;
			IntIntHashMap      levelStyles = 
					new IntIntHashMap() ;
			levelStyles.add( ii.getColumn(), value2 ) ;
			IntIntHashMap    levelValues = 
					new IntIntHashMap() ;
			levelValues.add( ii.getColumn(), value1 ) ;
			return new NumberFormatSpec( ii, 1,
					numStr, colStr, levelStyles, levelValues ) ;
		}
}
