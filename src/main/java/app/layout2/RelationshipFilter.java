/*
 * Rewrites a relationships part so that it keeps only chosen relationships. configure reads the
 * transform's children into included ids (RelationshipReference SourceId) and included types
 * (RelationshipsGroupReference SourceType). transform then reads every Relationship element of the
 * input, sorts them by id and writes a new Relationships element with those whose id or type was
 * included, in sorted order. The filter itself is the Comparator used for that sort.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

final class RelationshipFilter extends Transform implements Comparator {
	
	private static final app.core.StringIndexMap2 RELATIONSHIP_TAGS = new app.core.StringIndexMap2("Relationship", "Id", "Type", "Target", "TargetMode");

	private static int compareRelationships(app.core.Relationship left, app.core.Relationship right) {
		return app.core.StringUtils3.compareNatural(left.getId(), right.getId());
	}

	private static void readRelationship(app.core.TokenReader reader, ArrayList<app.core.Relationship> list) {
		// Attributes left out keep these defaults, and TargetMode makes the relationship external
		// only when it equals External exactly.
		String id = "";
		String type = "";
		String target = "";
		boolean external = false;
		
		while(reader.moveToNextAttribute()) {
			// Only indices 1 to 4 act; any other index is ignored.
			int tag = RELATIONSHIP_TAGS.indexOf(reader.getLocalName());
			String value;
			switch(tag) {
			case 1:
				id = reader.getValue();
				break;
			case 2:
				type = reader.getValue();
				break;
			case 3:
				target = reader.getValue();
				break;
			case 4:
				value = reader.getValue();
				external = "External".equals(value);
			}
		}
		
		app.core.Lists.addAndGetIndex(list, new app.core.Relationship(id, type, target, external));
	}

	private ArrayList<String> includedIds = new ArrayList<String>();
	private ArrayList<String> includedTypes = new ArrayList<String>();

	@Override
	protected final void configure(app.core.TokenReader reader) {
		while(reader.moveToNextChild("Transform")) {
			// Child elements of any other name are passed over.
			if("RelationshipReference".equals(reader.getLocalName())) {
				addSourceId(reader.getAttribute("SourceId", null));
			} else if("RelationshipsGroupReference".equals(reader.getLocalName())) {
				addSourceType(reader.getAttribute("SourceType", null));
			}
		}
	}

	@Override
	public final int compare(Object o, Object o1) {
		return compareRelationships((app.core.Relationship)o, (app.core.Relationship)o1);
	}

	@Override
	final app.core.Buffer2 transform(app.core.ByteSink2 source) {
		app.core.TokenReader reader = new app.core.TokenReader(source);
		
		ArrayList<app.core.Relationship> list = new ArrayList<app.core.Relationship>();
		while(reader.moveToNextChild("Relationships")) {
			// Any child other than Relationship stops the transform with IllegalStateException.
			if(app.layout2.RelationshipFilter.RELATIONSHIP_TAGS.indexOf(reader.getLocalName()) != 0)
				throw new IllegalStateException(app.core.StringUtils2.format("Unexpected element \'{0}\'.", reader.getLocalName()));
			
			readRelationship(reader, list);
		}
		
		// Sorting happens before filtering, so the output is ordered by id whatever the input
		// order.
		Collections.sort(list, this);
		
		app.core.Buffer2 buffer = new app.core.Buffer2();
		app.core.XmlWriter2 writer = new app.core.XmlWriter2(buffer, false);
		writer.writeStartElement("Relationships");
		writer.setAttribute("xmlns", "http://schemas.openxmlformats.org/package/2006/relationships");
		
		for(app.core.Relationship relationship : list) {
			// A relationship is kept when its id or its type was configured; with nothing
			// configured, the output has no Relationship entries.
			if(this.includedIds.contains(relationship.getId()) || this.includedTypes.contains(relationship.getType())) {
				writer.setStyle("Relationship");
				writer.setAttribute("Id", relationship.getId());
				writer.setAttribute("Type", relationship.getType());
				writer.setAttribute("Target", relationship.getTarget());
				// TargetMode is always written, as Internal when the relationship is not external,
				// even if the input had no TargetMode.
				writer.setAttribute("TargetMode", relationship.isExternal()?"External":"Internal");
				writer.endInlineElement();
			}
		}
		
		writer.finishDocument();
		return buffer;
	}

	final void addSourceType(String s) {
		app.core.Lists.addAndGetIndex(this.includedTypes, s);
	}

	final void addSourceId(String s) {
		app.core.Lists.addAndGetIndex(this.includedIds, s);
	}
}
