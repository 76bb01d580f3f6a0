package app.layout2;

import app.core.ByteReader;
import app.core.ChildList;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes extLst elements. A known extension is recognised by its uri; anything else is written
 * back from its cached raw XML.
 */
final class ExtensionListWriter {
	/**
	 * A uri's position here is its case number in writeExtensionList. Inserting or reordering
	 * entries changes which writer handles which extension.
	 */
	private static final  StringIndexMap2 EXT_URIS = 
			new StringIndexMap2( 
			"{E40237B7-FDA0-4F09-8148-C483321AD2D9}", 
			"{909E8E84-426E-40DD-AFC4-6F175D3DCCD1}", 
			"{28A0092B-C50C-407E-A947-70E740481C1C}", 
			"{91240B29-F687-4F45-9708-019B960494DF}", 
			"{CE6537A1-D6FC-4f65-9D91-7224C49458BB}", 
			"{02D57815-91ED-43cb-92C2-25804820EDAC}", 
			"{C3380CC4-5D6E-409C-BE32-E72D297353CC}", 
			"{C809E66F-F1BF-436E-b5F7-EEA9579F0CBA}", 
			"http://schemas.microsoft.com/office/drawing/2008/diagram", 
			"{96DAC541-7B7A-43D3-8B79-37D633B846F1}", 
			"{C183D7F6-B498-43B3-948B-1728B52AA6E4}", 
			"{6F2FDCE9-48DA-4B69-8628-5D25D57E5C99}" );

	static void writeExtensions( ChildList<DocumentPart> zg, 
			DocxWriter lb )
	{
		writeExtensionList( "a", null, zg, lb );
	}

	private static void writeHlinkExt( DocxWriter lb, DocumentPart mp1 )
	{
		// Without settings nothing is written, not even the a:ext wrapper. The start cap becomes
		// a:hlinkClick and the end cap a:hlinkHover, in that order.
		if( mp1.getSettings() == null ) return;
		String      prfx = "dgm14" ;
		String       prfxColon = 
				StringUtils2.concat( prfx, ":", "cNvPr" ) ;
		String            prfxClon = 
				StringUtils2.concat( 
						"xmlns", ":", prfx ) ;
		String               uri = "http://schemas.microsoft.com/office/drawing/2010/diagram" ;
		TextStyle3  zk = mp1.getSettings() ;
		startExt( lb, mp1 ) ;
		AttributeWriter     wPart = lb.getCurrentPart() ;
		wPart.openElementWithAttribute( prfxColon, prfxClon, uri ) ;
		wPart.addAttribute( "id", Integer.toString( zk.getIndex() ) ) ;
		wPart.addAttribute( "name", zk.getTitle() ) ;
		String tag = "a:hlinkClick" ;
		StyleSettings    on = zk.getStartCap() ;
		if( on != null ) {
			HyperlinkWriter.writeHyperlink( tag, on.getTitle(), 
					on.getAction(), on.getCaption(), on.getTargetFrame(), lb ) ;
		}
		on = zk.getEndCap() ;
		if( on != null ) {
			HyperlinkWriter.writeHyperlink( "a:hlinkHover", on.getTitle(), 
					on.getAction(), on.getCaption(), on.getTargetFrame(), lb ) ;
		}
		wPart.closeElement() ;
		endExt( lb ) ;
	}

	private static void writeHiddenFillExt( DocxWriter lb, DocumentPart mp1 )
	{
		// Without content nothing is written.
		if( mp1.getContent() == null ) return;
		String   prxColon = 
				StringUtils2.concat(
						"a14", ":", "hiddenFill" ) ;
		String prxClon= 
				StringUtils2.concat(
						"xmlns", ":", "a14" ) ;
		String    uri= 
				"http://schemas.microsoft.com/office/drawing/2010/main" ;
		LayoutBox3           hp = mp1.getContent() ;
		AttributeWriter     wPart = lb.getCurrentPart() ;
		startExt
			( lb, mp1 ) ;
		wPart.openElementWithAttribute
			( prxColon, prxClon, uri ) ;
		FillWriter.writeFill( hp, lb, false ) ;
		wPart.closeElement() ;
		endExt( lb ) ;
	}

	/**
	 * This element takes the caller's prefix rather than "a" and declares c15 on itself.
	 */
	private static void writeChartExt( DocumentPart                mp1,
			DocxWriter  lb, String param)
	{
		AttributeWriter   wPart = lb.getCurrentPart() ;
		String        prxColon = 
				StringUtils2.concat( param, ":", "ext" ) ;
		String             prxClon= 
				StringUtils2.concat( "xmlns", ":", "c15" ) ;
		String           uri = 
				"http://schemas.microsoft.com/office/drawing/2012/chart" ;
		wPart.openElementWithAttribute( prxColon, "uri", mp1.getName() ) ;
		wPart.putAttribute( prxClon, uri ) ;
		ChartXmlWriter.writeDataLabelDisplay
			( "c15", mp1.getFonts(), lb ) ;
		wPart.closeElement() ;
	}

