/*
 * Writes a package of XML parts when layout output arrives. onData wraps the stream in a ClipSpan,
 * and writeAll writes the document, relationships, core and content-type parts in that order,
 * opening and closing each part through PackageWriter. The contentTypes and relationships lists
 * are shared state and are cleared at the start of every writeAll. reset and onDone drop both
 * writers afterwards.
 */
package app.layout;

import java.util.ArrayList;

import app.layout.ClipSpan;
import app.layout.TableSource;

class DocxPackageBuilder implements LayoutListener
{
	Context2 context;
	ClipSpan packageWriter;
	/**
	 * Holds the entries written to [Content_Types].xml; it is refilled with the four defaults on
	 * each writeAll.
	 */
	ArrayList contentTypes;
	/**
	 * Holds the relationships that writePart emits; it is emptied on each writeAll.
	 */
	ArrayList relationships;

	double contentWidth;
	double contentHeight;
	TableSource documentWriter;

	public DocxPackageBuilder(Context2 context1)
	{
		this.relationships = new ArrayList();
		this.contentTypes = new ArrayList();
		this.context = context1;
	}

	void writePart(String partPath, ArrayList parts)
	{
		// The part receives the builder's shared relationships list.
		XmlWriter2 writer = PackageWriter.openPart(partPath, this.packageWriter, true);
		RelationshipWriter.writeRelationships(writer, this.relationships);
		writer.close();
	}

	private void writeContentTypes(){
		XmlWriter2 writer = PackageWriter.openPart("[Content_Types].xml", this.packageWriter, true);
		ValueWriter.writeContentTypes(writer, this.contentTypes);
		writer.close();
	}
	
	void addDefaultContentTypes(){
		// Adds one entry per extension (jpeg, emf, rels and xml), each with its media type.
		ContentTypeEntry entry = new ContentTypeEntry(true, null, "image/jpeg", "jpeg");
		ListUtil.add(this.contentTypes, entry);
		entry = new ContentTypeEntry(true, null, "image/emf", "emf");
		ListUtil.add(this.contentTypes, entry);
		entry = new ContentTypeEntry(true, null, "application/vnd.openxmlformats-package.relationships+xml", "rels");
		ListUtil.add(this.contentTypes, entry);
		entry = new ContentTypeEntry(true, null, "application/xml", "xml");
		ListUtil.add(this.contentTypes, entry);
	}
	
	/**
	 * Write part with single relationship
	 */
	void writeSinglePart(String partPath, String relTarget, String relId, String relType){
		// Uses its own one-entry list, so the shared relationships list is left untouched.
		XmlWriter2 partWriter = PackageWriter.openPart(partPath, this.packageWriter, true);
		ArrayList relationships = new ArrayList();
		Relationship relationship = new Relationship(relTarget, relId, relType, null);
		ListUtil.add(relationships, relationship);
		RelationshipWriter.writeRelationships(partWriter, relationships);
		partWriter.close();
	}
	
	/**
	 * Returns the width and height of the given page
	 */
	float[] computeExtent(PageRenderer2 renderer, RenderSettings settings, int pageIndex){
		// Margin 67 scales by page width and page height, plus 2. Margins 2 and 71 scale by 96, plus
		// 1: 8.5 by 11 gives 817 by 1057. Other margins scale by page width and page height, plus 1.
		float[] dims = renderer.getPageDimensions(pageIndex);
		float contentWidth = dims[0];
		float contentHeight = dims[1];
		int pageWidth = settings.getPageWidth();
		int pageHeight = settings.getPageHeight();
		if (settings.getMargin()==67){
			return new float[]{(float)Math.ceil(contentWidth * pageWidth)+2f, (float)Math.ceil(contentHeight * pageHeight)+2f};
		}
		else if (settings.getMargin()==2 || settings.getMargin()==71){
			return new float[]{(float)Math.ceil(contentWidth * 96)+1f, (float)Math.ceil(contentHeight * 96)+1f};
		}
		else {
			return new float[]{(float)Math.ceil(contentWidth * pageWidth)+1f, (int)Math.ceil(contentHeight * pageHeight)+1};
		}
	}

	@Override
	public void onData(ByteStream m)
	{
		// Each new stream replaces the package writer and starts a complete write.
		this.packageWriter = new ClipSpan(m);
		this.writeAll();
	}

	@Override
	public void reset()
	{
		this.packageWriter = null;
		this.documentWriter = null;
	}

	@Override
	public void onDone(){
		this.reset();
	}
	
	void writeAll()
	{
		// Clearing first keeps entries from an earlier run out of this package.
		this.contentTypes.clear();
		this.relationships.clear();
		this.addDefaultContentTypes();
		// The finally block closes the package writer even when a part throws. documentWriter is
		// closed only after every step succeeds, because an exception skips that line.
		try {
			this.writeDocumentPart();
			this.writeRelationshipsPart();
			this.writeCorePart();
			this.writeContentTypes();
			this.packageWriter.flush();
		} finally {
			this.packageWriter.close();
		}
		this.documentWriter.close();
	}

	void writeDocumentPart(){
		throw null;
	}
	
	void writeCorePart(){
		throw null;
	}
	
	void writeRelationshipsPart(){
		throw null;
	}
}
