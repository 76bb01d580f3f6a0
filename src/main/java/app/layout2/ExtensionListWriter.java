/*
 * Writes an extLst element holding one child per extension entry, choosing each entry's writer by
 * where its name falls in a fixed table of twelve URIs. Names outside that table go to
 * writeEmbeds, which writes the entry's own preformatted XML after rewriting its r:embed
 * references. Every writer appends to writer.getCurrentPart() and closes each element it opens, so
 * the nesting stays balanced. Several writers wrap their payload with the paired startExt/endExt
 * calls; the others open a "<prefix>:ext" wrapper themselves, using the list's prefix.
 */
package app.layout2;

import app.core.ByteReader;
import app.core.ChildList;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.Iterator;
import java.util.Map;

final class ExtensionListWriter {
	/**
	 * The position of a name in this table is the case number in writeExtensionList's switch, so
	 * the order here and the case numbers must change together. Any index outside 0 to 11 goes to
	 * the default case.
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

	/**
	 * Uses the "a" prefix and a null uri, so the extLst element carries no namespace declaration
	 * of its own.
	 */
	static void writeExtensions( ChildList<DocumentPart> extensions, 
			DocxWriter writer )
	{
		writeExtensionList( "a", null, extensions, writer );
	}

	/**
	 * Writes dgm14:cNvPr inside an a:ext wrapper, taking id and name from the settings. A start
	 * cap adds a:hlinkClick and an end cap adds a:hlinkHover. When the settings are null it
	 * returns before writing anything, including the wrapper.
	 */
	private static void writeHlinkExt( DocxWriter writer, DocumentPart extension )
	{
		if( extension.getSettings() == null ) return;
		String      prfx = "dgm14" ;
		String       prfxColon = 
				StringUtils2.concat( prfx, ":", "cNvPr" ) ;
		String            prfxClon = 
				StringUtils2.concat( 
						"xmlns", ":", prfx ) ;
		String               uri = "http://schemas.microsoft.com/office/drawing/2010/diagram" ;
		TextStyle3  properties = extension.getSettings() ;
		startExt( writer, extension ) ;
		AttributeWriter     wPart = writer.getCurrentPart() ;
		// The element's single attribute is the xmlns:dgm14 declaration, so the prefix is declared
		// on the element that uses it.
		wPart.openElementWithAttribute( prfxColon, prfxClon, uri ) ;
		wPart.addAttribute( "id", Integer.toString( properties.getIndex() ) ) ;
		wPart.addAttribute( "name", properties.getTitle() ) ;
		String tag = "a:hlinkClick" ;
		StyleSettings    hyperlink = properties.getStartCap() ;
		if( hyperlink != null ) {
			HyperlinkWriter.writeHyperlink( tag, hyperlink.getTitle(), 
					hyperlink.getAction(), hyperlink.getCaption(), hyperlink.getTargetFrame(), writer ) ;
		}
		hyperlink = properties.getEndCap() ;
		if( hyperlink != null ) {
			HyperlinkWriter.writeHyperlink( "a:hlinkHover", hyperlink.getTitle(), 
					hyperlink.getAction(), hyperlink.getCaption(), hyperlink.getTargetFrame(), writer ) ;
		}
		// Closes cNvPr first so that endExt then closes the a:ext opened by startExt.
		wPart.closeElement() ;
		endExt( writer ) ;
	}

	/**
	 * Writes a14:hiddenFill with the entry's content as the fill, inside an a:ext wrapper. A null
	 * content writes nothing at all.
	 */
	private static void writeHiddenFillExt( DocxWriter writer, DocumentPart extension )
	{
		if( extension.getContent() == null ) return;
		String   prxColon = 
				StringUtils2.concat(
						"a14", ":", "hiddenFill" ) ;
		String prxClon= 
				StringUtils2.concat(
						"xmlns", ":", "a14" ) ;
		String    uri= 
				"http://schemas.microsoft.com/office/drawing/2010/main" ;
		LayoutBox3           fill = extension.getContent() ;
		AttributeWriter     wPart = writer.getCurrentPart() ;
		startExt
			( writer, extension ) ;
		wPart.openElementWithAttribute
			( prxColon, prxClon, uri ) ;
		FillWriter.writeFill( fill, writer, false ) ;
		wPart.closeElement() ;
		endExt( writer ) ;
	}