	/**
	 * Closes only the current element, so each startExt needs exactly one endExt.
	 */
	private static void endExt( DocxWriter lb )
	{
		String       prfxColon = StringUtils2.concat( "a", ":", "ext" ) ;
		AttributeWriter     wPart = lb.getCurrentPart() ;
		wPart.closeElement() ;
	}

	/**
	 * Opens a:ext with the part's uri and declares the a prefix. Which namespace is used depends
	 * on whether compatibility mode is 2.
	 */
	private static void startExt( DocxWriter lb, DocumentPart mp1 )
	{
		String       prfx = "a" ;
		String       prfxColon = 
				StringUtils2.concat( prfx, ":", "ext" ) ;
		String            prfxClon= 
				StringUtils2.concat(
						"xmlns", ":", prfx ) ;
		String        uri= 
				ChartUtil.namespaceUri( 6,
				lb.getCompatibilityMode()
					== 2 ) ;
		AttributeWriter     wPart = lb.getCurrentPart() ;
		wPart.openElementWithAttributes( prfxColon, "uri", mp1.getName(), prfxClon, uri ) ;
	}

	/**
	 * formatPath supplies raw XML that is written as is. Each cache entry maps an r:embed id to
	 * bytes, and every occurrence of that id is rewritten to the id decodeBytes yields. A null
	 * value removes the attribute instead.
	 */
	private static void writeEmbeds( DocumentPart mp1, DocxWriter lb )
	{
		String tag = mp1.formatPath( lb.getCompatibilityMode() ) ;
		for (Iterator iterator = mp1.getCache().iterator(); iterator.hasNext();)
		{
			Map.Entry entry = (Map.Entry)iterator.next();
			tag = tag.replace(StringUtils2.format(" r:embed=\"{0}\"", 
					entry.getKey() ), entry.getValue() == null ? "" : StringUtils2.format(" r:embed=\"{0}\"", 
					lb.decodeBytes((byte[])entry.getValue())));
		}
		lb.getCurrentPart().writeRaw( tag ) ;
	}

	/**
	 * Closes twice: svgBlip, then the ext.
	 */
	private static void writeSvgExt( DocumentPart mp1, 
			DocxWriter lb, String param )
	{
		AttributeWriter     wPart = lb.getCurrentPart() ;
		String            svgColon = 
				StringUtils2.concat( "asvg", ":", "svgBlip" ) ;
		String              svgClon= 
				StringUtils2.concat( "xmlns", ":", "asvg" ) ;
		String     uri = 
				"http://schemas.microsoft.com/office/drawing/2016/SVG/main" ;
		wPart.openElementWithAttribute( 
				StringUtils2.concat( param, ":", "ext" ), 
				"uri", mp1.getName() ) ;
		wPart.openElement( svgColon ) ;
		wPart.putAttribute( svgClon, uri ) ;
		FillWriter.writeEmbedRelations( 
				mp1.getBinaryData(), lb ) ;
		wPart.closeElement() ;
		wPart.closeElement() ;
	}

	private static void writeDecorativeExt( DocxWriter lb, DocumentPart mp1 )
	{
		String       prfx = "adec" ;
		String   uri= 
				"http://schemas.microsoft.com/office/drawing/2017/decorative" ;
		writeBooleanExt( lb, mp1, prfx, 
				"decorative", mp1.isModified(), uri ) ;
	}

	/**
	 * With layout data the wrapper is always a:ext, whatever the list prefix, and h and w come
	 * from formatDoubleR. Without layout data the cached XML is written instead.
	 */
	private static void writeWebVideoExt( DocumentPart mp1, DocxWriter lb )
	{
		AttributeWriter   wPart = lb.getCurrentPart() ;
		String      prfxColon ;
		String       prfx ;
		if( mp1.getLayout() != null ) {
			prfx = "wp15" ;
			prfxColon = 
				StringUtils2.concat(
						prfx, ":", "webVideoPr" ) ;
			String prfxClon = 
					StringUtils2.concat( "xmlns", ":", prfx ) ;
			wPart.openElementWithAttribute( 
				StringUtils2.concat(
						"a", ":", "ext" ),
					"uri", mp1.getName()                       ) ;
			wPart.openElementWithAttribute( 
					prfxColon, prfxClon, 
					"http://schemas.microsoft.com/office/word/2012/wordprocessingDrawing" );
			Dimensions2         fe = 
					mp1.getLayout() ;
			wPart.addAttribute( "embeddedHtml", fe.getLabel() ) ;
			wPart.addAttribute( "h", NumberFormatHelper.formatDoubleR
					( fe.getHeight() ) ) ;
			wPart.addAttribute( "w", NumberFormatHelper.formatDoubleR
					( fe.getWidth() ) ) ;
			wPart.closeElement() ;
			wPart.closeElement() ;
		} else {
			writeEmbeds( mp1, lb ) ;
		}
	}

