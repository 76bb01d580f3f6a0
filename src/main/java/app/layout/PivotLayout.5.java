package app.layout;

import app.layout.util.core.ArrayUtil;
import app.layout.util.core.CollectionUtils;
import app.layout.util.core.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;

class PivotLayout
{

	static boolean sharedFlag ;
	BoxList boxes ;
	private ArrayList records ;
	private ArrayList rowKeys ;
	private ArrayList cachedLines ;
	ArrayList rowHeaders ;
	ArrayList colHeaders ;
	int[][] colIndex ;
	int[][] colOrder ;
	AxisField rowAxis ;
	ArrayList items ;
	int[][] cellIndex ;
	private boolean[] active ;
	boolean autoFill ;
	int firstRowLevel = 0 ;
	int currentCol = 0 ;
	private boolean[] hiddenRows = null ;
	private boolean[] hiddenCols = null ;
	private boolean dirty = false ;
	private boolean ready = false ;
	int mode = 0 ;
	boolean hasErrors = false ;
	int rowCount = 0 ;
	int colCount = 0 ;
	int colDims = 0 ;
	int cellTotal = 0 ;
	private String colLabel2 = "" ;
	private String corner = "" ;
	private String errorLabel = "" ;
	private Snapshot baseSnapshot = null ;
	private Snapshot colCache = null ;
	CellRange sourceRange = null ;
	private double[][] values = null ;
	SheetModel context ;
	CellRange options ;
	CellFactory grid ;
	CellSheet sheet ;
	WorkbookView view ;

	// Per level: path keys ("i0#i1#...") mapped to their totals
	private class Snapshot
	{
		private HashMap map ;
		private double[][] values ;

		Snapshot( HashMap first , HashMap second , double[][] values )
		{
			map = first ;
			this.values = values ;
		}

		HashMap getMap( )
		{
			return map ;
		}

		double[][] getValues( )
		{
			return values ;
		}
	}

	/**
	 * Builds one map per row field level, going from a path key "i0#i1#...#iN" to that row's
	 * column values. Returns null when there are no row headers. With no column headers there is
	 * still one column slot.
	 */
	private Snapshot buildResult( )
	{
		ArrayList headers = rowHeaders ;
		if ( headers == null )
		{
			return null ;
		}
		int headerCount = headers.size( ) ;
		ArrayList columns = colHeaders ;
		int closureCount ;
		if ( columns != null && columns.size( ) != 0 )
		{
			closureCount = colHeaders.size( ) ;
		}
		else
		{
			closureCount = 1 ;
		}
		HashMap rowGroups = new HashMap( ) ;
		HashMap rowColumns = new HashMap( ) ;
		int layerCount ;
		// With colDims above 1 and the values field on axis 1, each data row fills its own layer
		// in order. The number of data rows must then not exceed layerCount.
		if ( colDims > 1 && context.valuesField( ).axis == 1 )
		{
			layerCount = colDims ;
		}
		else
		{
			layerCount = 1 ;
		}
		double[][] matrix = new double[layerCount][] ;
		for ( int i = 0 ; i < layerCount ; i ++ )
		{
			matrix[i] = new double[closureCount] ;
		}
		// Levels are keyed by boxed Integers 0 to n-1, and hasEmptyBucket relies on every one of
		// them being present.
		for ( int i = 0 ; i < context.rowFields( ).getCount( ) ; i ++ )
		{
			rowGroups.put( i , new HashMap( ) ) ;
			rowColumns.put( i , new HashMap( ) ) ;
		}
		boolean hasDataRows = false ;
		int rowsFeed = 0 ;
		for ( int i = 0 ; i < headerCount ; i ++ )
		{
			CellRef3 rw = (CellRef3) rowHeaders.get( i ) ;
			if ( rw.kind != 14 )
			{
				int[] h = rw.path ;
				HashMap groups = (HashMap) rowGroups.get( rw.level ) ;
				HashMap rows = (HashMap) rowColumns.get( rw.level ) ;
				PivotField p = context.rowFields( ).at( rw.level ) ;
				if ( rw.isDataRow( ) )
				{
					for ( int j = 0 ; j < closureCount ; j ++ )
					{
						matrix[rowsFeed][j] = values[i][j] ;
					}
					rowsFeed ++ ;
					hasDataRows = true ;
				}
				else
				{
					int limit = rw.level ;
					// 32767 in a path stands for a level without an item
					if ( limit + 1 < h.length && h[limit + 1] == 32767 )
					{
						if ( ! rw.isTotal( )
								&& ( ! p.isSubtotalShown( ) || ! p.isSubtotalOnTop( ) || p.isHidden( ) ) )
						{
							continue ;
						}
					}
					else
					{
						// limit becomes the deepest filled level. For example, path [2, 5, 32767]
						// at level 0 stops at 1.
						if ( limit == 0 && h[h.length - 1] != 32767 )
						{
							limit = rowCount - 1 ;
						}
						else
						{
							for ( int j = limit + 1 ; j < rowCount && h[j] != 32767 ; j ++ )
							{
								limit ++ ;
							}
						}
						// Counts the levels between rw.level and limit whose subtotals are not
						// shown.
						int sumRow = 0 ;
						for ( int k = rw.level ; k < limit ; k ++ )
						{
							if ( ! context.rowFields( ).at( k ).isSubtotalShown( ) )
							{
								sumRow ++ ;
							}
						}
						// A row without its own subtotal stores its values one level deeper by
						// sumRow. For example, path [3, 1, 4] at level 0 with sumRow 1 goes under
						// key "3#1" at level 1.
						if ( ! p.isSubtotalShown( ) && ! rw.isTotal( ) )
						{
							int groupCount = rowGroups.size( ) ;
							int start = rw.level ;
							if ( groupCount > start + sumRow )
							{
								HashMap extra1 = (HashMap) rowGroups.get( start + sumRow ) ;
								HashMap extra2 = (HashMap) rowColumns.get( rw.level + sumRow ) ;
								int idPairs = rw.path[rw.level + sumRow] ;
								String ids = "" ;
								for ( int j = 0 ; j < rw.level + sumRow ; j ++ )
								{
									ids = ids + rw.path[j] + "#" ;
								}
								String key = ids + idPairs ;
								double[] colValues = new double[closureCount] ;
								for ( int j = 0 ; j < closureCount ; j ++ )
								{
									colValues[j] = values[i][j] ;
								}
								extra1.put( key , colValues ) ;
								extra2.put( key , i ) ;
								continue ;
							}
						}
					}
					addRowValues( closureCount , i , rw , groups , rows ) ;
				}
			}
		}
		mergeDataRows( matrix , hasDataRows , rowGroups ) ;
		if ( hasEmptyBucket( rowGroups ) )
		{
			propagateEmptyRows( rowGroups , rowColumns , context.rowFields( ) ) ;
		}
		return new Snapshot( rowGroups , rowColumns , matrix ) ;
	}