	/**
	 * Opens "<param>:ext" with uri set to the entry's name and declares xmlns:c15 on that wrapper,
	 * then writes the data label display with the c15 prefix. Only one element is opened, so one
	 * closeElement balances it.
	 */
	private static void writeChartExt( DocumentPart                extension,
			DocxWriter  writer, String param)
	{
		AttributeWriter   wPart = writer.getCurrentPart() ;
		String        prxColon = 
				StringUtils2.concat( param, ":", "ext" ) ;
		String             prxClon= 
				StringUtils2.concat( "xmlns", ":", "c15" ) ;
		String           uri = 
				"http://schemas.microsoft.com/office/drawing/2012/chart" ;
		wPart.openElementWithAttribute( prxColon, "uri", extension.getName() ) ;
		wPart.putAttribute( prxClon, uri ) ;
		ChartXmlWriter.writeDataLabelDisplay
			( "c15", extension.getFonts(), writer ) ;
		wPart.closeElement() ;
	}

	/**
	 * Closes the element that startExt opened. Whatever was opened after startExt must already be
	 * closed when this runs.
	 */
	private static void endExt( DocxWriter writer )
	{
		String       prfxColon = StringUtils2.concat( "a", ":", "ext" ) ;
		AttributeWriter     wPart = writer.getCurrentPart() ;
		wPart.closeElement() ;
	}

	/**
	 * Opens a:ext with uri set to the entry's name and an xmlns:a declaration. Its URI depends on
	 * whether the writer's compatibility mode is 2. The element is left open for the caller's
	 * payload and must be closed by endExt.
	 */
	private static void startExt( DocxWriter writer, DocumentPart extension )
	{
		String       prfx = "a" ;
		String       prfxColon = 
				StringUtils2.concat( prfx, ":", "ext" ) ;
		String            prfxClon= 
				StringUtils2.concat(
						"xmlns", ":", prfx ) ;
		String        uri= 
				ChartUtil.namespaceUri( 6,
				writer.getCompatibilityMode()
					== 2 ) ;
		AttributeWriter     wPart = writer.getCurrentPart() ;
		wPart.openElementWithAttributes( prfxColon, "uri", extension.getName(), prfxClon, uri ) ;
	}

	/**
	 * Takes the raw XML that formatPath gives for the compatibility mode. For each cache entry it
	 * replaces ` r:embed="key"` with ` r:embed="decoded value"`, or deletes the attribute when the
	 * value is null. Example: key rId1 whose bytes decode to rId7 turns ` r:embed="rId1"` into `
	 * r:embed="rId7"`. The result is written raw, unescaped.
	 */
	private static void writeEmbeds( DocumentPart extension, DocxWriter writer )
	{
		String tag = extension.formatPath( writer.getCompatibilityMode() ) ;
		for (Iterator iterator = extension.getCache().iterator(); iterator.hasNext();)
		{
			Map.Entry entry = (Map.Entry)iterator.next();
			tag = tag.replace(StringUtils2.format(" r:embed=\"{0}\"", 
					entry.getKey() ), entry.getValue() == null ? "" : StringUtils2.format(" r:embed=\"{0}\"", 
					writer.decodeBytes((byte[])entry.getValue())));
		}
		writer.getCurrentPart().writeRaw( tag ) ;
	}

