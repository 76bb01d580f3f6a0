/*
 * Save options for image output, pairing a save format code with render settings that receive a
 * matching image type code through applyMargin. The constructors map a format to that code,
 * fromFormat reuses or builds an instance from a generic config, and updateFormat maps the code
 * back to a format.
 */
package app.layout;

public class ImageWriterOptions extends Config
{
	private RenderSettings imageOptions;
	private Type1Subset imageFilter;
	
	public ImageWriterOptions()
	{
		
		this.format = 21;
		imageOptions = new RenderSettings();
		imageOptions.applyMargin(67);
	}
	
	public ImageWriterOptions(int format)
	{
		this.format = format;
		imageOptions = new RenderSettings();
		
		switch (format)
		{
			case 21:
				imageOptions.applyMargin(67);
				break;
			case 28:
				imageOptions.applyMargin(68);
				imageOptions.setColorSpace(ParagraphFormat.createDefault());
				break;
			case 258:
			case 322:
			case 261:
			case 262:
			case 263:
				imageOptions.applyMargin(toImageType(format));
				imageOptions.setColorSpace(ParagraphFormat.createDefault());
				break;
			default:
				// Other codes with bit 0x100 set carry the image type in the low byte, so 0x105
				// gives 5; anything else falls back to 67.
				if ((format & 0x100) != 0)
				{
					imageOptions.applyMargin(format & 0xFF);
				}
				else
				{
					imageOptions.applyMargin(67);
				}
		}
	}
	
	static ImageWriterOptions fromFormat(Config format)
	{
		ImageWriterOptions matchingFormat = ObjectLookup.castOrNull(format, ImageWriterOptions.class);
		
		if (matchingFormat != null)
		{
			return matchingFormat;
		}
		else
		{
			// A config of another type gets a fresh instance built only from its format code.
			ImageWriterOptions options = new ImageWriterOptions(format.getFormatCode());
			return options;
		}
	}
	
	/*
	* Maps a save format code to its image type code.
	*/
	private static int toImageType(int format)
	{
		switch (format)
		{
			case 21:
				return 67;
			case 28:
				return 68;
			case 258:
				return 2;
			case 322:
				return 66;
			case 261:
				return 5;
			case 262:
				return 6;
			case 263:
				return 7;
			default:
				throw new FormatException(6, "SaveFormat " + format + " is not an image type.");
		}
	}
	
	void updateFormat()
	{
		int value = this.getImageOptions().getMargin();
		
		// Reverse of toImageType: 71 also maps to 258, and unknown codes default to 261.
		switch (value)
		{
			case 2:
			case 71:
				this.format = 258;
				break;
			case 5:
				this.format = 261;
				break;
			case 6:
				this.format = 262;
				break;
			case 7:
				this.format = 263;
				break;
			case 66:
				this.format = 322;
				break;
			case 67:
				this.format = 21;
				break;
			case 68:
				this.format = 28;
				break;
			default:
				this.format = 261;
				break;
		}
	}
	
	public RenderSettings getImageOptions()
	{
		return this.imageOptions;
	}
	
	public Type1Subset getImageFilter()
	{
		return this.imageFilter;
	}
}