	/**
	 * Counts outline fields that show subtotals, plus hidden fields when the model is in both
	 * compact and outline mode.
	 */
	private int countEligible( ElementSource fields , int count )
	{
		int total = 0 ;
		for ( int i = 0 ; i < count ; i ++ )
		{
			PivotField field = fields.at( i ) ;
			if ( ! field.isOutline( ) || ! field.isSubtotalShown( ) )
			{
				if ( ! field.isHidden( ) )
				{
					continue ;
				}
				SheetModel model = context ;
				if ( ! model.compactMode || ! model.outlineMode )
				{
					continue ;
				}
			}
			total ++ ;
		}
		return total ;
	}

	/**
	 * Adds one entry to each of records, rowKeys and cachedLines, so the three lists stay
	 * index-aligned.
	 */
	private void addRecord( int[] ids , ArrayList list )
	{
		CollectionUtils.INSTANCE.add( records , ArrayUtil.copy( ids ) ) ;
		CollectionUtils.INSTANCE.add( rowKeys , new CellRef3( ids , list , true ) ) ;
		ArrayList lines = cachedLines ;
		CollectionUtils.INSTANCE.add( lines , new CellRef3( ids , lines ) ) ;
	}

	private boolean anyJoinSet( )
	{
		ElementSource fields = context.dataFields( ) ;
		int count = fields.getCount( ) ;
		for ( int i = 0 ; i < count ; i ++ )
		{
			if ( fields.at( i ).grouping.type != 0 )
			{
				return true ;
			}
		}
		return false ;
	}

