/*
 * Writes ODF table styles and table content through paired start and end callbacks for tables,
 * rows and cells. A stack of TableFrame objects holds the cursor state of the table being written:
 * startTable pushes and endTable pops, so calls must nest and the top frame is always the
 * innermost table. Style output (writesStyles) and content output (writesContent) are switched
 * separately by the context. Each name generator increments a counter on the context, so a
 * generated name depends on how many names of that kind were made before it. Content elements are
 * opened in start callbacks and closed in the matching end callbacks.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.Casts;
import app.core.ReverseStack;
import app.core.StringUtils2;
import app.core.XmlWriter2;

final class TableWriter3 {
	private DocumentContext5 context;
	private OdfStyleWriter writer;
	private IdFactory styles;
	/**
	 * The top of this stack is the table whose rows and cells are being written. A nested table's
	 * frame sits above its outer table's frame.
	 */
	private ReverseStack<TableFrame> frames = new ReverseStack<TableFrame>();

	/**
	 * Writes one column style per width. With a fixed-layout table, the null name/value pair
	 * leaves out use-optimal-column-width.
	 */
	private void writeColumns( int[] colWidths )
	{
		boolean ooo2 = currentFrame().getTable().isFixed() ;
		for( int ii = 0; ii < colWidths.length; ++ii ){
			writer.writeSimpleStyle( nextColumnName(), "table-column" ) ;
			context.getXmlWriter().writeElement( "style:table-column-properties", 
					"style:column-width", context.formatLength( colWidths[ ii ] ), 
					ooo2 ? null : "style:use-optimal-column-width", 
					ooo2 ? null : new OptimalWidthFlag( false ) ) ;
			context.getXmlWriter().endInlineElement() ;
		}
	}

	/**
	 * Opens table:table and leaves it open for endTable to close. Column names are drawn from the
	 * same counter as in writeColumns, in the same order.
	 */
	private void writeTableStart( int[] colWidths )  {
		context.getXmlWriter().startElement( "table:table" ) ;
		context.getXmlWriter().writeAttribute( "table:style-name", nextTableName() ) ;
		// each column
		for( int ii = 0; ii < colWidths.length; ++ii ){
			context.getXmlWriter().writeElement( "table:table-column", 
					"table:style-name", nextColumnName() ) ;
		}
	}

	/**
	 * A row's override properties take precedence over its own data when present.
	 */
	private static ParseContext resolveRowProperties( LayoutNode row )
	{
		ParseContext rawProps = row.getData() ;
		ParseContext innerProps = rawProps.getOverride() ;
		return innerProps != null ? innerProps : rawProps ;
	}

	/**
	 * The row-properties child is skipped only when the row has the default height and the table
	 * is fixed. Height rule 1 writes an exact row-height, rule 0 a min-row-height, and any other
	 * rule writes no height.
	 */
	private void writeRow( LayoutNode row )
	{
		OdfXmlWriter xml  = context.getXmlWriter() ;
		writer.writeSimpleStyle( nextRowName(), "table-row" ) ;
		ParseContext rowProps = resolveRowProperties( row ) ;
		boolean fixedLayout = currentFrame().getTable().isFixed() ;
		if( !hasDefaultRowHeight( rowProps ) || !fixedLayout ){
			xml.startElement( "style:table-row-properties" ) ;
			if( rowProps.getValue( 4120 ) != null ){
				String rowHeight = context.formatLength( rowProps.getHeight() ) ;
				if( rowProps.getHeightRule() == 1 ){
					xml.writeAttribute( "style:row-height", rowHeight ) ;
				} else
				if( rowProps.getHeightRule() == 0 ){
					xml.writeAttribute( "style:min-row-height", rowHeight ) ;
				}
			}
			if( !fixedLayout ) xml.writeAttribute( "style:use-optimal-row-height", "false" ) ;
			if( !rowProps.allowsSplit() ){
				xml.writeAttribute( "fo:keep-together", "always" ) ;
			}
			xml.endInlineElement() ;
		}
		// Closes the style element opened by writeSimpleStyle; the inner call above closed the
		// properties element.
		xml.endInlineElement() ;
	}

	private boolean shouldExportCells( PropertyElement cell )
	{
		boolean isMetaCell = isSkipped( cell.getParentFb().getRootNode() ) ;
		if( isMetaCell ) return false;
		return context.writesContent() ;
	}

	private void writeCell( PropertyElement cell )
	{
		writer.writeSimpleStyle( styles.nextCellName(), "table-cell" ) ;
		CellPropertiesWriter2 cpw = new CellPropertiesWriter2( context ) ;
		cpw.writeCellProperties( cell ) ;
		context.getXmlWriter().endInlineElement() ;
	}

	/**
	 * A header row is wrapped in table:table-header-rows, and endRow closes that wrapper after the
	 * row.
	 */
	private void writeRowStart( LayoutNode row )
	{
		OdfXmlWriter xml = context.getXmlWriter() ;
		ParseContext rowProps = row.getData() ;
		if( rowProps.isHeaderRow() )  xml.startElement( "table:table-header-rows" ) ;
		xml.startElement( "table:table-row" ) ;
		xml.writeAttribute( "table:style-name", nextRowName() ) ;
	}

	/**
	 * The default height holds when key 4120 is absent or the height rule is 2, and the row can
	 * also split.
	 */
	private static boolean hasDefaultRowHeight( ParseContext rowProps )
	{
		return ( rowProps.getValue( 4120 ) == null || 
				rowProps.getHeightRule() == 2 ) && rowProps.allowsSplit() ;
	}

	/**
	 * Only the listed keys are written, with one of two flag pairs; other keys and null values are
	 * ignored.
	 */
	private void writeStyleAttributes( ParseContext props )
	{
		for( int ii = 0; ii < props.getCount(); ++ii ){
			int  key4096 = props.keyAt( ii ) ;
			Object val = props.valueAt( ii ) ;
			if( val == null ) continue ;
			switch( key4096 ){
				case 4400 : case 5015 :
					context.writeProperty( key4096, "table", false, true ); break ;
				case 4005 : case 4140 : case 4150 : case 4160 : case 
					4170 : case 4180 : case 4190 : case 4200 : case 
					4210 : case 4220 : case 4230 : case 4240 : case 
					4250 : case 4260 : case 4270 : case 4280 : case 
					4290 : case 4330 : case 4350 : case 4500 : case 
					4510 : case 4520 : case 5100 : case 5101 : case 
					5102 : case 5103 : case 5111 :
					context.writeProperty( key4096, "table", true, false ); break ;
			}
		}
	}

	private TableFrame currentFrame()
	{
		return frames.peek() ;
	}

	/**
	 * Width available to the table. For a container of type 7 it is that container's width less
	 * its left and right margins. Otherwise the loop climbs section (FieldResult) ancestors until one has
	 * page-settings scope 2 or is top-level, and takes its page width less the margins. A margin
	 * whose key (2280 left, 2290 right) is absent counts as 72. Example: page width 612 with
	 * neither key gives 612 - 72 - 72 = 468.
	 */
	private double computeTableWidth()
	{
		DocumentContext3 tableCtx = currentFrame().getTable() ;
		// The container width is divided by 20 before its paddings are subtracted; the paddings
		// are used as they are.
		if( tableCtx.getParentNode().getNodeType() == 7 ){
			ShapeProps marginInfo = ( ( PropertyElement )
					tableCtx.getParentNode() ).getProperties() ;
			return marginInfo.getWidth() / 20.0
				- marginInfo.getLeftPadding() - marginInfo.getRightPadding() ;
		}
		// walk up the parent chain
		FieldResult   rb1 = ( FieldResult ) 
				tableCtx.getAncestorOfType( 2 ) ;
		while( rb1.getPageSetup().getSectionStart() 
			!= 2 
			&& rb1.getPreviousSibling() != null ){
			FieldResult rb2 =
				Casts.tryCast( rb1.getPreviousSibling(), FieldResult.class ) ;
			if( rb2 != null )
				rb1 = rb2 ;
			else
				break ;
		}
		PageSettings         la1  = 
				rb1.getPageSetup() ;
		double                   ld2  = 72d ;
		double                   ld3  = 72d ;
		if( rb1.getSettings().containsKey( 2280 ) )
			ld2 = la1.getLeftMargin() ;
		if( rb1.getSettings().containsKey( 2290 ) )
			ld3 = la1.getRightMargin() ;
		return la1.getPageWidth()
			- ld2 - ld3 ;
	}

	/**
	 * Returns the fo:margin-left value. For alignment 1 it is half of (converted table width −
	 * frame width), and for alignment 2 the whole difference. Otherwise it is the smallest left
	 * margin among the rows and the table, where the table counts only when key 4340 is present.
	 * Example: alignment 1, converted width 9360, frame 8000 gives 680. With key 4340 absent and
	 * no rows, Integer.MAX_VALUE is formatted.
	 */
	private String computeTableMargin()
	{
		double tableWidthPt = computeTableWidth() ;
		int                    tableWidthEmu = 
				CoordinateCodec.toInt( tableWidthPt ) ;
		int                   marginEmu = 
				tableWidthEmu - currentFrame().getWidth() ;
		int                tableAlign = 
				currentFrame().getTable().getAlignment() ;
		switch( tableAlign ){
			case 1:
				marginEmu = marginEmu / 2 ;
				break ;
			case 2: break ;
			default:
				DocumentContext3 tableCtx = currentFrame().getTable() ;
				Object      visibilityVal = 
						tableCtx.getProperties().getValue( 4340 ) ;
				marginEmu = visibilityVal == null ? 
						Integer.MAX_VALUE : Math.min( tableCtx.getProperties().getLeftMargin(), Integer.MAX_VALUE ) ;
				LayoutNode cell = tableCtx.getFirstRow() ;
				while( cell != null ){
					marginEmu = Math.min( cell.getData().getLeftMargin(), 
							marginEmu ) ;
					cell = ( LayoutNode ) cell.getNextSibling() ;
				}
				break ;
		}
		return context.formatLength( marginEmu ) ;
	}

	TableWriter3( DocumentContext5 documentContext, IdFactory idFactory, OdfStyleWriter wr )
	{
		context = documentContext ;
		styles = idFactory ;
		writer = wr ;
	}

	/**
	 * The counter is incremented before formatting, so the first name is Row1; the same holds for
	 * columns and tables.
	 */
	private String nextRowName()
	{
		context.setRowCount( context.getRowCount() + 1 ) ;
		return  StringUtils2.format("Row{0}", context.getRowCount()) ;
	}

	private String nextColumnName()
	{
		context.setColumnCount( context.getColumnCount() + 1 ) ;
		return  StringUtils2.format("Column{0}", context.getColumnCount()) ;
	}

	private String nextTableName()
	{
		context.setTableCount( context.getTableCount() + 1 ) ;
		return  StringUtils2.format("Table{0}", context.getTableCount()) ;
	}

	/**
	 * Writes nothing when the cell state has no owner. Horizontal merge 2 opens a
	 * covered-table-cell; any other value opens a table-cell with span attributes only for spans
	 * above 1. The element stays open until endCell.
	 */
	private void writeCellStart()
	{
		CursorState    cellState = currentFrame().getCellState() ;
		if( cellState.getOwner() != null ){
			if( cellState.getBase().getHorizontalMerge()
				!= 2 ){
				context.getXmlWriter().startElement( "table:table-cell" ) ;
				context.getXmlWriter().writeAttribute( "table:style-name", styles.nextCellName() ) ;
				if( cellState.getNumerator() > 1 )
					context.getXmlWriter().writeIntAttribute( "table:number-columns-spanned", cellState.getNumerator() ) ;
				if( cellState.getStep() > 1 )
					context.getXmlWriter().writeIntAttribute( "table:number-rows-spanned", cellState.getStep() ) ;
			} else {
				context.getXmlWriter().startElement( "table:covered-table-cell" ) ;
				context.getXmlWriter().writeAttribute( "table:style-name", styles.nextCellName() ) ;
			}
		}
	}

	private void writeTableWithColumns( DocumentContext3 table, int[] colWidths )
	{
		writeTable( table ) ;
		writeColumns( colWidths ) ;
	}

	/**
	 * Returns true, meaning skip, unless the table is nested and nested export is on, or it is not
	 * nested and export mode is 3 or 4. It also skips tables whose chart parent is excluded, and
	 * all tables under a full export or export mode 6.
	 */
	private boolean isSkipped(DocumentContext3 table)
	{
		boolean isNested = table.isNested() ;
		if( !( context.exportsNestedTables() && isNested
			|| ( context.getExportMode() == 3
				|| context.getExportMode() == 4 ) && !isNested ) ) return true ;
		if( table.getParentNode() instanceof ChartPart
			&& ShapeWriter2.isExcludedShape(
				Casts.tryCast(table.getParentNode(), ChartPart.class ) ) ){
			return true;
		}
		return context.isFullExport()
			|| context.getExportMode() == 6 ;
	}

	/**
	 * Writes the mapped style attributes, then table-properties with align, width, rel-width (only
	 * for a percent width), margin-left and writing-mode. The first row must exist: its key 4380
	 * gives rl-tb when true and lr-tb when false.
	 */
	private void writeTableProperties( DocumentContext3 table )
	{
		ParseContext      props = table.getProperties() ;
		writeStyleAttributes( props ) ;
		OdfXmlWriter         xml = context.getXmlWriter() ;
		xml.startElement( "style:table-properties" ) ;
		xml.writeAttribute( "table:align", 
				StyleValueMapper.textAlignName( table.getAlignment() ) ) ;
		xml.writeAttribute( "style:width", 
				context.formatLength( currentFrame().getWidth() ) ) ;
		PreferredWidth        resize = table.getPreferredWidth() ;
		if( resize.isPercent() )
			xml.writeAttribute( "style:rel-width", 
					resize.toString() ) ;
		xml.writeAttribute( "fo:margin-left", computeTableMargin() ) ;
		Object       vertFlag = 
				table.getFirstRow().getData().getValue( 4380 ) ;
		if( vertFlag != null )
			xml.writeAttribute( "style:writing-mode", 
					( ( Boolean ) vertFlag ).booleanValue() 
					? "rl-tb" : "lr-tb" ) ;
		xml.endInlineElement() ;
	}

	/**
	 * Opens the table style, writes the master page and the properties, then closes the style
	 * element.
	 */
	private void writeTable( DocumentContext3 table )
	{
		writer.writeSimpleStyle( nextTableName(), "table" ) ;
		writer.writeParagraphMasterPage( null, false, true ) ;
		writeTableProperties( table ) ;
		context.getXmlWriter().endInlineElement() ;
	}

	/**
	 * Closes the cell opened by writeCellStart, then writes colSpan − 1 covered cells, advancing
	 * the frame's cell cursor for each. Example: a span of 3 gives two covered cells. endNode runs
	 * even for skipped or non-content cells.
	 */
	final  int endCell( PropertyElement cell )
	{
		if( shouldExportCells( cell ) ) {
			CursorState cellState = currentFrame().getCellState() ;
			int colSpan = cellState.getNumerator() ;
			if( cellState.getOwner() != null ){
				XmlWriter2 xml = context.getXmlWriter() ;
				cellState.getBase().getHorizontalMerge() ;
				xml.endInlineElement() ;
				currentFrame().nextCell() ;
			}
			for( int jj = 1; jj < colSpan; ++jj ){
				context.getXmlWriter().writeEmptyElement( "table:covered-table-cell" ) ;
				currentFrame().nextCell() ;
			}
		}
		context.endNode( cell, null ) ;
		return 0 ;
	}

	/**
	 * Cell styles and cell content are written independently, depending on which output the
	 * context enables.
	 */
	final  int startCell( PropertyElement cell )
	{
		if( isSkipped( cell.getParentFb().getRootNode() ) ) return 0 ;
		if( context.writesStyles() )
			writeCell( cell ) ;
		if( context.writesContent() ){
			currentFrame().getCellState() ;
			writeCellStart() ;
		}
		return 0 ;
	}

	/**
	 * Closes the row and, for a header row, its table-header-rows wrapper. nextBlock and endNode
	 * run even for skipped tables, which is valid because startTable pushed their frame.
	 */
	final  int endRow( LayoutNode row )
	{
		if( !isSkipped( row.getRootNode() ) ) {
			if( context.writesContent() ) {
				XmlWriter2 xml = context.getXmlWriter() ;
				xml.endInlineElement() ;
				ParseContext rowProps = row.getData() ;
				if( rowProps.isHeaderRow() )
					xml.endInlineElement() ;
			}
		}
		currentFrame().nextBlock() ;
		context.endNode( row, null ) ;
		return 0 ;
	}

	/**
	 * Resets the cell cursor, then writes an empty table-cell for each pad entry at the start of
	 * the row before the first real cell.
	 */
	final  int startRow( LayoutNode row )
	{
		if( isSkipped( row.getRootNode() ) ) return 0 ;
		currentFrame().resetCells() ;
		if( context.writesStyles() )
			writeRow( row ) ;
		if( context.writesContent() ){
			writeRowStart( row ) ;
			while( currentFrame().getCellEntry() != null && currentFrame().getCellEntry().isPad() ){
				context.getXmlWriter().writeEmptyElement( "table:table-cell" ) ;
				currentFrame().nextCell() ;
			}
		}
		return 0 ;
	}

	/**
	 * The pop is unconditional because startTable pushes a frame before checking isSkipped.
	 */
	final  int endTable( DocumentContext3 table )
	{
		if( !isSkipped( table ) ){
			if( context.writesContent() )
				context.getXmlWriter().endInlineElement() ;
		}
		frames.pop() ;
		context.endNode( table, null ) ;
		return 0 ;
	}

	/**
	 * A table without child nodes is ended at once and returns 1 with no frame pushed. Otherwise
	 * the frame is pushed before the skip check, and the style and content passes share the same
	 * column widths.
	 */
	final  int startTable( DocumentContext3 table )
	{
		if( !table.hasChildNodes() ){
			context.endNode
				( table, null ) ;
			return 1 ;
		}
		frames.push( new TableFrame( table, 2 ) ) ;
		if( isSkipped( table ) ) {
			return 0 ;
		}
		currentFrame().resetBlocks() ;
		int[] colWidths = currentFrame().getColumnWidths() ;
		if( context.writesStyles() )
			writeTableWithColumns( table,
				colWidths ) ;
		if( context.writesContent() )
			writeTableStart( colWidths ) ;
		return 0 ;
	}
}
