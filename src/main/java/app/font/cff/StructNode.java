package app.font.cff;

import java.util.ArrayList;

/**
 * A structure element of the tagged PDF tree, such as /Table. Kids are attached in order and
 * written as references.
 */
public class StructNode extends PdfObject {
	private final String type;
	private final ArrayList<StructNode> children = new ArrayList<StructNode>();
	private StructNode parent;

	public StructNode(Encryptor document, String type) {
		super(document);
		this.type = type;
	}

	/**
	 * Appends the kid and gives its index among the children.
	 */
	public int attachKid(StructNode kid) {
		kid.parent = this;
		this.children.add(kid);
		return this.children.size() - 1;
	}

	public void attachKidAt(int index, StructNode kid) {
		kid.parent = this;
		this.children.add(index, kid);
	}

	public StructNode getParent() {
		return this.parent;
	}

	@Override
	public void writeTo(PdfOutput out) {
		out.beginObject(this);
		out.beginDictionary();
		out.writeNameEntry("/Type", "/StructElem");
		out.writeNameEntry("/S", this.type);
		if (this.parent != null) {
			out.writeKey("/P");
			out.writeReference(this.parent);
		}
		out.writeKey("/K");
		StringArray kids = new StringArray();
		for (StructNode child : this.children) {
			kids.add(child.getReference());
		}
		kids.writeTo(out);
		out.write("\n");
		out.endDictionary();
		out.endObject();
		for (StructNode child : this.children) {
			child.writeTo(out);
		}
	}
}
