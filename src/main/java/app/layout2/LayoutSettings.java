/*
 * Holds layout options parsed from a string-keyed property map, with defaults until a key is seen.
 * applySettings overwrites only the options whose keys are present, except the fixed breakpoint
 * value and the extra options, which are reassigned on every call. deepCopy gives an object whose
 * option fields can be changed without touching this one.
 */
package app.layout2;

import app.core.StringKeyedMap;

final class LayoutSettings {
	private int breakpoint = 1;

	/**
	 * 2 only until applySettings runs; after that it comes from bkPtFixedVal.
	 */
	private int fixedBreakpointValue = 2;

	public final int getOffset() {
		return this.offset;
	}

	private int offset = 1;

	private int contentDirection = 1;

	public final void applySettings(StringKeyedMap<String> props) {
		if (props.containsKey("bkpt")) {
			breakpoint = FormatUtil.parseGrowMode(props.get("bkpt"));
		}
		// Set on every call, not only when the key is present, with 32766 passed as the default.
		fixedBreakpointValue = PropertyParser.getInt(props, "bkPtFixedVal", 32766);
		if (props.containsKey("off")) {
			offset = FormatUtil.parseCenterMode(props.get("off"));
		}
		if (props.containsKey("contDir")) {
			contentDirection = FormatUtil.parseDirMode(props.get("contDir"));
		}
		if (props.containsKey("grDir")) {
			groupDirection = GeometryHelper.forDirection(props.get("grDir"));
		}
		if (props.containsKey("flowDir")) {
			flowDirection = ByteWriter.parse(props.get("flowDir"));
		}
		if (props.containsKey("nodeHorzAlign")) {
			nodeHorzAlign = FormatUtil.parsePosAnchor(props.get("nodeHorzAlign"));
		}
		if (props.containsKey("nodeVertAlign")) {
			nodeVertAlign = FormatUtil.parseVertPos(props.get("nodeVertAlign"));
		}
		// Rebuilt from the whole map each call, so extra options from an earlier call are not
		// kept.
		extraOptions = AlignmentHelper.fromProperties(props);
	}

	/**
	 * A copy with the same options; the direction and extra-option objects, which only describe
	 * parsed values, are shared.
	 */
	final LayoutSettings deepCopy() {
		LayoutSettings copy = new LayoutSettings();
		copy.breakpoint = this.breakpoint;
		copy.fixedBreakpointValue = this.fixedBreakpointValue;
		copy.offset = this.offset;
		copy.contentDirection = this.contentDirection;
		copy.groupDirection = this.groupDirection;
		copy.flowDirection = this.flowDirection;
		copy.nodeHorzAlign = this.nodeHorzAlign;
		copy.nodeVertAlign = this.nodeVertAlign;
		copy.extraOptions = this.extraOptions;
		return copy;
	}

	public final int getNodeVertAlign() {
		return this.nodeVertAlign;
	}

	public final int getNodeHorzAlign() {
		return this.nodeHorzAlign;
	}

	public final ByteWriter getFlowDirection() {
		return this.flowDirection;
	}

	public final GeometryHelper getGroupDirection() {
		return this.groupDirection;
	}

	/**
	 * Default direction objects, used until grDir or flowDir appears in the map.
	 */
	private GeometryHelper groupDirection = new IdentityMerger();

	private ByteWriter flowDirection = new IdentityNodeFactory();

	private int nodeHorzAlign = 0;

	private int nodeVertAlign = 1;

	public final int getFixedBreakpointValue() {
		return this.fixedBreakpointValue;
	}

	public final int getBreakpoint() {
		return this.breakpoint;
	}

	public final int getContentDirection() {
		return this.contentDirection;
	}

	public final AlignmentHelper getExtraOptions() {
		return this.extraOptions;
	}

	private AlignmentHelper extraOptions;
}
