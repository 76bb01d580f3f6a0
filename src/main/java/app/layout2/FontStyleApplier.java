/*
 * Copies a computed CSS style onto character properties in a fixed order: font size, font family,
 * border side 3, background style, then text decoration. applyNode serves styled nodes and resets
 * decoration only at depth 2. applyFlowNode serves the HTML flow builder, where the block's
 * decoration state is then applied over the CSS result.
 */
package app.layout2;

import app.core.Casts;
import app.core.FontProgram;
import app.core.MathUtil;
import app.core.StringUtils3;

final class FontStyleApplier extends StyleApplier
{
	private FontResolver styleSheet;

	FontStyleApplier(FontResolver styleSheet)
	{
		this.styleSheet = styleSheet;
	}

	private static void applyLineHeight(CharacterProperties props, ComputedStyle styl)
	{
		BackgroundStyle backgroundStyle = new BackgroundStyle(styl);
		backgroundStyle.apply(props.getLayoutInfo());
	}

	private static void applyPadding(CharacterProperties props, ComputedStyle style)
	{
		BorderDescriptor2 padding = BorderDescriptor2.forSideWithFlag(style, 3, false);

		if (padding.getUnspecified())
		{
			return;
		}

		padding.applyTo(props.getBorders());
	}

	private static void applyFontSize(CharacterProperties props, ComputedStyle style)
	{
		Declaration decl = style.getProperty("font-size");

		if (decl == null)
		{
			return;
		}

		// A size that converts to NaN is skipped just like a missing declaration, so earlier
		// values stay.
		double dblFontSizePt = CssConverter.getFontSizeValue(decl.getValue());

		if (MathUtil.isNaN(dblFontSizePt))
		{
			return;
		}

		props.setFontSizeFloat(dblFontSizePt);
		props.setWidthScale(dblFontSizePt);
	}

	private static void applyFontStyleFlags(CharacterProperties properties, TextDecorationState htmlState)
	{
		// A state of -1 is unset and leaves its property alone. Otherwise strike 1 gives NoProof 1
		// and any other strike gives 0, while underline 1 gives Hidden true and any other
		// underline gives false.
		if (htmlState.getStrike() != -1)
		{
			properties.setNoProof(htmlState.getStrike() == 1 ? 1 : 0);
		}

		if (htmlState.getUnderlineStyle() != -1)
		{
			properties.setHidden(htmlState.getUnderlineStyle() == 1);
		}
	}

	private static void applyTextDecoration(CharacterProperties props, ComputedStyle style, boolean resetInherited)
	{
		Declaration decl = style.getProperty("text-decoration");

		if (decl == null)
		{
			return;
		}

		ElementStyle decoration = Casts.cast(decl.getValue(), ElementStyle.class);

		if (decoration == null)
		{
			return;
		}

		// A default fill clears the four properties only when resetInherited is set; otherwise
		// inherited values stay. Line-through and underline only ever set their flags and never
		// clear them.
		if (decoration.isDefaultFill())
		{
			if (resetInherited)
			{
				props.setHidden(false);
				props.setNoProof(0);
				props.setOutline(false);
				props.setLanguageId(0);
			}
		}
		else
		{
			if (decoration.contains(CssValue.LINE_THROUGH))
			{
				props.setHidden(true);
			}

			if (decoration.contains(CssValue.UNDERLINE))
			{
				props.setNoProof(1);
			}
		}
	}

	private void applyFontFamily(CharacterProperties props, ComputedStyle style, boolean keepPreviousDefault, boolean applyClearBold)
	{
		// Set before the family is resolved, so it holds even when no family is found and the
		// method returns early.
		if (!keepPreviousDefault)
		{
			props.setHighAnsiFontName("Times New Roman");
		}

		String family = style.resolveFontFamily(styleSheet);

		if (!StringUtils3.isNotEmpty(family))
		{
			return;
		}

		props.setEastAsiaFontName(family);
		props.setComplexFontName(family);

		FontProgram face = styleSheet.findFontByName(family, 0);

		// The ASCII font changes only when the font is found and maps 'A'. The East Asian and
		// complex names take the family regardless.
		if (face != null && face.getCmapTable().hasCodePoint('A'))
		{
			props.setAsciiFontName(family);
		}

		if (applyClearBold)
		{
			props.getPropsStore().putEntry(400, 3);
		}
	}

	private void applyAllStyles(CharacterProperties properties, ComputedStyle runStyle, boolean keepPreviousDefault, boolean applyClearBold, boolean resetInherited)
	{
		applyFontSize(properties, runStyle);
		applyFontFamily(properties, runStyle, keepPreviousDefault, applyClearBold);
		applyPadding(properties, runStyle);
		applyLineHeight(properties, runStyle);
		applyTextDecoration(properties, runStyle, resetInherited);
	}

	@Override
	protected final void applyNode(CharacterProperties properties, int depth, ComputedStyle runStyle)
	{
		applyAllStyles(properties, runStyle, true, true, depth == 2);
	}

	@Override
	protected final void applyFlowNode(CharacterProperties properties, HtmlFlowBuilder flowContext)
	{
		StyleNode2 parent = flowContext.currentElement().parent;

		// The high-ANSI default is kept only for a child of a p element. The bold entry is never
		// written on this path.
		boolean keepParentDefaults = parent != null && "p".equals(parent.context.getTagName());

		ComputedStyle style = flowContext.getCurrentStyle();
		applyAllStyles(properties, style, keepParentDefaults, false, true);
		TextDecorationState htmlState = flowContext.peekBlockState();
		// Runs after applyAllStyles, so a set strike or underline state overrides what
		// text-decoration chose.
		applyFontStyleFlags(properties, htmlState);
	}
}
