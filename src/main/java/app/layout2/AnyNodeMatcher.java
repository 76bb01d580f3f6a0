package app.layout2;

/**
 * Matches any node that the layout walker turns into a span of its own: bookmark starts and ends
 * (9, 10), shapes (17, 18), comments (19), footnotes (20), field characters (22 to 24), form
 * fields (25) and comment range marks (33, 34). A math part is built as one frame
 * (NodeSpanBuilder.buildSpan, type 35), which would drop such nodes; when one is found under a
 * math part the walker steps into the part instead, so each of them gets its span. Runs (21) and
 * math parts (35) themselves never match.
 */
final class AnyNodeMatcher extends ValueTest {

	@Override
	final boolean isEnabled() {
		return true;
	}

	@Override
	final boolean matches(Node2 node) {
		switch (node.getNodeType()) {
			case 9:
			case 10:
			case 17:
			case 18:
			case 19:
			case 20:
			case 22:
			case 23:
			case 24:
			case 25:
			case 33:
			case 34:
				return true;
			default:
				return false;
		}
	}
}
