package app.layout2;

// Block flow interface: accept boxes, match layout boxes, and reset.
interface ContentHandler
{

  public abstract boolean matches(LayoutBox6 box);

  public boolean accept(StyledBox box);
  
  public abstract void reset();
}
