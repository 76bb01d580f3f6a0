/*
 * Computes the 2-D bounding rectangle of an extruded box after it is rotated and projected through
 * a camera. Settings go into a ProjectionParams holder, read either from a ChartPart (readParams)
 * or from a shape's shadow and text formats (buildParams). computeBounds then builds a camera
 * transform and a rotation about the rectangle centre and combines them into one transform. It
 * maps the front-face and back-face corners through that transform and takes their extremes. Input
 * that is disabled, or has projection type 2, yields Rectangle.EMPTY.
 */
package app.layout2;

import app.core.AffineTransform;
import app.core.CoordinateCodec;
import app.core.PackedPoint;
import app.core.Point3;
import app.core.Rectangle;

final class BoundsCalc {
  /**
   * Differs from boundsOfScaled only in passing false, so the box face is a new Rectangle instead
   * of the part's raw rectangle.
   */
  static Rectangle boundsOf(ChartPart part) {
    return computeBounds(readParams(part, false));
  }

  static Rectangle boundsOfScaled(ChartPart part) {
    return computeBounds(readParams(part, true));
  }

  private static ProjectionParams buildParams(AbstractShapeProperties shape) {
    ProjectionParams params = new ProjectionParams();
    params.enabled = shape.getShadowFormat() != null && shape.getTextFormat() != null;
    // Returning before any other field is set keeps the chained getters below from running on a
    // missing format. computeBounds then sees enabled as false and returns Rectangle.EMPTY.
    if (!params.enabled) {
      return params;
    }

    params.projectionType = 0;
    // The depth is the extrusion height of the shape's 3-D properties (sp3d extrusionH).
    params.depth = (float) shape.getTextFormat().getDashOffset();
    params.frontZ = 0;
    // The box model is used as the preset when its own paint is present; otherwise the camera
    // preset chosen by its flags supplies the rotations and angle.
    GraphicsState2 preset = shape.getShadowFormat().getBoxModel().getPaint() != null 
                            ? shape.getShadowFormat().getBoxModel() 
                            : CameraPresets.getPreset(shape.getShadowFormat().getBoxModel().getFlags());
    // Rotations are negated here and buildLookAt negates rotationY again, so X and Z reach rotate
    // with the opposite sign of the preset values, while Y keeps its own sign.
    params.rotationX = -(float) preset.getPaint().getTop().getMinutes();
    params.rotationY = -(float) preset.getPaint().getBottom().getMinutes();
    params.rotationZ = -(float) preset.getPaint().getInsideVertical().getMinutes();
    int presetType = CameraPresets.presetType(shape.getShadowFormat().getBoxModel().getFlags());
    // Only preset types 0 and 2 make buildCamera use the single angle. Any other type builds the
    // camera from the eye point toward the offset target.
    params.useAngle = presetType == 0 || presetType == 2;
    params.angle = CameraPresets.rotationFor(shape.getShadowFormat().getBoxModel().getFlags());
    params.offsetX = CoordinateCodec.encodeFixed((float) shape.getBounds().getWidth() / 2.0f);
    params.offsetY = CoordinateCodec.encodeFixed((float) shape.getBounds().getHeight() / 2.0f);
    // Adding 0.01 keeps the divisor non-zero: 0 millis gives 8000000 / 0.01 = 800000000, and 1000
    // millis gives about 8000.
    params.eyeZ = (float) (8000000.0 / (preset.getAngle().getMillis() + 0.01));
    params.rect = new Rectangle();
    return params;
  }

  static Rectangle boundsOfParams(AbstractShapeProperties shape) {
    return computeBounds(buildParams(shape));
  }

  private static AffineTransform buildCamera(ProjectionParams state) {
    if (state.useAngle) {
      return AffineTransform.fromAngle(state.angle);
    } else {
      // Offsets are divided by 65536 and scaled by the rectangle size, starting from its centre.
      // On a 200 by 100 rectangle, offsetX 32768 and offsetY 0 give a target of (100 + 200 × 0.5,
      // 50) = (200, 50).
      long target = PackedPoint.pack(
        state.rect.getWidth() / 2 + state.rect.getWidth() * (float) (state.offsetX / 65536.0),
        state.rect.getHeight() / 2 + state.rect.getHeight() * (float) (state.offsetY / 65536.0)
      );
      return AffineTransform.fromPoint(new Point3(state.eyeX, state.eyeY, state.eyeZ), target);
    }
  }

