package app.layout2;

import android.graphics.Bitmap;
import app.core.ByteSink2;

/**
 * Image node holding a top and a bottom style on top of the Property state (the merge field arguments).
 */
public class ImageElement extends Property
{
  private Bitmap bitmap;
  private ByteSink2 dataSource;
  private String caption;
  private IndexUtils topStyle;
  private IndexUtils bottomStyle;
  private ChartPart hyperlink;
  private String imageFileName;

  ImageElement(Document document, String nodeType, int attributes, ImageAnnotation config, String address, String version, Object value, IndexUtils topStyle, IndexUtils bottomStyle)
  {
    // The styles go through the public setters, so a subclass overriding them is called before its
    // own fields are initialized.
    super(document, nodeType, attributes, config, address, version, value);

    setTopStyle(topStyle);
    setBottomStyle(bottomStyle);
  }

  /** The file the merged image is loaded from, when the merge callback names one. */
  public String getImageFileName()
  {
    return imageFileName;
  }

  public void setImageFileName(String imageFileName)
  {
    this.imageFileName = imageFileName;
  }

  public Bitmap getBitmap()
  {
    return bitmap;
  }

  public String getCaption()
  {
    return caption;
  }

  public IndexUtils getBottomStyle()
  {
    return bottomStyle;
  }

  public IndexUtils getTopStyle()
  {
    return topStyle;
  }

  public ChartPart getHyperlink()
  {
    return hyperlink;
  }

  public void setBottomStyle(IndexUtils bottomStyle)
  {
    this.bottomStyle = bottomStyle;
  }

  public void setTopStyle(IndexUtils topStyle)
  {
    this.topStyle = topStyle;
  }

  final ByteSink2 getDataSource()
  {
    return dataSource;
  }
}
