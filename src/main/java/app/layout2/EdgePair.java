/*
 * Holds two spans for a line box's horizontal edges; computeBounds fills them from the start and
 * end leaves' indents and inset sizes and, for filled boxes, from border widths and the box
 * offset.
 */
package app.layout2;

final class EdgePair {
	
	private Span2 outer, inner;

	EdgePair() {
		this.outer = new Span2(0,0);
		this.inner = new Span2(0,0);
	}
	
	private EdgePair(int outerSpan1,int outerSpan2,int innerSpan1,int innerSpan2) {
		this.outer = new Span2(outerSpan1,outerSpan2);
		this.inner = new Span2(innerSpan1,innerSpan2);
	}
	
	static EdgePair computeBounds(LayoutBox box) {
		
		LayoutNode5 start,end;
		
		start = (LayoutNode5)box.getFirst();
		end = (LayoutNode5)box.getLast();
		end = end.getLastLeaf();
				
		if (box.getOwnerBlock().isRightToLeft()) {
			LayoutNode5 tmp = end; end = start; start = tmp;
		}
				
		int indS = start.getProps().getStartIndent();
		int indE = end.getProps().getEndIndent();

		int tabS = LayoutMath3.getInsetSize(start, 1);
		int tabE = LayoutMath3.getInsetSize(end, 2);
		
		int tmpOut1,tmpOut2,tmpInn1,tmpInn2;
		
		if (!box.isFilled()) {
			tmpOut1 = tabS / 2;
			tmpOut2 = tabE / 2;
			tmpInn1 = Math.max(indS,tmpOut1);
			tmpInn2 = Math.max(indE,tmpOut2);
		} else {
			if (box.getContext().isCompatibilityMode()) {
				tmpOut1 = tabS / 2;
			} else {
				tmpOut1 = box.getStyle().getBorders().getSlot(1).getRawValue() / 2;	
			}
			tmpOut2 = box.getStyle().getBorders().getSlot(2).getRawValue() / 2;
			int twiceOffset = box.getOffset() * 2;
			tmpInn1 = twiceOffset + indS + tabS;
			tmpInn2 = twiceOffset + indE + tabE;
		}		
		// The argument order puts the start side's outer and inner values in outer and the end
		// side's in inner. Example, unfilled: inset 120 and indent 40 give 60 and max(40,60)=60.
		// Filled with offset 10: 20+40+120=180.
		return new EdgePair(tmpOut1,tmpInn1,tmpOut2,tmpInn2);
	}
	
	final void setInner(Span2 span) {
		this.inner = span;
	}
	
	final Span2 getInner() {
		return this.inner;
	}
	
	final Span2 getOuter() {
		return this.outer;
	}
	
	final void setOuter(Span2 span) {
		this.outer = span;
	}
}
