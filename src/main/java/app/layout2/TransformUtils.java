/*
 * Holds gradient and shape helpers. reverseFrames builds a reversed copy of gradient stops with
 * each alpha inverted. prepareTransform and applyTransform fit the image of an unfilled PathShape
 * into a target rectangle by rebuilding the shape's matrix. prepareTransform gets that rectangle
 * from a TransformAccumulator evaluated on the document and passes it on. Filled shapes and other
 * templates come back unchanged.
 */
package app.layout2;

import app.core.Document;
import app.core.GradientStop;
import app.core.PathShape;
import app.core.Rectangle;
import app.core.Template;
import app.core.TransformAccumulator;
import app.core.ImageFormats;
import app.core.PageBox;

final class TransformUtils
{
  /**
   * Returns a new array in reverse order with each alpha inverted; positions are copied unchanged.
   * With three stops, stop 0 at alpha 77 (0.3) ends up at index 2 with alpha 178 (0.7).
   */
  static GradientStop[] reverseFrames(GradientStop[] stops)
  {
    int count = stops.length;
    GradientStop[] reversed = new GradientStop[count];
    for (int index = 0; index < stops.length; ++index)
    {
      app.core.Color2 color = stops[index].getColor();
      reversed[(count - 1) - index] = new GradientStop(app.core.Color2.argb(255 - color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue()), stops[index].getPosition());
    }
    return reversed;
  }

  static Template prepareTransform(Template _mark, Document _formField, int _modeEnd)
  {
    if (_mark instanceof PathShape)
    {
      PathShape shape = (PathShape)_mark;
      if (!shape.isFilled())
      {
        return applyTransform(_mark, new TransformAccumulator().evaluate(_formField), _modeEnd);
      }
    }
    return _mark;
  }

  static Template applyTransform(Template _mark, Rectangle _resources, int _modeEnd)
  {
    if (_mark instanceof PathShape)
    {
      PathShape shape = (PathShape)_mark;
      if (!shape.isFilled())
      {
        // The image size read from the payload sets the scale, and the matrix is cleared first so
        // repeated calls do not stack transforms.
        PageBox imageInfo = ImageFormats.readImageInfo(shape.getPayload());
        shape.getMatrix().reset();
        float resources_x = _modeEnd;
        // The target size is divided by _modeEnd before scaling. Example: a 200 by 100 rectangle,
        // _modeEnd 2 and a 50 by 25 image give x = 100, r = 50 and scales of 2 and 2.
        float x = _resources.getWidth() / resources_x;
        float r = _resources.getHeight() / resources_x;
        float x_r = _resources.getX();
        float y_r = _resources.getY();
        float x_scale = x / imageInfo.getWidth();
        float y_scale = r / imageInfo.getHeight();
        // scale around the centre, then move to the target position
        shape.getMatrix().translate(-_resources.getWidth() / 2.0f, -_resources.getHeight() / 2.0f, 1);
        shape.getMatrix().scale(x_scale, y_scale, 1);
        // In that example the translations are (-100, -50), then (200, 100), then the rectangle's
        // own x and y.
        shape.getMatrix().translate(_resources.getWidth() / 2.0f * x_scale, _resources.getHeight() / 2.0f * y_scale, 1);
        shape.getMatrix().translate(x_r, y_r, 1);
        // Returns the same shape object, changed in place.
        return shape;
      }
    }
    return _mark;
  }
}