  private static AffineTransform buildLookAt(ProjectionParams state) {
    AffineTransform transform = new AffineTransform();
    // Translating to the centre, rotating, then translating back makes the rotation pivot on the
    // rectangle centre rather than on its origin.
    transform.translate(-state.rect.getWidth() / 2, -state.rect.getHeight() / 2, 0);
    transform.rotate(state.rotationX, -state.rotationY, state.rotationZ);
    transform.translate(state.rect.getWidth() / 2, state.rect.getHeight() / 2, 0);
    return transform;
  }

  // Projects the eight corners of the extruded box and returns their 2D bounding rectangle.
  private static Rectangle computeBounds(ProjectionParams input) {
    if (!input.enabled || input.projectionType == 2) {
      return Rectangle.EMPTY;
    }

    AffineTransform camera = buildCamera(input);
    AffineTransform lookAt = buildLookAt(input);
    lookAt.multiply(camera);
    Point3[] corners = new Point3[8];
    float width = input.rect.getWidth();
    float height = input.rect.getHeight();
    // Corners 0 to 3 are the front face at frontZ; corners 4 to 7 are the back face at minus
    // depth.
    corners[0] = new Point3(0, 0, input.frontZ);
    corners[1] = new Point3(width, 0, input.frontZ);
    corners[2] = new Point3(width, height, input.frontZ);
    corners[3] = new Point3(0, height, input.frontZ);
    corners[4] = new Point3(0, 0, -input.depth);
    corners[5] = new Point3(width, 0, -input.depth);
    corners[6] = new Point3(width, height, -input.depth);
    corners[7] = new Point3(0, height, -input.depth);
    // This is -Float.MAX_VALUE, so the first finite transformed corner replaces both starting
    // maxima.
    float maxX = -3.4028235E38f;
    float maxY = -3.4028235E38f;
    float minX = Float.MAX_VALUE;
    float minY = Float.MAX_VALUE;

    for (int i = 0; i < 8; i++) {
      corners[i] = lookAt.transform(corners[i]);

      if (corners[i].getX() < minX) {
        minX = (float) corners[i].getX();
      }

      if (corners[i].getY() < minY) {
        minY = (float) corners[i].getY();
      }

      if (corners[i].getX() > maxX) {
        maxX = (float) corners[i].getX();
      }

      if (corners[i].getY() > maxY) {
        maxY = (float) corners[i].getY();
      }
    }

    return Rectangle.fromBounds(minX, minY, maxX, maxY);
  }

  /**
   * Lengths are divided by 12700 and rotations and the angle by 65536; for example, an extrusion
   * depth of 127000 becomes 10. rotationZ is never set here and stays 0.
   */
  private static ProjectionParams readParams(ChartPart shape, boolean scaleBounds) {
    ProjectionParams params = new ProjectionParams();
    params.enabled = shape.has3d();
    params.projectionType = shape.getProjectionType();
    params.depth = (float) (shape.getExtrusionDepth() / 12700.0);
    params.frontZ = (float) (shape.getFrontZ() / 12700.0);
    params.rotationX = (float) (shape.getRotationX() / 65536.0);
    params.rotationY = (float) (shape.getRotationY() / 65536.0);
    params.useAngle = shape.isUseAngle();
    params.angle = (float) (shape.getSkewAngle() / 65536.0);
    // Left and top are cast to int without scaling; buildCamera divides them by 65536 later.
    params.offsetX = (int) shape.getLeft();
    params.offsetY = (int) shape.getTop();
    params.eyeX = (float) (shape.getEyeX() / 12700.0);
    params.eyeY = (float) (shape.getEyeY() / 12700.0);
    params.eyeZ = (float) (shape.getEyeZ() / 12700.0);
    params.rect = scaleBounds ? shape.getRawRect() : new Rectangle();
    return params;
  }

  /**
   * Mutable holder passed from readParams or buildParams into computeBounds. Fields a reader
   * leaves unset keep Java defaults of 0, false or null.
   */
  private static final class ProjectionParams {
    public float depth;
    public float frontZ;
    public boolean enabled;
    public int projectionType;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public boolean useAngle;
    public float angle;
    public int offsetX;
    public int offsetY;
    public float eyeX;
    public float eyeY;
    public float eyeZ;
    public Rectangle rect;
  }

}
