/*
 * Holds a shape's position and size as doubles, along with integer edge values, a mode, a lock
 * flag, a state code and an optional ExtraInfo. Rounded getters turn the doubles into ints, and
 * copyFrom duplicates another instance. The state starts at 2, setBounds resets it to 0, and
 * setState can change it. The line height depends on the host context's DPI setting.
 */
package app.layout;

class CoordinateState
{
  static double unitScale = 1024.0D;
  static double minScale = 256.0D;
  private ExtraInfo extra;
  double x;
  double y;
  double width;
  double height;
  private int left;
  private int top;
  private int mode;
  private int right;
  private boolean locked;
  private HeaderOptions host;
  private int state;

  CoordinateState(HeaderOptions hdrOpts)
  {
    host = hdrOpts;
    // The state stays 2 until setBounds sets it to 0 or setState changes it.
    state = 2;
  }

  int getLeft() {
    return left;
  }

  int getRoundedX() {
    // Adding 0.5 and truncating rounds positive values to the nearest int, but negative values
    // move toward zero; for example, 3.5 gives 4 and -1.7 gives -1.
    return (int)(getX() + 0.5D);
  }

  double getX() {
    return x;
  }

  int getRight() {
    return right;
  }

  // Negative values are truncated, others rounded.
  int getRoundedWidth() {
    double w = getWidth();
    double aw = getWidth();
    // Example: -2.7 gives -2, while 2.5 gives 3.
    if (w < 0.0D) return (int)aw;
    return (int)(aw + 0.5D);
  }

  double getWidth() {
    return width;
  }

  int getTop() {
    return top;
  }

  // Negative values are truncated, others rounded.
  int getRoundedHeight() {
    double h = getHeight();
    double ah = getHeight();
    if (h < 0.0D) return (int)ah;
    return (int)(ah + 0.5D);
  }

  double getHeight() {
    return height;
  }

  double[] toArray() {
    // The order is x, y, height, width, which is height before width, the same as the setBounds
    // parameters.
    return new double[] { x, y, height, width };
  }

  int getType() {
    // With no ExtraInfo the type is 2.
    if (getExtra() == null) return 2;
    return getExtra().type;
  }

  void setY(double y)
  {
    this.y = y;
  }

  void setBounds(double x, double y, double height, double width) {
    state = 0;
    this.y = y;
    this.x = x;
    this.height = height;
    this.width = width;
  }

  void setState(int state)
  {
    if (this.state == state) return;
    this.state = state;
  }

  void copyFrom(CoordinateState shapeState)
  {
    state = shapeState.state;
    locked = shapeState.locked;
    x = shapeState.x;
    y = shapeState.y;
    height = shapeState.height;
    width = shapeState.width;
    left = shapeState.left;
    top = shapeState.top;
    mode = shapeState.mode;
    right = shapeState.right;
    // ExtraInfo is deep-copied only when the source has one; otherwise this object keeps whatever
    // extra it already had.
    if (shapeState.getExtra() != null)
    {
      setExtra(new ExtraInfo());
      getExtra().copyFrom(shapeState.getExtra());
    }
  }

  void setExtra(ExtraInfo extra) {
    this.extra = extra;
  }

  void setLocked(boolean locked) {
    this.locked = locked;
  }

  ExtraInfo getExtra() {
    return extra;
  }

  void setX(double x)
  {
    this.x = x;
  }

  void setMode(int mode) {
    this.mode = mode;
  }

  void setWidth(double width)
  {
    this.width = width;
  }

  void setYInt(int y)
  {
    setY(y);
  }

  boolean isLocked() {
    return locked;
  }

  int getLineHeight() {
    // The host is asked on every call, so the value is 24 on high DPI and 26 otherwise, and it
    // follows later changes to the context.
    return usesHighDpi() ? 24 : 26;
  }

  void setHeight(double height)
  {
    this.height = height;
  }

  void setLeft(int left) {
    this.left = left;
  }

  void setXInt(int x)
  {
    setX(x);
  }

  boolean usesHighDpi() {
    return host.getContext().isHighDpi();
  }

  int getState() {
    return state;
  }

  void setRight(int right) {
    this.right = right;
  }

  int getMode()
  {
    return mode;
  }

  void setWidthInt(int width)
  {
    setWidth(width);
  }

  int getRoundedY() {
    return (int)(getY() + 0.5D);
  }

  void setTop(int top) {
    this.top = top;
  }

  double getY() {
    return y;
  }

  void setHeightInt(int height)
  {
    setHeight(height);
  }
}