	/**
	 * Type 2 becomes a text cell, and types 1, 3 and 4 become value types 1, 2 and 3. Any other
	 * type only updates an existing cell and returns null when none exists.
	 */
	private Cell createValueCell( int row , int col , Operand value )
	{
		Object data = value.getValue( ) ;
		int type = value.getType( ) ;
		int valueType = 3 ;
		if ( type != 1 )
		{
			if ( type == 2 )
			{
				Cell cell = sheet.createCell( row , col , false ) ;
				cell.setText( (String) value.getValue( ) ) ;
				return cell ;
			}
			if ( type != 3 )
			{
				if ( type != 4 )
				{
					valueType = 0 ;
				}
			}
			else
			{
				valueType = 2 ;
			}
		}
		else
		{
			valueType = 1 ;
		}
		CellSheet cells = sheet ;
		if ( valueType == 0 )
		{
			Cell cell = cells.getCell( row , col ) ;
			if ( cell != null )
			{
				cell.setValue( valueType , data , true ) ;
			}
			return cell ;
		}
		Cell cell = cells.createCell( row , col , false ) ;
		cell.setValue( valueType , data , true ) ;
		return cell ;
	}

	private boolean anyRowLinked( )
	{
		ElementSource fields = context.rowFields( ) ;
		int count = fields.getCount( ) ;
		for ( int i = 0 ; i < count ; i ++ )
		{
			if ( fields.at( i ).getLinkedField( ) != -1 )
			{
				return true ;
			}
		}
		return false ;
	}

	/**
	 * Uses the row's data level first, then the column's, then data field 0. Returns null when
	 * there are no data fields or colDims is 0.
	 */
	private PivotField pickParam( CellRef3 row , CellRef3 col )
	{
		if ( context.dataFields( ) != null && colDims != 0 )
		{
			if ( row != null && row.hasDataLevel( ) )
			{
				return context.dataFields( ).at( row.getDataLevel( ) ) ;
			}
			if ( col != null && col.hasDataLevel( ) )
			{
				return context.dataFields( ).at( col.getDataLevel( ) ) ;
			}
			return context.dataFields( ).at( 0 ) ;
		}
		return null ;
	}

	private boolean isAllowed( int axis , CellRef3 qualifier , int level , int index )
	{
		int span = context.getAxisFields( axis ).at( level ).getSpan( ) ;
		if ( ! qualifier.isDataRow( ) && index >= 0 && index < span )
		{
			int[] h = qualifier.path ;
			if ( h[level] != index && h[level] != 32767 )
			{
				return false ;
			}
		}
		return true ;
	}

	private boolean anyColumnLinked( )
	{
		ElementSource fields = context.columnFields( ) ;
		int count = fields.getCount( ) ;
		for ( int i = 0 ; i < count ; i ++ )
		{
			if ( fields.at( i ).getLinkedField( ) != -1 )
			{
				return true ;
			}
		}
		return false ;
	}

	/**
	 * Format precedence is display text, then display style id, then the field format string, then
	 * the workbook name for the item's format id, then that id itself. A date with no format at
	 * all gets format id 14.
	 */
	private CellStyle2 buildLabel( PivotField field , Choice item )
	{
		CellStyle2 transform = new CellStyle2( this.grid ) ;
		Display display = field.display ;
		short advanced = display.style ;
		String simple = display.text ;
		if ( StringUtil.isBlank( simple ) )
		{
			if ( advanced != 0 )
			{
				transform.setFormatId( advanced ) ;
			}
			else
			{
				String baseStyle ;
				if ( "".equals( field.getFormatString( ) ) )
				{
					baseStyle = view.getWorkbook( ).lookupName( item.getStyle( ).formatId ) ;
					if ( "".equals( baseStyle ) )
					{
						transform.setFormatId( item.getStyle( ).formatId ) ;
					}
					else
					{
						CellFormatter.applyFormat( baseStyle , transform ) ;
					}
				}
				else
				{
					baseStyle = field.getFormatString( ) ;
					CellFormatter.applyFormat( baseStyle , transform ) ;
				}
			}
		}
		else
		{
			CellFormatter.applyFormat( simple , transform ) ;
		}
		if ( item.getRawValue( ) instanceof CalendarDate && transform.getFormatId( ) == 0
				&& transform.getFormatCode( ).equals( "" ) )
		{
			transform.setFormatId( 14 ) ;
		}
		return transform ;
	}

	/**
	 * Needs at least two fields. A values field in last place with colDims above 1, or flag 1 on
	 * the last field, rules it out.
	 */
	private boolean hasTrailingSubtotal( ElementSource fields )
	{
		if ( fields.getCount( ) > 1 )
		{
			PivotField last = fields.at( fields.getCount( ) - 1 ) ;
			if ( colDims > 1 && last == context.valuesField( ) )
			{
				return false ;
			}
			if ( last.hasFlag( 1 ) )
			{
				return false ;
			}
			return ! last.hasFlag( 0 ) ;
		}
		return false ;
	}

