/*
 * Builds diagnostic messages about a layout pass: a block's start size, children, parent
 * constraints, connectors, location, scaling, rule values and constraint changes. Each public log
 * method first checks the enabled field and returns at once when it is true, so messages are only
 * formatted after setEnabled(false). Private describe helpers turn areas, parts, rules, targets
 * and packed sizes into short text. The size helpers read a long as two floats, low 32 bits first.
 * The methods at the end forward to the matching log methods.
 */
package app.layout2;

import app.core.Casts;
import app.core.FloatPacker;
import app.core.Rectangle;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class LayoutLogger {

	/**
	 * True makes every public log method return at once; setEnabled and setFlagged store the
	 * passed flag as is, so only false lets messages be built.
	 */
	private boolean enabled = true;

	/**
	 * Puts the shape-property name for an index in single quotes, the form that describeRule and
	 * describeTarget use.
	 */
	private static String quoteIndex(int index) {
		return StringUtils2.format("'{0}'", FormatUtil.formatShapeProp(index));
	}

	/**
	 * A null part gives "null" and an IntKey its own text. Any other part is cast to NamedKey and
	 * shortened to its first two and last two characters, so "abcdef" becomes "ab..ef".
	 */
	private static String describePart(SingleRun rep) {
		if (rep == null)
			return "null";
		var cp = Casts.tryCast(rep, IntKey.class);
		if (cp != null)
			return cp.toString();
		var rid = (NamedKey) rep;
		String s = rid.toString();
		return StringUtils2.format("{0}..{1}", s.substring(0, 2), s.substring(s.length() - 2, s.length() - 2 + 2));
	}

	/**
	 * Joins the area's label, the type name of its format mode and the short form of the format's
	 * previous part; a null area gives "null".
	 */
	private static String describeArea(LayoutItem2 area) {
		if (area == null)
			return "null";
		return StringUtils2.format("{0}, {1}-{2}", area.getLabel(), FormatUtil.formatTypeName(area.getFormat().getMode()),
				describePart(area.getFormat().getPrevious()));
	}

	/**
	 * Type 2 yields only the quoted kind. Other types build 'kind-axis, add -name only when the
	 * name is non-empty and -filter only when the index is non-zero, and add the closing quote
	 * last.
	 */
	private static String describeRule(StyleKey key) {
		if (key.getType() == 2)
			return quoteIndex(key.getKind());

		StringBuilder sb = new StringBuilder();
		StringBuilders.appendFormatted(sb, "'{0}-{1}", FormatUtil.formatShapeProp(key.getKind()), FormatUtil.formatAxisRef(key.getType()));
		if (StringUtils3.isNotEmpty(key.getName())) {
			sb.append('-');
			StringBuilders.appendIfNotNull(sb, key.getName());
		}
		if (key.getIndex() != 0) {
			sb.append('-');
			StringBuilders.appendIfNotNull(sb, FormatUtil.formatFilter(key.getIndex()));
		}
		return sb.append('\'').toString();
	}

	/**
	 * The long holds two floats: the low 32 bits are the width, and FloatPacker.highFloat gives
	 * the height.
	 */
	private static String describeScale(long s) {
		return formatSize(Float.intBitsToFloat((int) s), FloatPacker.highFloat(s));
	}

	/**
	 * A ShapePath is described by its shape's rule; any other control by its quoted type index.
	 */
	private static String describeTarget(ValueControl t) {
		var r = Casts.tryCast(t, ShapePath.class);
		if (r != null)
			return describeRule(r.getShape());

		return quoteIndex(t.getType());
	}

	/**
	 * Labels a change by its operation class; a change matching none of the five checks gets an
	 * empty label.
	 */
	private static String describeChange(AbstractShape ch) {
		if (ch instanceof OutlineOperation)
			return "Algorithm change";
		if (ch instanceof FlagOperation)
			return "Rule change";
		if (ch instanceof ExtentChange)
			return "Available extent";
		if (ch instanceof ParentSyncChange)
			return "Parent sync";
		if (ch instanceof ZoomAction)
			return "Push to children";
		return "";
	}

	/**
	 * Walks the tree depth-first, describing each node's section properties before those of its
	 * children.
	 */
	private static void dumpTree(KeyFeatures area) {
		describeArea(area.sectionProperties);
		for (KeyFeatures child : area.childNodes)
			dumpTree(child);
	}

	private void logStart(LayoutItem2 area, float width, float height) {
		if (enabled)
			return;
		StringUtils2.format("{0}: Start layout to size {1}", describeArea(area), formatSize(width, height));
	}

	private static String formatRect(Rectangle b) {
		return StringUtils2.format("({0:F2};{1:F2};{2:F2};{3:F2})", b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}

	private static String formatSize(float width, float height) {
		return StringUtils2.format("({0:F2};{1:F2})", width, height);
	}

	public final void logRestored(int state) {
		if (enabled)
			return;
		// The message shows one less than the state passed in.
		StringUtils2.format("Constraint state restored to ({0})", state - 1);
	}

	public final void logConnectors(LayoutItem2 area) {
		if (enabled)
			return;
		StringUtils2.format("{0}: Laying out connectors", describeArea(area));
	}

	public final void logFinished(LayoutItem2 area) {
		if (enabled)
			return;
		// The result size is the area's packed offset; the text reads "NOT fit" when isAutoFit is
		// false.
		StringUtils2.format("{0}: Layout finished. Result size {1}, text {2}fit", describeArea(area),
				describeScale(area.getOffset()), area.isAutoFit() ? "" : "NOT ");
	}

	public final void logChildren(LayoutItem2 area) {
		if (enabled)
			return;
		StringUtils2.format("{0}: Laying out children", describeArea(area));
	}

	public final void logParentConstraints(LayoutItem2 area) {
		if (enabled)
			return;
		StringUtils2.format("{0}: Applying parent constraints to children", describeArea(area));
	}

	public final void setEnabled(boolean disabled) {
		this.enabled = disabled;
	}

	public final void logTree(KeyFeatures area) {
		if (enabled)
			return;
		dumpTree(area);
	}

	public final void logStartWithSize(LayoutItem2 area, long size) {
		if (enabled)
			return;
		// Unpacks the size the same way describeScale does before handing the width and height to
		// logStart.
		logStart(area, Float.intBitsToFloat((int) size), FloatPacker.highFloat(size));
	}

	public final void logScaling(LayoutItem2 area, long from, long to) {
		if (enabled)
			return;
		StringUtils2.format("{0}: Scaling algorithm from {1} to {2}", describeArea(area), describeScale(from),
				describeScale(to));
	}

	public final void logLocation(LayoutItem2 area, Rectangle loc) {
		if (enabled)
			return;
		StringUtils2.format("{0}: Location {1}", describeArea(area), formatRect(loc));
	}

	public final void logChange(AbstractShape ch, int state) {
		if (enabled)
			return;
		// The state fills placeholder {4} and so leads the message; the area comes from the
		// bounds' selection, and the target from the bounds themselves.
		StringUtils2.format("({4}) {0}: {1} {2} = {3}", describeArea(ch.getBounds().getSelection()), describeChange(ch),
				describeTarget(ch.getBounds()), ch.getWidth(), state);
	}

	public final void logRuleValue(StyleKey key, float value) {
		if (enabled)
			return;
		StringUtils2.format("Rule on {0} calculated. Value set to {1}", describeRule(key), value);
	}

	public final void logRuleRange(StyleKey key, float min, float max) {
		if (enabled)
			return;

		StringUtils2.format("Applying rule to {0}. Range from {1} to {2}", describeRule(key), min, max);
	}

	/** Logs that a block starts to lay out its children (see logChildren). */
	public final void startLayout(LayoutItem2 area) {
		logChildren(area);
	}

	/** Logs that a layout pass applies the parent's constraints (see logParentConstraints). */
	public final void startPass(LayoutItem2 area) {
		logParentConstraints(area);
	}

	/** Logs the size a block is laid out to (see logStartWithSize). */
	public final void recordExtent(LayoutItem2 area, long size) {
		logStartWithSize(area, size);
	}

	/** Logs that a block finished its layout (see logFinished). */
	public final void endLayout(LayoutItem2 area) {
		logFinished(area);
	}

	/** Same as {@link #setEnabled(boolean)}: true keeps the log quiet. */
	public final void setFlagged(boolean quiet) {
		setEnabled(quiet);
	}
}
