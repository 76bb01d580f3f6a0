/*
 * Renders a metafile held in the image buffer into a new ARGB bitmap. It copies the metafile's DPI
 * onto the request and plays the metafile into a renderable list fitted to the target size. It
 * then draws that list, scaled, onto a canvas over the bitmap, using a second set of render
 * settings.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class BitmapRenderer extends ChainedBitmapReader{
  @Override
  protected final Bitmap readBitmap(ByteSink2 imageBuffer,
                                     ImageRequestBuilder.ImageDecodeOptionsBuilder request){
    Bitmap result = null;
    // A transformation on the request, if set, supplies the fonts; otherwise the shared
    // FontManager2 instance does.
    FontSource fontSource = request.getTransformation() == null
                ? FontManager2.getInstance() : request.getTransformation();

    Metafile metafile = new Metafile(imageBuffer);
    request.setDpiX(metafile.getDpiX());
    request.setDpiY(metafile.getDpiY());
    RenderSettings settings = new RenderSettings(fontSource);
    settings.setLineJoin(1);
    settings.setEnabled(request.isProgressive());
    MetafilePlayer process = new MetafilePlayer(metafile, settings);
    long bounds = request.getScaledSize();
    if (bounds == 0L){
      // The picture's own size: its device bounds in pixels.
      bounds = metafile.getFrame().getPackedSize();
    }
    // Low 32 bits hold the width, high 32 bits the height
    int width = Math.abs((int) bounds);
    int height = Math.abs((int)(bounds >>> 32));
    // Only when both sides exceed the limit is the shorter side set to it and the longer one
    // scaled to match, so 4000x3000 with limit 1000 becomes 1333x1000.
    if (request.getMaxWidth() > 0
    && width > request.getMaxWidth()
    && height > request.getMaxWidth())
    {
      float rel;
      if (width < height){
        rel = (float) width / request.getMaxWidth();
        width = request.getMaxWidth();
        height = (int) (height / rel);
      }else{
        rel = (float) height / request.getMaxWidth();
        height = request.getMaxWidth();
        width = (int) (width / rel);
      }
    }
    float widthf = width;
    float heightf = height;

    long fitBounds = FloatPacker.pack(widthf, heightf);
    Options list = process.renderWithBounds(fitBounds);
    // A null list is reported as an unsupported format, naming the format taken from
    // getMaxBitmapSize.
    if (list == null){
      throw new IllegalArgumentException("The image format is not supported. FileFormat="
        + FileFormatNames.formatName(request.getMaxBitmapSize().intValue()));
    }

    Bitmap finalResult = result  = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    RenderSettings rs = new RenderSettings(fontSource);
    rs.setLineJoin(1);
    Canvas canvas = (new Canvas(finalResult));
    DocumentRenderer decoder = new DocumentRenderer(null, rs);
    decoder.disableOptimization();
    decoder.renderScaled(list, fitBounds, canvas, 0f, 0f, widthf, heightf);
    decoder.release();
    return result;
  }
}