	/**
	 * When getLocale equals ByteReader.EMPTY, no uniqueId is written. The cached XML is then used
	 * only if the path is non-empty; otherwise nothing is written. The value is the locale
	 * formatted with "B", lowercased in ASCII.
	 */
	private static void writeUniqueIdExt( DocumentPart             mp1,
			DocxWriter lb, String param )
	{
		AttributeWriter     wPart = lb.getCurrentPart() ;
		if( ByteReader.areEqual( 
			mp1.getLocale(), ByteReader.EMPTY ) ){
			if( !StringUtils2.isEmpty
				( mp1.getPath() ) ) {
				writeEmbeds( mp1, lb ) ;
			}
			return;
		}
		String         c16Colon = 
				StringUtils2.concat( "c16", ":", "uniqueId" ) ;
		String              c16Clon= 
				StringUtils2.concat( "xmlns", ":", "c16" ) ;
		wPart.openElementWithAttribute( StringUtils2.concat( param, ":", "ext" ),
				"uri", mp1.getName() ) ;
		wPart.putAttribute( c16Clon, "http://schemas.microsoft.com/office/drawing/2014/chart" );
		wPart.writeElementWithAttribute( c16Colon, "val", 
			StringUtils2.toLowerAscii
			( mp1.getLocale().format( 
					"B" ) ) ) ;
		wPart.closeElement() ;
	}

	private static void writeUseLocalDpiExt( DocxWriter lb, DocumentPart mp1 )
	{
		String       prfx = "a14" ;
		String   uri= 
				"http://schemas.microsoft.com/office/drawing/2010/main" ;
		writeBooleanExt( lb, mp1, prfx, 
				"useLocalDpi", mp1.isVisible(), uri ) ;
	}

	static void writePrefixedExtensions( String prefix,
			ChildList<DocumentPart> zg, DocxWriter lb )
	{
		writeExtensionList( prefix, null, zg, lb );
	}

	/**
	 * Always wrapped in a:ext. relId is the part's title, and the namespaces are
	 * ChartUtil.getNamespace entries 6, 8 and 24.
	 */
	private static void writeDataModelExt( DocumentPart              mp1,
			DocxWriter lb )
	{
		AttributeWriter wPart = lb.getCurrentPart() ;
		String aColon = 
				StringUtils2.concat( "dsp", ":", "dataModelExt" );
		String aClon = 
				StringUtils2.concat(
						"xmlns", ":", "a" ) ;
		String           uriPrfx = 
				StringUtils2.concat( "a", ":", "ext" ) ;
		String    diaClon = 
				StringUtils2.concat(
						"xmlns", ":", "dsp" ) ;
		wPart.openElementWithAttribute( uriPrfx, "uri", mp1.getName() ) ;
		wPart.putAttribute( aClon, ChartUtil.namespaceUri( 6, false ) ) ;
		wPart.openElement( aColon ) ;
		wPart.addAttribute( "minVer", ChartUtil.namespaceUri( 8, false ) ) ;
		wPart.addAttribute( "relId", mp1.getTitle() ) ;
		wPart.putAttribute( diaClon, ChartUtil.namespaceUri( 24, false ) ) ;
		wPart.closeElement() ;
		wPart.closeElement() ;
	}

	/**
	 * Without a range this falls back as writeUniqueIdExt does. Otherwise it writes
	 * c15:datalabelsRange, with the formula text in c15:f followed by the value cache.
	 */
	private static void writeDataLabelsRangeExt( DocumentPart mp1,
			DocxWriter lb, String param )
	{
		AttributeWriter   wPart = lb.getCurrentPart() ;
		if( mp1.getLists().getRawValue() == null ){
			if( !StringUtils2.isEmpty
				( mp1.getPath() ) )
			{
				writeEmbeds( mp1, lb ) ;
			}
			return;
		}
		String      clon = "c15" ;
		String    colon = 
				StringUtils2.concat( clon, ":", "datalabels" 
				+ "Range" ) ;
		String        urix = 
				StringUtils2.concat( "xmlns", 
					":", clon ) ;
		String          uriPrfx = 
				StringUtils2.concat( param, ":", "ext" ) ;
		String    clonColon = 
				StringUtils2.concat( clon, ":", "f"      ) ;
		String         colonClon= 
				StringUtils2.concat( clon, ":", 
						"dlbl" + "RangeCache" ) ;
		String        clonUri = 
				"http://schemas.microsoft.com/office/drawing/2012/chart" ;
		wPart.openElementWithAttribute( uriPrfx, "uri", mp1.getName()         ) ;
		wPart.putAttribute( urix, clonUri ) ;
		wPart.openElement( colon ) ;
		wPart.writeElementWithText( clonColon, mp1.getLists().getRawValue().getFormula().getText() ) ;
		ChartXmlWriter.writeDataCache
			( colonClon, mp1.getLists().getRawValue().getValues(), lb, false ) ;
		wPart.closeElement() ;
		wPart.closeElement() ;
	}

