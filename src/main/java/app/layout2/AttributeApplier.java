/*
 * Gives each text run (type 21) and section (type 28) in a node range new run properties. These
 * are a resolved copy of the target's properties, with the listed keys copied over from the node's
 * old ones. A null target makes visit do nothing.
 */
package app.layout2;

final class AttributeApplier implements NodeVisitor5 {

	AttributeApplier(TextRunBase2 target, int[] keys) {
		this.apply = target;
		this.values = keys;
	}

	private RunSource createStyledCopy(RunSource src) {
		RunSource target = (RunSource) apply.getRunProps().copyResolved();
		src.copyAttrs(target, this.values);
		return target;
	}

	@Override
	public final void visit(NodeRange target) {
		if (apply == null) {
			return;
		}
		for (Node2 node : target) {
			switch (node.getNodeType()) {
			case 21:
				TextRun2 run = (TextRun2) node;
				run.setRunProps(createStyledCopy(run.getRunProps()));
				break;
			case 28:
				Section2 dc = (Section2) node;
				dc.setRunProperties(createStyledCopy(dc.getRunProperties()));
				break;
			}
		}
	}

	private TextRunBase2 apply;
	private int[] values;
}
