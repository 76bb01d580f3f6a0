/*
 * Builds a /Pages dictionary from the references added with addKid; /Count is the number of kids.
 */
package app.font.cff;

public class PageTree extends PdfObject {
	private StringArray kids;
	private ResourceNames attributes;

	public PageTree(Encryptor document) {
		super(document);
		this.kids = new StringArray();
		this.attributes = new ResourceNames(document);
	}

	@Override
	public void writeTo(PdfOutput out) {
		out.beginObject(this);
		out.beginDictionary();
		out.writeNameEntry("/Type", "/Pages");
		out.writeIntEntry("/Count", this.kids.size());
		out.writeKey("/Kids");
		this.kids.writeTo(out);
		out.endDictionary();
		out.endObject();
		// The resource names are written after this object is closed, as separate output following
		// the page tree.
		this.attributes.writeTo(out);
	}

	public String getKid(int index) {
		return this.kids.get(index);
	}

	public void addKid(String reference) {
		this.kids.add(reference);
	}

	public ResourceNames getAttributes() {
		return this.attributes;
	}
}
