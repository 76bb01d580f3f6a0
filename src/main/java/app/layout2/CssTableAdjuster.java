/*
 * Adjusts a node's CSS property map before layout. For every node, a start-edge margin or padding
 * is copied to a physical side. Tables and th cells then get alignment defaults, and collapsed
 * tables get zero border-spacing. An unsized monospace font gets a fixed size unless bit 1 of the
 * constructor flags is set.
 */
package app.layout2;

final class CssTableAdjuster {

	private int flags;

	CssTableAdjuster(int flags) {
		this.flags = flags;
	}

	/**
	 * Picks the physical side from direction and writing-mode: rtl gives right, or bottom when
	 * vertical; otherwise left, or top when vertical. For example, -aw-margin-start with direction
	 * rtl in horizontal text becomes margin-right.
	 */
	private static void mapDirectionalEdge(PropertyMap2 dict, String name,
			String styleRoot) {
		Declaration startMargin = dict.get(name);
		if (startMargin == null)
			return;

		Declaration dir = dict.get("direction");
		boolean isRtl = (dir != null && dir.getValue().matchesSingle(CssValue.RTL));
		Declaration writingMode = dict.get("writing-mode");
		boolean isVertical = writingMode != null
				&& (writingMode.getValue().matchesSingle(CssValue.VERTICAL_LR) || writingMode
						.getValue().matchesSingle(CssValue.VERTICAL_RL));
		String side = (isRtl ? (isVertical ? "bottom" : "right")
				: (isVertical ? "top" : "left"));

		String writeName = styleRoot + "-" + side;
		// A side declaration already in the map wins; the start value is copied only when that
		// side is absent.
		if (dict.get(writeName) == null) {
			dict.append(new NamedItem(writeName, startMargin.getValue()));
			dict.put(writeName, dict.indexOf(name));
		}

		dict.add(startMargin.getName());
	}

	final void adjust(PropertyMap2 props, NamedNode node) {
		mapDirectionalEdge(props, "-aw-margin-start", "margin");
		mapDirectionalEdge(props, "-aw-padding-start", "padding");

		if ("table".equals(node.getTag())) {
			Declaration align = props.get("text-align");
			if (align != null
					&& (align.getValue().matchesSingle(CssValue.AW_LEFT)
							|| align.getValue().matchesSingle(CssValue.AW_CENTER) || align
							.getValue().matchesSingle(CssValue.AW_RIGHT))) {
				props.add(align.getName());
				props.append(new NamedItem("text-align", CssValue.AW_START, (byte) 0));
				props.remove("text-align");
			}

			Declaration collapse = props.get("border-collapse");
			if (collapse != null && collapse.getValue().matchesSingle(CssValue.COLLAPSE)) {
				props.addEntry(new NamedItem("border-spacing", CssValue.ZERO_LENGTH, (byte) 0));
				props.remove("border-spacing");
			}
		}

		if ("th".equals(node.getTag())) {
			Declaration textAlign = props.get("text-align");
			if (textAlign == null || textAlign.getValue().matchesSingle(CssValue.AW_START)) {
				props.addEntry(new NamedItem("text-align", CssValue.CENTER, (byte) 0));
				props.remove("text-align");
			}
		}

		// A set bit 1, or a font-size already present, skips the monospace default.
		boolean keepFontWhenPrint = (this.flags & 1) != 0;
		if (!keepFontWhenPrint && props.get("font-size") == null) {
			Declaration fontFamily = props.get("font-family");
			if (fontFamily != null
					&& fontFamily.getValue().matchesSingle(CssValue.MONOSPACE)) {
				props.append(new NamedItem("font-size", new LengthValue(10.0,
						4), (byte) 0));
				props.remove("font-size");
			}
		}
	}
}