	private static void writeHiddenLineExt( DocxWriter lb, DocumentPart mp1 )
	{
		String      prfxColon = 
				StringUtils2.concat( 
						"a14", ":", "hiddenLine" ) ;
		// The a:ext wrapper is written whatever writeIfPresent emits inside it.
		startExt(  lb, mp1 ) ;
		LineStyleWriter.writeIfPresent
			( prfxColon, mp1.getStyles(), lb ) ;
		endExt( lb ) ;
	}

	private static void writeInvertSolidFillExt( DocxWriter lb,
			DocumentPart mp1, String param )
	{
		String     uri = ChartUtil.namespaceUri(
				25, false ) ;
		String      prxClon = 
				StringUtils2.concat( "xmlns", ":", "c14" );
		String      prxColon = 
				StringUtils2.concat( "c14", ":", "invertSolidFillFmt" );
		String uriPrfx = 
				StringUtils2.concat( param, ":", "ext" );
		AttributeWriter wPart = lb.getCurrentPart() ;
		wPart.openElementWithAttribute( uriPrfx, "uri", mp1.getName() ) ;
		wPart.putAttribute( prxClon, uri ) ;
		wPart.openElement( prxColon ) ;
		ChartXmlWriter.writeShapeProperties( mp1.getSource(), 
			lb, false, "c14" ) ;
		wPart.closeElement() ;
		wPart.closeElement() ;
	}

	/**
	 * A null or empty list writes nothing, not even extLst. The prefix namespace is declared only
	 * when uri is non-empty, and both package-level entry points pass null. Null items are
	 * skipped.
	 */
	static void writeExtensionList( String prefix, String uri,
			ChildList<DocumentPart> zg, DocxWriter lb )
	{
		if( zg == null || zg.size() == 0 ) return;
		int uriIndex ;
		String                        colon = 
				StringUtils2.concat( prefix, ":", "extLst" );
		AttributeWriter      wPart = lb.getCurrentPart() ;
		wPart.openElement( colon ) ;
		if( StringUtils3.isNotEmpty( uri ) ) {
			wPart.putAttribute( StringUtils2.concat
				( "xmlns", ":", prefix ), uri ) ;
		}
		for( DocumentPart                                  mp1 : 
			zg.values() ){
			if( mp1 == null ) continue;
			uriIndex = EXT_URIS.indexOf( mp1.getName() ) ;
			switch( uriIndex ){
				case 0:
					writeHlinkExt( lb, mp1 ); break ;
				case 1:
					writeHiddenFillExt( lb, mp1 ); break ;
				case 2:
					writeUseLocalDpiExt( lb, mp1 ); break ;
				case 3:
					writeHiddenLineExt( lb, mp1 ); break ;
				case 4:
					writeChartExt( mp1, lb, prefix ); break ;
				case 5:
					writeDataLabelsRangeExt( mp1, lb, prefix ); break ;
				case 6:
					writeUniqueIdExt( mp1, lb, prefix ); break ;
				case 7:
					writeWebVideoExt( mp1, lb ); break ;
				case 8:
					writeDataModelExt( mp1, lb ); break ;
				case 9:
					writeSvgExt( mp1, lb, prefix ); break ;
				case 10:
					writeDecorativeExt( lb, mp1 ); break ;
				case 11:
					writeInvertSolidFillExt( lb, mp1, prefix ); break ;
				default:
					writeEmbeds( mp1, lb ); break;
			}
		}
		wPart.closeElement();
	}

	/**
	 * Boolean flag inside an a:ext wrapper. The inner element declares its own prefix.
	 */
	private static void writeBooleanExt( DocxWriter lb, DocumentPart mp1,
			String prfx, String  elemName,
			boolean val, String    uri )
	{
		AttributeWriter wPart = lb.getCurrentPart() ;
		startExt( lb, mp1 ) ;
		wPart.openElementWithAttribute( StringUtils2.concat
				( prfx, ":", elemName ),
			StringUtils2.concat
				( "xmlns", ":", prfx ), uri ) ;
		wPart.putBooleanAttribute( "val", val ) ;
		wPart.closeElement() ;
		endExt( lb ) ;
	}

}