	/**
	 * Writes asvg:svgBlip, declaring its namespace, inside "<param>:ext". The relationship output
	 * for the binary data goes into svgBlip before both elements are closed.
	 */
	private static void writeSvgExt( DocumentPart extension, 
			DocxWriter writer, String param )
	{
		AttributeWriter     wPart = writer.getCurrentPart() ;
		String            svgColon = 
				StringUtils2.concat( "asvg", ":", "svgBlip" ) ;
		String              svgClon= 
				StringUtils2.concat( "xmlns", ":", "asvg" ) ;
		String     uri = 
				"http://schemas.microsoft.com/office/drawing/2016/SVG/main" ;
		wPart.openElementWithAttribute( 
				StringUtils2.concat( param, ":", "ext" ), 
				"uri", extension.getName() ) ;
		wPart.openElement( svgColon ) ;
		wPart.putAttribute( svgClon, uri ) ;
		FillWriter.writeEmbedRelations( 
				extension.getBinaryData(), writer ) ;
		wPart.closeElement() ;
		wPart.closeElement() ;
	}

	/**
	 * Writes adec:decorative through writeBooleanExt; the val comes from isModified.
	 */
	private static void writeDecorativeExt( DocxWriter writer, DocumentPart extension )
	{
		String       prfx = "adec" ;
		String   uri= 
				"http://schemas.microsoft.com/office/drawing/2017/decorative" ;
		writeBooleanExt( writer, extension, prfx, 
				"decorative", extension.isModified(), uri ) ;
	}

	/**
	 * When a layout is present, writes wp15:webVideoPr with embeddedHtml, h and w. Its wrapper
	 * always uses the "a" prefix, whatever the list's prefix. Without a layout it falls back to
	 * the entry's raw XML.
	 */
	private static void writeWebVideoExt( DocumentPart extension, DocxWriter writer )
	{
		AttributeWriter   wPart = writer.getCurrentPart() ;
		String      prfxColon ;
		String       prfx ;
		if( extension.getLayout() != null ) {
			prfx = "wp15" ;
			prfxColon = 
				StringUtils2.concat(
						prfx, ":", "webVideoPr" ) ;
			String prfxClon = 
					StringUtils2.concat( "xmlns", ":", prfx ) ;
			wPart.openElementWithAttribute( 
				StringUtils2.concat(
						"a", ":", "ext" ),
					"uri", extension.getName()                       ) ;
			wPart.openElementWithAttribute( 
					prfxColon, prfxClon, 
					"http://schemas.microsoft.com/office/word/2012/wordprocessingDrawing" );
			Dimensions2         video = 
					extension.getLayout() ;
			wPart.addAttribute( "embeddedHtml", video.getLabel() ) ;
			wPart.addAttribute( "h", NumberFormatHelper.formatDoubleR
					( video.getHeight() ) ) ;
			wPart.addAttribute( "w", NumberFormatHelper.formatDoubleR
					( video.getWidth() ) ) ;
			wPart.closeElement() ;
			wPart.closeElement() ;
		} else {
			writeEmbeds( extension, writer ) ;
		}
	}

	/**
	 * When the locale bytes equal ByteReader.EMPTY, it writes the raw XML if the path is non-empty
	 * and otherwise nothing. In all other cases it writes c16:uniqueId, whose val is the locale
	 * formatted with "B" and lowercased in ASCII.
	 */
	private static void writeUniqueIdExt( DocumentPart             extension,
			DocxWriter writer, String param )
	{
		AttributeWriter     wPart = writer.getCurrentPart() ;
		if( ByteReader.areEqual( 
			extension.getLocale(), ByteReader.EMPTY ) ){
			if( !StringUtils2.isEmpty
				( extension.getPath() ) ) {
				writeEmbeds( extension, writer ) ;
			}
			return;
		}
		String         c16Colon = 
				StringUtils2.concat( "c16", ":", "uniqueId" ) ;
		String              c16Clon= 
				StringUtils2.concat( "xmlns", ":", "c16" ) ;
		wPart.openElementWithAttribute( StringUtils2.concat( param, ":", "ext" ),
				"uri", extension.getName() ) ;
		wPart.putAttribute( c16Clon, "http://schemas.microsoft.com/office/drawing/2014/chart" );
		wPart.writeElementWithAttribute( c16Colon, "val", 
			StringUtils2.toLowerAscii
			( extension.getLocale().format( 
					"B" ) ) ) ;
		wPart.closeElement() ;
	}

