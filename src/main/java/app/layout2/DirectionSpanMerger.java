/*
 * Collapses runs of adjacent children that share the same dir attribute. Children are processed
 * before their parent, so inner runs are merged first. A run of two or more either moves onto a
 * wrapping span or, inside a nested element whose children all share it, onto that element.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringUtils2;
import java.util.Iterator;

final class DirectionSpanMerger {

	private static void clearDirections(HtmlChildren children,int start,
			int count) {
		for (int i=0;i < count;i++) {
			GridBuilder eb=Casts.cast(children.get(start + i),
					GridBuilder.class);
			if (eb != null && eb.getNodeType() != 1)
				eb.getAttributes().removeByName("dir");
		}
	}

	private static void wrapDirectionSpan(HtmlChildren children,int start,int count,String dir) {
		GridBuilder span=children.createGroup("span",start,count);
		span.getAttributes().add(new NamedEntry2("dir",dir));
	}

	private static String getDirection(LayoutNode7 node) {
		GridBuilder eb=Casts.cast(node,GridBuilder.class);
		// Non-element nodes and elements without dir give the empty string, which breaks a run and
		// never starts one.
		if (eb != null)
			return eb.getAttributeValue("dir","");
		return "";
	}

	static void mergeDirections(GridBuilder eb) {
		mergeRuns(eb,false);
	}

	// Moves the "dir" of consecutive children with the same direction onto a
	// wrapping span, or onto a nested element when the run covers all its children.
	private static void mergeRuns(GridBuilder eb,boolean nested) {
		Iterator<LayoutNode7> iterator=eb.getChildren().iterator();
		while (iterator.hasNext()) {
			GridBuilder child=Casts.cast(iterator.next(),GridBuilder.class);
			if (child != null)
				mergeRuns(child,true);
		}
		String prevDir="";
		int startIdx=0;
		int spanLength=0;
		// The extra iteration at i equal to the count uses an empty direction, which closes a run
		// that reaches the last child.
		for (int i=0;i <= eb.getChildren().getCount();i++) {
			String dir=i < eb.getChildren().getCount() ? getDirection(
					eb.getChildren().get(i)) : "";
			if (!StringUtils2.equalsNullSafe(dir,prevDir)) {
				if (!StringUtils2.equalsNullSafe(prevDir,"")
						&& spanLength > 1) {
					clearDirections(eb.getChildren(),startIdx,spanLength);
					if (startIdx == 0
							&& spanLength == eb.getChildren().getCount()
							&& nested) {
						eb.getAttributes().removeByName("dir");
						eb.getAttributes().add(new NamedEntry2("dir",prevDir));
					} else {
						// Example: children rtl, rtl, ltr become a span carrying rtl around the
						// first two, followed by the ltr child. The run now takes one slot at
						// startIdx, so scanning resumes at startIdx + 1, where the ltr child sits,
						// with its direction already held in dir.
						wrapDirectionSpan(eb.getChildren(),startIdx,spanLength,
								prevDir);
						startIdx++;
						i=startIdx;
					}
				}
				startIdx=i;
				prevDir=dir;
				spanLength=1;
			} else
				spanLength++;
		}
	}

}
