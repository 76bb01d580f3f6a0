package app.layout2;

import app.core.FontMapper;
import app.core.FontProgram;
import app.core.StringUtils3;

final class RunWriter2
{
	private Document context;
	private PropertyWriter output;
	private ColorResolver options;

	RunWriter2(Document context, PropertyWriter output, ColorResolver options)
	{
		this.context = context;
		this.output = output;
		this.options = options;
	}

	/** 
	 Determines whether the text can be written.
	 
	 @param textProps The character properties of the text.
	 @param text The text to write.
	 @return A boolean value indicating whether the text can be written.
	 The text won't be written if it is null or empty or if the outline flag
	 of its character properties is set.
	*/
	private static boolean isWritable(CharacterProperties textProps, String text)
	{
		// Empty text returns false without reading textProps. Otherwise the outline flag alone
		// decides.
		return !StringUtils3.isNotEmpty(text) ? false : !(textProps.isOutlineFlag());
	}

	final void writeRun(CharacterProperties textProps, String text)
	{
		// The default level is 3.
		writeRunWithLevel(textProps, text, 3);
	}

	final void writeRunWithLevel(CharacterProperties textProps, String text, int level)
	{
		if (!isWritable(textProps, text))
		{
			return;
		}

		output.startElement("Run");

		XamlPropertyWriter.writeFontProperties(output, textProps, level, options, false);

		// The text is converted with the font at index 3 and the auto flags, after the font
		// properties have been written inside the Run element.
		// A symbol font draws its glyphs at the Latin-1 codes, so its private-use codes move there.
		FontProgram font = context.getSettings().getFont(textProps.getFontByIndex(3), textProps.computeAutoFlags());
		String textToWrite = font != null && font.isSymbolic() ? FontMapper.fromPrivateRangeString(text) : text;
		output.setTitle(textToWrite);

		output.endElement();
	}
}
