package app.layout2;

/**
 * The non-visual properties of a shape (nvSpPr, kind 4 of NonVisualPropertiesWriter): cNvPr as
 * the owner, cNvSpPr with its locks as the style.
 */
final class SolidFillProperty extends ItemBase
{
	@Override
	final int depth()
	{
		return 4;
	}
}
