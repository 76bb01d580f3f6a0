/*
 * Builds the outline of a shape made of 300 degrees of an ellipse closed off by a right-angled
 * corner of its bounds, with shape.orientation 1 to 4 choosing the corner and any other value
 * giving an empty path. Text goes into the box inscribed in the ellipse instead of the full
 * bounds, and that box is handed to the inherited drawWidgetText.
 */
package app.layout;


class ArrowShape3 extends WidgetRenderer {
ArrowShape3(Canvas2 canvas, float fValue, float fValue1, ShapeLayout shapeLayout) {
super(canvas, fValue, fValue1, shapeLayout);
}
@Override
void drawWidgetText(Rect3 ahShape) {
super.drawWidgetText(ellipseTextBox(ahShape));
}
/**
 * The text box of the shape's ellipse: the rectangle inscribed in it at 45 degrees (half width
 * and half height times cos 45 on each side of the centre), as the ellipse shapes place text.
 */
private static Rect3 ellipseTextBox(Rect3 bounds) {
float halfW = bounds.getWidth() / 2.0F;
float halfH = bounds.getHeight() / 2.0F;
float dx = (float) (halfW * Math.cos(Math.PI / 4.0));
float dy = (float) (halfH * Math.cos(Math.PI / 4.0));
// For bounds (0, 0, 100, 100): halfW = halfH = 50 and dx = dy ≈ 35.36, so the box is (14.64,
// 14.64, 70.71, 70.71).
return new Rect3(bounds.getX() + halfW - dx, bounds.getY() + halfH - dy, dx * 2.0F, dy * 2.0F);
}
@Override
Path2 newAppearance(Rect3 ahShape) {
float fX = ahShape.getX();
float fY = ahShape.getY();
float fWidth = ahShape.getWidth();
float fHeight = ahShape.getHeight();
Path2 path = new Path2();
float fX2;
float fY2;
float fX3;
// Each case meets the arc at the ellipse point for 315 degrees (cos about 0.707, sin about
// -0.707), mirrored toward its own corner.
switch (this.shape.orientation) {
case 1: {
float fValue = fWidth / 2.0F;
float fCenterX = fX + fValue;
double double0 = fCenterX + fValue * Math.cos(AngleMath.toRadians(315.0));
float fValue1 = fHeight / 2.0F;
double double1 = fY + fValue1 - fValue1 * Math.sin(AngleMath.toRadians(315.0));
path.addArc(fX, fY, fWidth, fHeight, 45.0F, -300.0F);
float fBottom = fY + fHeight;
fX2 = fX + fWidth;
// For bounds (0, 0, 100, 100) the segments run from (50, 100) to (100, 100), then up to (100,
// 85.36), and the shared segment after the switch returns to (85.36, 85.36), squaring off the
// bottom-right corner.
path.addLine(fCenterX, fBottom, fX2, fBottom);
fY2 = (float)double1;
path.addLine(fX2, fBottom, fX2, fY2);
fX3 = (float)double0;
break;
}
case 2: {
path.addArc(fX, fY, fWidth, fHeight, -45.0F, 300.0F);
float fValue2 = fWidth / 2.0F;
float fCenterX = fX + fValue2;
double double0 = fCenterX + fValue2 * Math.cos(AngleMath.toRadians(315.0));
float fValue3 = fHeight / 2.0F;
double double1 = fY + fValue3 + fValue3 * Math.sin(AngleMath.toRadians(315.0));
fX2 = fX + fWidth;
// Squares off the top-right corner: the top edge from the centre to the corner, then down the
// right edge to about 0.707 of the half height above the centre.
path.addLine(fCenterX, fY, fX2, fY);
fY2 = (float)double1;
path.addLine(fX2, fY, fX2, fY2);
fX3 = (float)double0;
break;
}
case 3: {
path.addArc(fX, fY, fWidth, fHeight, 270.0F, 300.0F);
float fValue4 = fWidth / 2.0F;
float fCenterX = fX + fValue4;
double double0 = fCenterX - fValue4 * Math.cos(AngleMath.toRadians(315.0));
float fValue5 = fHeight / 2.0F;
fY2 = (float)(fY + fValue5 + fValue5 * Math.sin(AngleMath.toRadians(315.0)));
// Top-left corner; this case adds all three of its segments itself and returns, skipping the
// shared segment.
path.addLine(((float)double0), fY2, fX, fY2);
path.addLine(fX, fY2, fX, fY);
path.addLine(fX, fY, fCenterX, fY);
return path;
}
case 4: {
path.addArc(fX, fY, fWidth, fHeight, 90.0F, -300.0F);
float fValue6 = fWidth / 2.0F;
float fCenterX = fX + fValue6;
double double0 = fCenterX - fValue6 * Math.cos(AngleMath.toRadians(315.0));
float fValue7 = fHeight / 2.0F;
fY2 = (float)(fY + fValue7 - fValue7 * Math.sin(AngleMath.toRadians(315.0)));
// Bottom-left corner, mirroring the previous case below the centre.
path.addLine(((float)double0), fY2, fX, fY2);
float fY4 = fY + fHeight;
path.addLine(fX, fY2, fX, fY4);
path.addLine(fX, fY4, fCenterX, fY4);
return path;
}
default: {
return path;
}
}
// Only cases 1 and 2 reach here, closing with the horizontal run from the side edge back to the
// ellipse point.
path.addLine(fX2, fY2, fX3, fY2);
return path;
}
}
