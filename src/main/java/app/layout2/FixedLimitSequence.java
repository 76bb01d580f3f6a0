/*
 * Base for edge nodes fixed at limit 1, maximum weight and priority Integer.MIN_VALUE + 4, each
 * typed by a fresh EmailAutolink.
 */
package app.layout2;

abstract class FixedLimitSequence extends EdgeNode {
	protected FixedLimitSequence(InlineDelimiterParser parser, int index) {
		super(parser, index, 1);
	}

	@Override
	protected final int getLimit() {
		return 1;
	}

	@Override
	final int getWeight() {
		return Integer.MAX_VALUE;
	}

	@Override
	final ContentNode2 getTypeInfo() {
		return new EmailAutolink();
	}

	@Override
	final int getPriority() {
		return Integer.MIN_VALUE + 4;
	}
}
