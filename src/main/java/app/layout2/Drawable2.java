package app.layout2;

import app.core.PageBox;
import app.core.PathShape;

// Renderable item that can be written, drawn and duplicated
interface Drawable2
{
  int getKind();
  
  void writeTo(AttributeWriter writer);
  
  void render(PathShape shape, ListContext context, PageBox page);
  
  Drawable2 duplicate();
}