	/**
	 * Writes a14:useLocalDpi through writeBooleanExt; the val comes from isVisible.
	 */
	private static void writeUseLocalDpiExt( DocxWriter writer, DocumentPart extension )
	{
		String       prfx = "a14" ;
		String   uri= 
				"http://schemas.microsoft.com/office/drawing/2010/main" ;
		writeBooleanExt( writer, extension, prfx, 
				"useLocalDpi", extension.isVisible(), uri ) ;
	}

	/**
	 * Same as writeExtensions, but the caller picks the prefix. That prefix also names the ext
	 * wrapper for the writers that receive it as param.
	 */
	static void writePrefixedExtensions( String prefix,
			ChildList<DocumentPart> extensions, DocxWriter writer )
	{
		writeExtensionList( prefix, null, extensions, writer );
	}

	/**
	 * Writes dsp:dataModelExt inside an a:ext that declares xmlns:a. relId is the entry's title.
	 * minVer and the dsp namespace come from ChartUtil.namespaceUri codes 8 and 24, and neither
	 * depends on compatibility mode.
	 */
	private static void writeDataModelExt( DocumentPart              extension,
			DocxWriter writer )
	{
		AttributeWriter wPart = writer.getCurrentPart() ;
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
		wPart.openElementWithAttribute( uriPrfx, "uri", extension.getName() ) ;
		wPart.putAttribute( aClon, ChartUtil.namespaceUri( 6, false ) ) ;
		wPart.openElement( aColon ) ;
		wPart.addAttribute( "minVer", ChartUtil.namespaceUri( 8, false ) ) ;
		wPart.addAttribute( "relId", extension.getTitle() ) ;
		wPart.putAttribute( diaClon, ChartUtil.namespaceUri( 24, false ) ) ;
		wPart.closeElement() ;
		wPart.closeElement() ;
	}