	private boolean anyFieldFormatted( )
	{
		for ( int i = 0 ; i < rowCount ; i ++ )
		{
			Display display = context.rowFields( ).at( i ).display ;
			if ( display != null && ( display.style != 0 || ! StringUtil.isBlank( display.text ) ) )
			{
				return true ;
			}
		}
		for ( int i = 0 ; i < colCount ; i ++ )
		{
			Display display = context.columnFields( ).at( i ).display ;
			if ( display != null && ( display.style != 0 || ! StringUtil.isBlank( display.text ) ) )
			{
				return true ;
			}
		}
		return false ;
	}

	private boolean hasUnlockedWithin( ChoiceList choices )
	{
		for ( int i = 0 ; i < choices.getCount( ) ; i ++ )
		{
			Choice w = choices.get( i ) ;
			if ( w.isMarked( ) && ! w.isHidden( ) )
			{
				return true ;
			}
		}
		return false ;
	}

	/**
	 * A selected index equal to the choice count still counts. Returns null when no field counts.
	 */
	private int[][] buildIndexTable( )
	{
		int total = 0 ;
		for ( int i = 0 ; i < cellTotal ; i ++ )
		{
			PivotField field = context.allFields( ).at( i ) ;
			if ( field.getSelectedIndex( ) >= 0
					&& field.getSelectedIndex( ) <= field.getChoices( ).getCount( ) )
			{
				total ++ ;
			}
		}
		if ( total == 0 )
		{
			return null ;
		}
		return collectIdPairs( total ) ;
	}

	/**
	 * Kinds 13 and 14 share rankOf, which gets the kind to tell them apart. Unknown kinds return
	 * value unchanged.
	 */
	private Operand applyByType( PivotField field , Operand value , CellRef3 row , CellRef3 col ,
			int fieldIdx , int index )
	{
		int kind = field.getKind( ) ;
		switch ( kind )
		{
			case 1 :
				return cellValue( value , field , row , col , fieldIdx , index ) ;
			case 2 :
				return percentOfTotal( value , field , row , col , fieldIdx , index ) ;
			case 3 :
				return computeRatioDelta( value , field , row , col , fieldIdx , index ) ;
			case 4 :
				return computeAggregate( value , field , row , col , fieldIdx , index ) ;
			case 5 :
				return normalizeValue( value , col , fieldIdx ) ;
			case 6 :
				return shareOf( value , row , index ) ;
			case 7 :
				return normalizeBy( value , row , col ) ;
			case 8 :
				return percentOf( value , row , col , index ) ;
			case 9 :
				return parentShareOf( value , row , index ) ;
			case 10 :
				return computeShareOfTotal( value , col , fieldIdx ) ;
			case 11 :
				return divideByTotal( value , row , index ) ;
			case 12 :
				return computeValue( value , field , row , col , fieldIdx , index ) ;
			case 13 :
			case 14 :
				return rankOf( value , field , row , col , fieldIdx , index , kind ) ;
			default :
				return value ;
		}
	}

	/**
	 * Returns true for a marked item between level and depth. For non-zero kinds it also returns
	 * true for any hidden flag past level + depth. That second check needs hiddenRows or
	 * hiddenCols to be set.
	 */
	private boolean hasMarkedItem( CellRef3 ref , ElementSource fields )
	{
		for ( int k = ref.level ; k < ref.depth ; k ++ )
		{
			if ( fields.at( k ).getChoices( ).get( ref.path[k] ).isMarked( ) )
			{
				return true ;
			}
		}
		if ( ref.kind != 0 )
		{
			if ( fields.getAxis( ) == 1 )
			{
				int length = hiddenRows.length ;
				for ( int i = ref.level + ref.depth ; i < length ; i ++ )
				{
					if ( hiddenRows[i] )
					{
						return true ;
					}
				}
			}
			else
			{
				int length = hiddenCols.length ;
				for ( int i = ref.level + ref.depth ; i < length ; i ++ )
				{
					if ( hiddenCols[i] )
					{
						return true ;
					}
				}
			}
		}
		return false ;
	}

