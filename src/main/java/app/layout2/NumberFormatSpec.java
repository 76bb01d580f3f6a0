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
	private static int parseIntOrDefault( String j2 )
	{
		int retVal = 1 ;
		try {
			retVal = Base64Codec3.parseInt( j2 ) ;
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
	 * Tokens of s4 supply a style per level and tokens of s3 a second value per level. Both kinds
	 * of token pair with levels in ascending order.
	 */
	static  NumberFormatSpec create( String format,
			String s3, String s4, int pos )
	{
		GridPosition          ii = 
				new GridPosition( pos ) ;
		String      sb9 = escapeControlChars( format ) ;
		String[]    contentParts = splitBySpace( s4 ) ;
		int                  colCode = ii.getColumn() ;
		IntIntHashMap      map0 = 
				buildLeftFormats( contentParts, sb9, colCode ) ;
		IntIntHashMap       mapp1 = 
				buildRightFormats( splitBySpace( s3 ), sb9, map0 ) ;
		String               expFmt = 
				buildCombinedFormat( sb9, map0, mapp1 ) ;
		return new NumberFormatSpec( ii, 0,
				expFmt, sb9, map0, mapp1 ) ;
	}

	/**
	 * Only levels that occur in the format and have a valid style take a token from s3. A missing
	 * token, or one that fails to parse, gives 1.
	 */
	private static IntIntHashMap buildRightFormats(String[] s3Parts,
			String sb9,
			IntIntHashMap map0 )
	{
		IntIntHashMap mapp1= 
				new IntIntHashMap() ;
		int ctrlCount = 0 ;
		for( int ii = 0; ii < 9; ++ii ){
			if( sb9.indexOf( ( char ) ii ) != -1 
				&& TextRunBuilder3.isValidType
				( map0.get( ii ) ) ){
				int ll = ctrlCount < s3Parts.length 
						? parseIntOrDefault( s3Parts[ ctrlCount ] ) : 1 ;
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
	static  NumberFormatSpec createFromBuffer( TableStyler bd, String s5, int mode )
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
		NamedPair2      b2 = 
				bd.getCellEntry( targetRow, targetCol ) ;
		bd.checkCondition( 0, false ) ;
		return new NumberFormatSpec(
				iee, 2, s5, b2.getName(),
				b2.getSecond(), b2.getFirst() ) ;
	}

	/**
	 * A level takes a token when its char occurs in the format or it equals colCode. Tokens are
	 * used up in level order, and a level left without a token gets 0. Example: levels 0 and 2 in
	 * the format, colCode 5 and s4 "A B" give 0→parse(A), 2→parse(B) and 5→0.
	 */
	private static IntIntHashMap buildLeftFormats( 
			String[] contentParts, String sb9,
			int colCode )
	{
		IntIntHashMap      map0 = new IntIntHashMap() ;
		int ctrlCount = 0 ;
		for( int ii = 0; ii < 9; ++ii ){
			if( sb9.indexOf( ( char ) ii ) == -1 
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
	 * Each level char in the format is replaced by the number formatted from its s3 value and its
	 * style. A level present only through colCode has no char to replace.
	 */
	private static String buildCombinedFormat(String sb9,
			IntIntHashMap map0,
			IntIntHashMap  mapp1 )
	{
		String ch9 = sb9 ;
		StringBuilder sb = 
				new StringBuilder( ch9 ) ;
		for( int ii = 0; ii < 9; ++ii ){
			char   ch9Curr = ( char ) ii ;
			if( ch9.indexOf( ch9Curr ) != -1 ){
				String d8 = NumberFormatter2.formatNumber
						( mapp1.get( ii ), map0.get( ii ), true ) ;
				String c8 = Character.toString( ch9Curr ) ;
				StringBuilders.replaceAll
					( sb, c8, d8 ) ;
			}
		}
		return sb.toString() ;
	}

	private NumberFormatSpec( GridPosition ii, int i5, String s,
		String s1, IntIntHashMap n2, IntIntHashMap n3 )
	{
		super( ii, i5, s ) ;
		addFlag( 1 ) ;
		addText( s1 ) ;
		IntIntHashMap.Enumerator be1 = n2.getEnumerator() ;
		while( be1.moveNext() ) {
			int c1 = be1.getValue() ;
			addIndexed( be1.getKey(), c1 ) ;
		}
		IntIntHashMap.Enumerator be2 = n3.getEnumerator() ;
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
			IntIntHashMap      n2 = 
					new IntIntHashMap() ;
			n2.add( ii.getColumn(), value2 ) ;
			IntIntHashMap    n3 = 
					new IntIntHashMap() ;
			n3.add( ii.getColumn(), value1 ) ;
			return new NumberFormatSpec( ii, 1,
					numStr, colStr, n2, n3 ) ;
		}
}