	/**
	 * Writes c15:datalabelsRange, holding the formula text in c15:f and the cached values in
	 * c15:dlblRangeCache. A null raw value takes the same fallback as writeUniqueIdExt: raw XML
	 * only when the path is non-empty.
	 */
	private static void writeDataLabelsRangeExt( DocumentPart extension,
			DocxWriter writer, String param )
	{
		AttributeWriter   wPart = writer.getCurrentPart() ;
		if( extension.getLists().getRawValue() == null ){
			if( !StringUtils2.isEmpty
				( extension.getPath() ) )
			{
				writeEmbeds( extension, writer ) ;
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
		wPart.openElementWithAttribute( uriPrfx, "uri", extension.getName()         ) ;
		wPart.putAttribute( urix, clonUri ) ;
		wPart.openElement( colon ) ;
		wPart.writeElementWithText( clonColon, extension.getLists().getRawValue().getFormula().getText() ) ;
		ChartXmlWriter.writeDataCache
			( colonClon, extension.getLists().getRawValue().getValues(), writer, false ) ;
		wPart.closeElement() ;
		wPart.closeElement() ;
	}

	/**
	 * The a:ext wrapper is opened and closed whatever writeIfPresent emits for the entry's styles.
	 */
	private static void writeHiddenLineExt( DocxWriter writer, DocumentPart extension )
	{
		String      prfxColon = 
				StringUtils2.concat( 
						"a14", ":", "hiddenLine" ) ;
		startExt(  writer, extension ) ;
		LineStyleWriter.writeIfPresent
			( prfxColon, extension.getStyles(), writer ) ;
		endExt( writer ) ;
	}

	/**
	 * Writes c14:invertSolidFillFmt with shape properties from getSource, using the c14 prefix.
	 * The namespace URI comes from ChartUtil.namespaceUri code 25.
	 */
	private static void writeInvertSolidFillExt( DocxWriter writer,
			DocumentPart extension, String param )
	{
		String     uri = ChartUtil.namespaceUri(
				25, false ) ;
		String      prxClon = 
				StringUtils2.concat( "xmlns", ":", "c14" );
		String      prxColon = 
				StringUtils2.concat( "c14", ":", "invertSolidFillFmt" );
		String uriPrfx = 
				StringUtils2.concat( param, ":", "ext" );
		AttributeWriter wPart = writer.getCurrentPart() ;
		wPart.openElementWithAttribute( uriPrfx, "uri", extension.getName() ) ;
		wPart.putAttribute( prxClon, uri ) ;
		wPart.openElement( prxColon ) ;
		ChartXmlWriter.writeShapeProperties( extension.getSource(), 
			writer, false, "c14" ) ;
		wPart.closeElement() ;
		wPart.closeElement() ;
	}

	/**
	 * A null or empty list returns at once, so no empty extLst is ever written. A non-empty uri
	 * declares xmlns:<prefix> on the extLst element. Null entries are skipped, and every other
	 * entry writes exactly one child.
	 */
	static void writeExtensionList( String prefix, String uri,
			ChildList<DocumentPart> extensions, DocxWriter writer )
	{
		if( extensions == null || extensions.size() == 0 ) return;
		int uriIndex ;
		String                        colon = 
				StringUtils2.concat( prefix, ":", "extLst" );
		AttributeWriter      wPart = writer.getCurrentPart() ;
		wPart.openElement( colon ) ;
		if( StringUtils3.isNotEmpty( uri ) ) {
			wPart.putAttribute( StringUtils2.concat
				( "xmlns", ":", prefix ), uri ) ;
		}
		for( DocumentPart                                  extension : 
			extensions.values() ){
			if( extension == null ) continue;
			uriIndex = EXT_URIS.indexOf( extension.getName() ) ;
			switch( uriIndex ){
				case 0:
					writeHlinkExt( writer, extension ); break ;
				case 1:
					writeHiddenFillExt( writer, extension ); break ;
				case 2:
					writeUseLocalDpiExt( writer, extension ); break ;
				case 3:
					writeHiddenLineExt( writer, extension ); break ;
				case 4:
					writeChartExt( extension, writer, prefix ); break ;
				case 5:
					writeDataLabelsRangeExt( extension, writer, prefix ); break ;
				case 6:
					writeUniqueIdExt( extension, writer, prefix ); break ;
				case 7:
					writeWebVideoExt( extension, writer ); break ;
				case 8:
					writeDataModelExt( extension, writer ); break ;
				case 9:
					writeSvgExt( extension, writer, prefix ); break ;
				case 10:
					writeDecorativeExt( writer, extension ); break ;
				case 11:
					writeInvertSolidFillExt( writer, extension, prefix ); break ;
				default:
					writeEmbeds( extension, writer ); break;
			}
		}
		// Closes extLst after the last entry; each case above has already closed its own elements.
		wPart.closeElement();
	}

	/**
	 * Shared by the decorative and useLocalDpi writers. It writes a:ext > prfx:elemName, declaring
	 * xmlns:prfx on the inner element, with val as a boolean attribute.
	 */
	private static void writeBooleanExt( DocxWriter writer, DocumentPart extension,
			String prfx, String  elemName,
			boolean val, String    uri )
	{
		AttributeWriter wPart = writer.getCurrentPart() ;
		startExt( writer, extension ) ;
		wPart.openElementWithAttribute( StringUtils2.concat
				( prfx, ":", elemName ),
			StringUtils2.concat
				( "xmlns", ":", prfx ), uri ) ;
		wPart.putBooleanAttribute( "val", val ) ;
		wPart.closeElement() ;
		endExt( writer ) ;
	}

}