	/**
	 * Only the low 32 bits of the owner id, read as unsigned, are compared with sheetId. Only
	 * source fields on axis 0 are returned.
	 */
	private ArrayList collectNodes( )
	{
		ArrayList base = new ArrayList( ) ;
		SheetModel model = context ;
		int sheetId = model.info.sheetId ;
		CellRange range = sourceRange ;
		if ( range != null )
		{
			LinkList links = range.getLinks( ) ;
			int count = links.getCount( ) ;
			for ( int i = 0 ; i < count ; i ++ )
			{
				Owner node = links.get( i ).getOwner( ) ;
				if ( ( node.id & 0xffffffffL ) == sheetId )
				{
					CollectionUtils.INSTANCE.add( base , node ) ;
				}
			}
		}
		else
		{
			ReferenceTable tab = model.getWorkbook( ).getReferenceTable( ) ;
			int count = tab.getCount( ) ;
			for ( int i = 0 ; i < count ; i ++ )
			{
				Owner node = tab.getEntry( i ) ;
				if ( ( node.id & 0xffffffffL ) == sheetId )
				{
					CollectionUtils.INSTANCE.add( base , node ) ;
				}
			}
		}
		int count = base.size( ) ;
		ElementSource fields = context.sourceFields( ) ;
		ArrayList list = new ArrayList( ) ;
		for ( int i = 0 ; i < count ; i ++ )
		{
			PivotField field = fields.findField( ( (Owner) base.get( i ) ).getRef( ) ) ;
			if ( field != null && field.axis == 0 )
			{
				CollectionUtils.INSTANCE.add( list , field ) ;
			}
		}
		return list ;
	}

	/**
	 * Returns true only when no filter candidate has its item shown in every visible field of the
	 * other axis. Axis 1 checks column fields and axis 2 checks row fields. It returns false when
	 * there are no filters or no visible fields.
	 */
	private boolean hasUnresolvedChoice( AxisField baseField , int axis )
	{
		ArrayList filters = baseField.filters ;
		if ( filters != null && filters.size( ) != 0 )
		{
			Choice w = null ;
			ElementSource fields ;
			if ( axis == 1 )
			{
				fields = context.columnFields( ) ;
			}
			else if ( axis == 2 )
			{
				fields = context.rowFields( ) ;
			}
			else
			{
				fields = null ;
			}
			if ( fields != null && fields.getCount( ) != 0 )
			{
				int dimCount = fields.getCount( ) ;
				ArrayList dims = new ArrayList( ) ;
				for ( int j = 0 ; j < dimCount ; j ++ )
				{
					if ( ! fields.at( j ).isHidden( ) )
					{
						CollectionUtils.INSTANCE.add( dims , fields.at( j ) ) ;
					}
				}
				int searchCount = dims.size( ) ;
				if ( searchCount == 0 )
				{
					return false ;
				}
				int count = baseField.filters.size( ) ;
				for ( int i = 0 ; i < count ; i ++ )
				{
					Object[] visItems = ( (Candidate) baseField.filters.get( i ) ).values ;
					int shown = 0 ;
					for ( int j = 0 ; j < searchCount ; j ++ )
					{
						PivotField f = (PivotField) dims.get( j ) ;
						int ord = f.getOrdinal( ) ;
						ChoiceList choices = f.getChoices( ) ;
						if ( ( ord < visItems.length || f.spec.itemTable == null ) && ! hasUnlockedWithin( choices ) )
						{
							int visItem = (Integer) visItems[ord] ;
							ItemTable table ;
							ArrayList entries ;
							if ( visItem < choices.getCount( ) || ( table = f.spec.itemTable ) == null
									|| ( entries = table.entries ) == null
									|| entries.size( ) != choices.getCount( ) )
							{
								// An item value beyond the choice count leaves this field not
								// shown for the candidate.
								if ( visItem >= choices.getCount( ) )
								{
									continue ;
								}
								// If no choice has the value visItem, w stays at the last choice
								// checked.
								for ( int k = 0 ; k < choices.getCount( ) ; k ++ )
								{
									w = choices.get( k ) ;
									if ( choices.get( k ).getValue( ) == visItem )
									{
										break ;
									}
								}
								if ( w.isHidden( ) && ! w.isMarked( ) )
								{
									continue ;
								}
							}
						}
						shown ++ ;
					}
					if ( shown == searchCount )
					{
						return false ;
					}
				}
				return true ;
			}
		}
		return false ;
	}

