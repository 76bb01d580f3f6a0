package app.layout;

import app.layout.font.cff.CffHandler;

class ShapeFactory2
{
  /**
   * Each factory method runs init() before returning the shape.
   */
  static PolygonShape createShape(StyleSet paramStyleSet, float paramFloat1, float paramFloat2, float paramFloat3, double[] paramArrayOfDouble)
  {
    PolygonShape localPolygonShape = new PolygonShape(paramStyleSet, paramFloat1, paramFloat2, paramFloat3, paramArrayOfDouble);
    localPolygonShape.init();
    return localPolygonShape;
  }
  
  /**
   * Same as createWithOptions with no render settings.
   */
  static ShapeNode createWithHandler(StyleSet paramStyleSet, float paramFloat1, float paramFloat2, float paramFloat3, double[] paramArrayOfDouble, CffHandler paramCffHandler, boolean paramBoolean)
  {
    return createWithOptions(paramStyleSet, paramFloat1, paramFloat2, paramFloat3, paramArrayOfDouble, paramCffHandler, paramBoolean, null);
  }
  
  /**
   * The flag picks HandledShape over PlainShape. The handler and options, which may be null, are
   * set before init() runs.
   */
  static ShapeNode createWithOptions(StyleSet paramStyleSet, float paramFloat1, float paramFloat2, float paramFloat3, double[] paramArrayOfDouble, CffHandler paramCffHandler, boolean paramBoolean, RenderSettings paramRenderSettings)
  {
    ShapeNode localShapeNode;
    if (paramBoolean) {
      localShapeNode = new HandledShape(paramStyleSet, paramFloat1, paramFloat2, paramFloat3, paramArrayOfDouble);
    } else {
      localShapeNode = new PlainShape(paramStyleSet, paramFloat1, paramFloat2, paramFloat3, paramArrayOfDouble);
    }
    localShapeNode.handler = paramCffHandler;
    localShapeNode.options = paramRenderSettings;
    localShapeNode.init();
    return localShapeNode;
  }
  
  static TextBoxShape createTextBox(StyleSet paramStyleSet, float paramFloat1, float paramFloat2)
  {
    TextBoxShape localTextBoxShape = new TextBoxShape(paramStyleSet, paramFloat1, paramFloat2);
    localTextBoxShape.init();
    return localTextBoxShape;
  }
}
