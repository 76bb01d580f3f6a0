/*
 * Save options that accept only formats 41 and 46 and turn into the render settings used when the
 * document is written.
 */
package app.layout2;

import app.core.RenderSettings2;

public class SaveOptions extends ElementBase
{
	private int saveFormat;
	private boolean fallbackEnabled;
	private Handle layoutOptions = new Handle();

	public SaveOptions()
	{
		this(41);
	}

	public SaveOptions(int saveFormat)
	{
		this.setSaveFormat(saveFormat);
	}

	private void setSaveFormat(int saveFormat)
	{
		// Any other format is rejected while the object is constructed, so getSaveFormat returns
		// only 41 or 46.
		if ((saveFormat != 41) && (saveFormat != 46))
			throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
		else
		{
			this.saveFormat = saveFormat;
			return;
		}
	}

	@Override
	final boolean isFloating()
	{
		return this.getLayoutOptions().isEnabled();
	}

	@Override
	final boolean isInline()
	{
		return true;
	}

	public Handle getLayoutOptions()
	{
		return layoutOptions;
	}

	public boolean isFallbackEnabled()
	{
		return fallbackEnabled;
	}

	final RenderSettings2 createRenderSettings(Document document)
	{
		// The settings start from the document's own, then take the layout hints, a buffer built
		// from the metrics, an error listener around the exporter value, and the quality; the flag
		// is true exactly for format 46.
		RenderSettings2 settings = new RenderSettings2(document.getSettings());
		settings.setHints(layoutOptions.getHints());
		settings.setBuffer(getMetrics().buildFromMain(document, isExporting()));
		settings.setFlag((getSaveFormat() == 46)?true:false);
		settings.setErrorListener(new ErrorListener(document.getExporterValue()));
		settings.setQuality(this.getQuality());
		return settings;
	}

	@Override
	public int getSaveFormat()
	{
		return saveFormat;
	}
}