	/**
	 * Sets model.fieldCount to cellTotal, then writes each field's name into labelCells[0] and its
	 * selection into labelCells[1]. A continue here also skips applyBaseStyle for that field.
	 */
	private void assignLabels( )
	{
		SheetModel model = context ;
		if ( ( model.fieldCount = cellTotal ) > 0 )
		{
			int baseCol = model.baseIndex ;
			for ( int i = 0 ; i < context.fieldCount ; i ++ )
			{
				Cell[] labelCells = neighbourCells( boxes , i ) ;
				PivotField field = context.allFields( ).at( i ) ;
				int itemCount = field.getChoices( ).getCount( ) ;
				Cell master = labelCells[0] ;
				if ( master != null )
				{
					master.setLabel( field.getCustomName( ) != null && field.getCustomName( ).length( ) > 0
							? field.getCustomName( )
							: field.getDefaultName( ) ) ;
					applyBaseStyle( master , i , 0 ) ;
				}
				// 32765 as selected index: no single item is selected
				if ( field.hasDefault( ) && field.getSelectedIndex( ) == 32765
						&& field.getChoices( ).getCount( ) > 1 )
				{
					field.setDefaulted( true ) ;
				}
				Cell co ;
				label :
				{
					if ( field.getSelectedIndex( ) != 32765 || ! field.isMultiSelect( ) || itemCount != 1 )
					{
						// Every item is visible, so the cell gets the all-items label.
						if ( ( field.getSelectedIndex( ) == 32765 && ! field.isMultiSelect( ) || field.isMultiSelect( ) )
								&& itemCount == countVisible( field ) )
						{
							co = labelCells[1] ;
							if ( co == null )
							{
								continue ;
							}
							co.setLabel( colLabel2 ) ;
						}
						else if ( ! field.isMultiSelect( ) || field.isMultiSelect( )
								&& itemCount - field.getChoices( ).getHiddenCount( ) == 1 )
						{
							co = labelCells[1] ;
							Choice item = null ;
							if ( field.isMultiSelect( ) )
							{
								for ( int k = 0 ; k < itemCount ; k ++ )
								{
									if ( ! field.getChoices( ).get( k ).isHidden( ) )
									{
										item = field.getChoices( ).get( k ) ;
										break ;
									}
								}
							}
							else
							{
								// An out-of-range or unset selected index is replaced by the first
								// visible item. This changes the field itself, and if every item
								// is hidden the index stays 32765.
								if ( ( field.getSelectedIndex( ) >= itemCount || field.getSelectedIndex( ) == 32765 )
										&& itemCount > 0 )
								{
									for ( int j = 0 ; j < itemCount ; j ++ )
									{
										if ( ! field.getChoices( ).get( j ).isHidden( ) )
										{
											field.setSelectedIndex( (short) j ) ;
											break ;
										}
									}
								}
								if ( field.getSelectedIndex( ) == 32765 )
								{
									co.setLabel( corner ) ;
									break label ;
								}
								item = field.getChoices( ).get( field.getSelectedIndex( ) ) ;
							}
							Object value = labelOf( item ) ;
							co.setRawValue( value ) ;
							CellStyle2 style = buildLabel( field , item ) ;
							// The style is only set for dates or an explicit format, so other
							// cells keep their existing style.
							if ( value instanceof CalendarDate || ! style.getFormatCode( ).equals( "" )
									|| style.getFormatId( ) != 0 )
							{
								co.setStyle( style ) ;
							}
						}
						else
						{
							if ( ! field.isMultiSelect( ) )
							{
								continue ;
							}
							co = labelCells[1] ;
							if ( co == null )
							{
								continue ;
							}
							co.setLabel( corner ) ;
						}
					}
					else
					{
						// Multi-select with no single selection and only one item: that item is
						// shown.
						co = labelCells[1] ;
						if ( co == null )
						{
							continue ;
						}
						Choice item = field.getChoices( ).get( 0 ) ;
						Object value = labelOf( item ) ;
						co.setRawValue( value ) ;
						CellStyle2 style = buildLabel( field , item ) ;
						if ( value instanceof CalendarDate || ! style.getFormatCode( ).equals( "" )
								|| style.getFormatId( ) != 0 )
						{
							co.setStyle( style ) ;
						}
					}
				}
				applyBaseStyle( co , i , 1 ) ;
			}
		}
	}

	/**
	 * An empty string becomes the empty value. Type 4 and type 5 are replaced by the missing or
	 * error caption when that caption is switched on. A numeric error caption becomes a number.
	 */
	private Operand substituteCaption( Operand value )
	{
		int type = value.getType( ) ;
		if ( type != 2 )
		{
			if ( type != 4 )
			{
				if ( type == 5 && context.isErrorCaptionOn( ) )
				{
					if ( "".equals( context.getErrorCaption( ) ) )
					{
						return EmptyValue.EMPTY ;
					}
					if ( NumberParser.isNumeric( context.getErrorCaption( ) ) )
					{
						return new NumberValue( NumberConverter.toDouble( context.getErrorCaption( ) ) ) ;
					}
					return new StringValue( context.getErrorCaption( ) ) ;
				}
			}
			else if ( context.isMissingCaptionOn( ) )
			{
				if ( context.getMissingCaption( ).equals( "-" ) )
				{
					return NumberValue.DASH ;
				}
				if ( context.getMissingCaption( ).equals( "" ) )
				{
					return EmptyValue.EMPTY ;
				}
				return new StringValue( context.getMissingCaption( ) ) ;
			}
		}
		else if ( ( (StringValue) value ).isEmpty( ) )
		{
			value = EmptyValue.EMPTY ;
		}
		return value ;
	}

