/*
 * Holds the position, size and rotation angle of one segment tied to a TextRun2. Fields the short
 * constructor does not set stay zero.
 */
package app.layout;

class ArcSegment {

  TextRun2 target;

  float x = 0;
  float y = 0;
  float width = 0;
  float height = 0;
  float angle = 0;

  ArcSegment(TextRun2 t, float x, float w) {
    this.target = t;
    this.x = x;
    this.width = w;
  }

  ArcSegment(TextRun2 t, float x, float y, float w, float h, float angle) {
    this.target = t;
    this.x = x;
    this.y = y;
    this.angle = angle;
    this.width = w;
    this.height = h;
  }
}
