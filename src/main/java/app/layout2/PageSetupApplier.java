/*
 * Copies page-related values from a computed style into PageSettings. Nothing is applied unless
 * the style has a "size" property holding a PageSetup. After that, the orientation, page size,
 * page-number options and the two distance lengths are set in turn, each only when its value is
 * present.
 */
package app.layout2;

import app.core.MathUtil;

final class PageSetupApplier
{
	static void applyPageSetup(ComputedStyle style, PageSettings settings)
	{
		Declaration p = style.getProperty("size");
		if (p == null)
		{
			return;
		}
		if (!(p.getValue() instanceof PageSetup))
		{
			return;
		}
		PageSetup size = (PageSetup)p.getValue();
		double width = CssConverter.getLength(size.getWidth());
		double height = CssConverter.getLength(size.getHeight());
		boolean isValid = !MathUtil.isNaN(width) && !MathUtil.isNaN(height);
		switch (size.getOrientation())
		{
		case 0:
		case 2:
			// Orientation codes 0 and 2 resolve by shape: width 842 and height 595 give 2, while a
			// missing size or a tall page gives 1.
			settings.setOrientation((isValid && width > height ? 2 : 1));
			break;
		case 1:
			settings.setOrientation(2);
			break;
		}
		if (isValid)
		{
			// Codes 0 and 2 keep width and height as given; any other code swaps them.
			if (size.getOrientation() == 2 || size.getOrientation() == 0)
			{
				settings.setPageWidth(width);
				settings.setPageHeight(height);
			}
			else
			{
				settings.setPageWidth(height);
				settings.setPageHeight(width);
			}
		}
		settings.setPageCount(AttributeValues.parseNumberFormat(style.getRawFontFamily("-aw-page-numbers-style")));
		settings.setColumnCount(ValueConverter2.parsePunctuation(style.getRawFontFamily("-aw-page-numbers-chapter-separator")));
		settings.setHeaderDistance((int)MathUtil.clamp(style.getNumberValue("-aw-page-numbers-chapter-level"), 0.0, 9.0));
		double start = style.getNumberValue("-aw-page-numbers-start");
		// A missing start number turns facing pages off; otherwise the start is clamped to 1
		// through Integer.MAX_VALUE before it is stored.
		if (MathUtil.isNaN(start))
		{
			settings.setFacingPages(false);
		}
		else
		{
			settings.setPaperSize((int)MathUtil.clamp(start, 1.0, 2.147483647E9));
			settings.setFacingPages(true);
		}
		double headerDistance = style.getLength("-aw-header-distance");
		if (!MathUtil.isNaN(headerDistance))
		{
			// Both distances are clamped to 0 through 1584 before they are stored.
			settings.setBottomMargin(MathUtil.clamp(headerDistance, 0.0, 1584.0));
		}
		double footerDistance = style.getLength("-aw-footer-distance");
		if (!MathUtil.isNaN(footerDistance))
		{
			settings.setRightMargin(MathUtil.clamp(footerDistance, 0.0, 1584.0));
		}
	}
}
