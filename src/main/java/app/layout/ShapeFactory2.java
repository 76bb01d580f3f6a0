/*
 * Static factories for label and text shapes. Each builds a shape from a style set, float
 * dimensions and a double array, and calls init before returning it, so callers never receive an
 * uninitialized shape. createWithHandler is createWithOptions with null render settings.
 */
package app.layout;

import app.layout.CffHandler;

class ShapeFactory2
{
  static TextLineLayout2 createShape(StyleSet paramStyleSet, float paramFloat1, float paramFloat2, float paramFloat3, double[] paramArrayOfDouble)
  {
    TextLineLayout2 localPolygonShape = new TextLineLayout2(paramStyleSet, paramFloat1, paramFloat2, paramFloat3, paramArrayOfDouble);
    localPolygonShape.init();
    return localPolygonShape;
  }
  
  /**
   * Delegates with null options, so the shape's options field stays null.
   */
  static LabelShapeNode createWithHandler(StyleSet paramStyleSet, float paramFloat1, float paramFloat2, float paramFloat3, double[] paramArrayOfDouble, CffHandler paramCffHandler, boolean paramBoolean)
  {
    return createWithOptions(paramStyleSet, paramFloat1, paramFloat2, paramFloat3, paramArrayOfDouble, paramCffHandler, paramBoolean, null);
  }
  
  static LabelShapeNode createWithOptions(StyleSet paramStyleSet, float paramFloat1, float paramFloat2, float paramFloat3, double[] paramArrayOfDouble, CffHandler paramCffHandler, boolean paramBoolean, RenderSettings paramRenderSettings)
  {
    LabelShapeNode localShapeNode;
    // The flag picks HandledShape when true and PlainLabel when false. Both receive the same
    // constructor arguments.
    if (paramBoolean) {
      localShapeNode = new HandledShape(paramStyleSet, paramFloat1, paramFloat2, paramFloat3, paramArrayOfDouble);
    } else {
      localShapeNode = new PlainLabel(paramStyleSet, paramFloat1, paramFloat2, paramFloat3, paramArrayOfDouble);
    }
    // Handler and options are assigned before init, so both are in place when init runs.
    localShapeNode.handler = paramCffHandler;
    localShapeNode.options = paramRenderSettings;
    localShapeNode.init();
    return localShapeNode;
  }
  
  static TextBoxLabel createTextBox(StyleSet paramStyleSet, float paramFloat1, float paramFloat2)
  {
    TextBoxLabel localTextBoxShape = new TextBoxLabel(paramStyleSet, paramFloat1, paramFloat2);
    localTextBoxShape.init();
    return localTextBoxShape;
  }
}
