/*
 * Holds the parts of a HYPERLINK field: address, anchor, tooltip, target, source text and a style
 * flag. Instances come from parseFieldCode on a field code string, from fromReader on a decoded
 * field record, or from the full constructor. toFieldCode writes the parts back out as a field
 * code. The setters turn null into "", so the getters never return null.
 */
package app.layout2;

import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.UriUtils;

final class TextCase {
	private String address;
	private String anchor;
	private String tooltip;
	private String target;
	private String sourceText;
	private boolean hyperlinkStyle;

	TextCase() {
		address = "";
		anchor = "";
		tooltip = "";
		target = "";
		sourceText = "";
	}

	TextCase(final String address, final String anchor, final String tooltip, final String target, final String sourceText, final boolean hyperlinkStyle) {
		this();
		// address must be non-null here, because replace runs before the setter's null check.
		setAddress(address.replace("\"", "%22"));
		setAnchor(anchor);
		setTooltip(tooltip);
		setTarget(target);
		setSourceText(sourceText);
		this.hyperlinkStyle = hyperlinkStyle;
	}

	static TextCase parseFieldCode(final String input) {
		TextCase result = new TextCase();
		FormatSwitches switches = new FormatSwitches(input, new HyperlinkField2());
		// The first plain argument becomes the address; each switch value is stored through a
		// setter, so an absent one ends up as "".
		result.setAddress(switches.getText(0, true, true));
		result.setAnchor(switches.getValue("\\l", true));
		if (switches.contains("\\n")) {
			result.setTarget("_blank");
		}
		result.setTooltip(switches.getValue("\\o", true));
		// Runs after the \n check; only an explicit target replaces the one set there.
		String explicitTarget = switches.getValue("\\t", true);
		if (!StringUtils2.isEmpty(explicitTarget)) {
			result.setTarget(explicitTarget);
		}
		result.setSourceText(switches.getValue("\\s", true));
		result.hyperlinkStyle = switches.contains("\\h");
		return result;
	}

	static TextCase fromReader(final ElementRange range) {
		range.getKind();
		HyperlinkField2 field = (HyperlinkField2)CodecFactory.createFromParams(range);
		TextCase result = new TextCase();
		result.setAddress(field.getUrl());
		result.setAnchor(field.getSubAddress());
		// Same precedence as parseFieldCode: the new-window flag sets _blank, and a non-empty
		// explicit target overrides it.
		if (field.isNewWindow()) {
			result.setTarget("_blank");
		}
		result.setTooltip(field.getTooltip());
		String explicitTarget = field.getTarget();
		if (!StringUtils2.isEmpty(explicitTarget)) {
			result.setTarget(explicitTarget);
		}
		result.setSourceText(field.getAnchor());
		result.hyperlinkStyle = field.hasHistoryFlag();
		return result;
	}

	private static void appendOption(final StringBuilder builder, final String flag, final String value) {
		// Empty values emit nothing, so options never set are left out. Otherwise it writes the
		// flag, a space, the quoted value and a trailing space.
		if (StringUtils2.isEmpty(value)) {
			return;
		}
		StringBuilders.appendFormatted(builder, "{0} {1} ", flag, StringQuoter.quote(value));
	}

	final String getAddress() {
		return address;
	}

	final String getFullAddress() {
		return UriUtils.joinFragment(address, anchor);
	}

	final String getTooltip() {
		return tooltip;
	}

	final String getAnchor() {
		return anchor;
	}

	final String getTarget() {
		return target;
	}

	final void setAddress(final String value) {
		this.address = (value == null ? "" : value);
	}

	final void setTooltip(final String value) {
		this.tooltip = (value == null ? "" : value);
	}

	final void setAnchor(final String value) {
		this.anchor = (value == null ? "" : value);
	}

	final void setTarget(final String value) {
		this.target = (value == null ? "" : value);
	}

	final void setSourceText(final String sourceText) {
		this.sourceText = (sourceText == null ? "" : sourceText);
	}

	final boolean isStyled() {
		return hyperlinkStyle;
	}

	final String getSourceText() {
		return sourceText;
	}

	final String toFieldCode() {
		StringBuilder builder = new StringBuilder();
		// Output starts with " HYPERLINK ". A new window is never written as \\n, only as a \\t
		// option, so parsing \\n and writing again gives \\t with "_blank".
		StringBuilders.appendIfNotNull(builder, " HYPERLINK ");
		if (!StringUtils2.isEmpty(address)) {
			StringBuilders.appendFormatted(builder, "{0} ", StringQuoter.quote(address));
		}
		appendOption(builder, "\\l", anchor);
		appendOption(builder, "\\o", tooltip);
		appendOption(builder, "\\t", target);
		appendOption(builder, "\\s", sourceText);
		if (hyperlinkStyle) {
			// \\h is written last, with a space on both sides.
			StringBuilders.appendFormatted(builder, " {0} ", "\\h");
		}
		return builder.toString();
	}
}