	private boolean hasEmptyBucket( HashMap map )
	{
		int rowFieldCount = map.size( ) ;
		for ( int i = 0 ; i < rowFieldCount ; i ++ )
		{
			if ( ( (HashMap) map.get( Integer.valueOf( i ) ) ).size( ) == 0 )
			{
				return true ;
			}
		}
		return false ;
	}

	/**
	 * Does nothing without active. Sort orders for column fields go to colIndex and row fields to
	 * colOrder, each created on first use with max(count, active.length) slots.
	 */
	private void buildSpans( )
	{
		if ( active == null )
		{
			return ;
		}
		for ( int i = 0 ; i < colCount ; i ++ )
		{
			PivotField p = context.columnFields( ).at( i ) ;
			if ( p.hasSortRule( ) )
			{
				if ( colIndex == null )
				{
					colIndex = new int[Math.max( colCount , active.length )][] ;
				}
				colIndex[i] = sortOrder( p ) ;
			}
		}
		for ( int i = 0 ; i < rowCount ; i ++ )
		{
			PivotField p = context.rowFields( ).at( i ) ;
			if ( p.hasSortRule( ) )
			{
				if ( colOrder == null )
				{
					colOrder = new int[Math.max( rowCount , active.length )][] ;
				}
				colOrder[i] = sortOrder( p ) ;
			}
		}
	}

