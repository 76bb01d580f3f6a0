/*
 * Builds a CompositeNode tree from trace and traceGroup children, reading traces with InkParser
 * and nested groups by recursion until the enclosing traceGroup has no more children.
 */
package app.core;

public final class TraceGroupReader extends ContextHolder {
	
	private static final TagList traceGroupKeys = new TagList("trace", "traceGroup");

	private TraceGroupReader(DocumentContent context) {
		super(context);
	}
	
	private CompositeNode readChildren() {	
		final CompositeNode root = new CompositeNode();
		while (getSettings().nextChild("traceGroup")) {
			final int traceGroupKey = traceGroupKeys.indexOf( getSettings().getName() );
			// Names outside the two keys match neither case and are skipped.
			switch(traceGroupKey) {
			case 0: // trace
				Lists.addAndGetIndex(root.getChildren(),InkParser.readTrace(getContext()));
				break;
			case 1:
				Lists.addAndGetIndex(root.getChildren(),TraceGroupReader.readTraceGroup(getContext()));
			}
		}
		return root;
	}

	public static CompositeNode readTraceGroup(DocumentContent context) {
		TraceGroupReader reader = new TraceGroupReader(context);
		return reader.readChildren();
	}

}
