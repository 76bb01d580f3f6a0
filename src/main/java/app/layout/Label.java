/*
 * Holds a label's text, owning font, colour and kind, along with a painter and padding that starts
 * at zero.
 */
package app.layout;

import app.core.Color2;


class Label {
  Size painter;
  Rect3 padding = new Rect3(0.0F, 0.0F, 0.0F, 0.0F);
  int kind;
  private String text;
  private DrawingFont owner;
  private Color2 font;

	Label(String txt, DrawingFont owner2, Color2 font2, int k) {
	    text = "";
	    text = txt;
	    owner = owner2;
	    font = font2;
	    kind = k;
	    // Kind 2 with null or empty text is stored as kind 1, so kind can differ from k.
	    if (k == 2 && (txt == null || "".equals(txt))) {
	      kind = 1;
	    }
	  }

  public String getText() {
    return text;
  }

  public void setText(String s) {
    text = s;
  }

  public DrawingFont getOwner() {
    return owner;
  }

  public Color2 getFont() {
    return font;
  }
}