	/**
	 * Gives the relative change (current - base) / base against a base item on the same level. The
	 * base item comes from field's flags, and its path keys are looked up in baseSnapshot for axis
	 * 1 and in colCache otherwise. For example, base 80 and current 100 give 0.25.
	 */
	private Operand computeRatioDelta( Operand value , PivotField field , CellRef3 row , CellRef3 col ,
			int fieldIdx , int index )
	{
		if ( ! value.isClosed( ) )
		{
			asNumber( value ) ;
		}
		int fldPos = field.getSourceIndex( ) ;
		// the base item: either an item index or one of the markers for the previous / next item
		int kind = field.getFlags( ) ;
		boolean maximize = kind == 1048828 || kind == 32763 ;
		boolean minimize = kind == 1048829 || kind == 32764 ;
		PivotField orig = context.sourceFields( ).at( fldPos ) ;
		int level = orig.getPosition( ) ;
		int axis = orig.axis ;
		// Only a base field on axis 1 or 2 can give a base item; any other field gives NA.
		if ( axis != 1 && axis != 2 )
		{
			return StringValue.NA ;
		}
		int[] cands ;
		if ( axis == 1 )
		{
			cands = row.path ;
		}
		else
		{
			cands = col.path ;
		}
		// A plain item index in the flags is used as is. For the two marker pairs, the candidate
		// is the neighbouring index, and the step direction flips when orig has a sort rule and is
		// not reversed.
		int candidate = kind ;
		if ( minimize )
		{
			if ( orig.hasSortRule( ) && ! orig.isReversed( ) )
			{
				candidate = cands[level] - 1 ;
			}
			else
			{
				candidate = cands[level] + 1 ;
			}
		}
		if ( maximize )
		{
			if ( orig.hasSortRule( ) && ! orig.isReversed( ) )
			{
				candidate = cands[level] + 1 ;
			}
			else
			{
				candidate = cands[level] - 1 ;
			}
		}
		String left = "" ;
		double ratio ;
		if ( axis == 1 )
		{
			// isAllowed is also true for an index outside the field's span, such as the item
			// before the first. So stepping off either end gives an empty value, not NA.
			if ( isAllowed( axis , row , level , candidate ) )
			{
				return EmptyValue.EMPTY ;
			}
			String right = "" ;
			for ( int k = 0 ; k < level ; k ++ )
			{
				int each = cands[k] ;
				left = left + each + "#" ;
				right = right + each + "#" ;
			}
			String prefix = left + candidate + "#" ;
			String refPrefix = right + cands[level] + "#" ;
			// Cuts the trailing "#" from the prefix. For example, path [2, 4, 32767] at level 1
			// with candidate 3 gives "2#3".
			String indexKey = prefix.substring( 0 , prefix.length( ) - 1 + 0 ) ;
			// With several value dimensions on this axis, per-value totals are stored under keys
			// ending in "#v" plus the data level.
			String lookupKey = colDims > 1 && level < context.valuesField( ).getPosition( )
					&& context.valuesField( ).axis == 1 ? indexKey + "#v" + row.getDataLevel( ) : indexKey ;
			if ( ( (HashMap) baseSnapshot.getMap( ).get( level ) ).get( lookupKey ) == null )
			{
				return StringValue.NA ;
			}
			int length = cands.length ;
			int depth = level ;
			// Extends both keys with the deeper items until the first 32767, so depth ends at the
			// deepest filled level of the path.
			for ( int n = level + 1 ; n < length ; n ++ )
			{
				int each = cands[n] ;
				if ( each == 32767 )
				{
					break ;
				}
				prefix = prefix + each + "#" ;
				refPrefix = refPrefix + each + "#" ;
				depth ++ ;
			}
			String vs = prefix.substring( 0 , prefix.length( ) - 1 + 0 ) ;
			String vsRefRow = refPrefix.substring( 0 , refPrefix.length( ) - 1 + 0 ) ;
			if ( colDims > 1 && level < context.valuesField( ).getPosition( ) && row.isTotal( )
					&& context.valuesField( ).axis == 1 )
			{
				vs = vs + "#v" + row.getDataLevel( ) ;
				vsRefRow = vsRefRow + "#v" + row.getDataLevel( ) ;
			}
			HashMap ds = (HashMap) baseSnapshot.getMap( ).get( depth ) ;
			if ( ds.get( vs ) == null )
			{
				return StringValue.NA ;
			}
			// An empty current value yields the error value rather than a ratio.
			if ( value instanceof EmptyValue )
			{
				return StringValue.ERROR ;
			}
			double base = ( (double[]) ds.get( vs ) )[index] ;
			// A zero base gives an empty value, which also keeps the division away from zero.
			if ( base == 0.0 )
			{
				return EmptyValue.EMPTY ;
			}
			ratio = ( ( (double[]) ds.get( vsRefRow ) )[index] - base ) / base ;
		}
		else
		{
			if ( isAllowed( axis , col , level , candidate ) )
			{
				return EmptyValue.EMPTY ;
			}
			String right = "" ;
			for ( int k = 0 ; k < level ; k ++ )
			{
				int each = cands[k] ;
				left = left + each + "#" ;
				right = right + each + "#" ;
			}
			String prefix = left + candidate + "#" ;
			String refPrefix = right + cands[level] + "#" ;
			String indexKey = prefix.substring( 0 , prefix.length( ) - 1 + 0 ) ;
			String lookupKey = colDims > 1 && level < context.valuesField( ).getPosition( )
					&& context.valuesField( ).axis == 2 ? indexKey + "#v" + row.getDataLevel( ) : indexKey ;
			if ( ( (HashMap) colCache.getMap( ).get( level ) ).get( lookupKey ) == null )
			{
				return StringValue.NA ;
			}
			int length = cands.length ;
			int depth = level ;
			for ( int n = level + 1 ; n < length ; n ++ )
			{
				int each = cands[n] ;
				if ( each == 32767 )
				{
					break ;
				}
				prefix = prefix + each + "#" ;
				refPrefix = refPrefix + each + "#" ;
				depth ++ ;
			}
			String vs = prefix.substring( 0 , prefix.length( ) - 1 + 0 ) ;
			String vsRefRow = refPrefix.substring( 0 , refPrefix.length( ) - 1 + 0 ) ;
			if ( colDims > 1 && level < context.valuesField( ).getPosition( ) && col.isTotal( )
					&& context.valuesField( ).axis == 2 )
			{
				vs = vs + "#v" + row.getDataLevel( ) ;
				vsRefRow = vsRefRow + "#v" + row.getDataLevel( ) ;
			}
			HashMap ds = (HashMap) colCache.getMap( ).get( depth ) ;
			if ( ds.get( vs ) == null )
			{
				return StringValue.NA ;
			}
			double base = ( (double[]) ds.get( vs ) )[fieldIdx] ;
			if ( base == 0.0 )
			{
				return EmptyValue.EMPTY ;
			}
			ratio = ( ( (double[]) ds.get( vsRefRow ) )[fieldIdx] - base ) / base ;
		}
		return ArgumentHelper.numberOf( ratio ) ;
	}
}
