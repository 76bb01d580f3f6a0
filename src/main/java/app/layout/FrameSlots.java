package app.layout;

/**
 * Holds one slot per stack or local entry of the frame, sized when it is built.
 */
class FrameSlots
  implements Accessor
{
  private final Cursor2[] slots;
  private final boolean isStack;

  FrameSlots(EvalContext context, boolean isStack)
  {
    this.isStack = isStack;
    Bounds frameDef = context.frame;
    int size = isStack ? frameDef.getStackSize() : frameDef.getLocalsSize();
    slots = new Cursor2[size];
  }

  @Override
  public Accessor refresh(EvalContext context)
  {
    for (int i=0; i < slots.length; i++)
      if (slots[i] != null)
      {
	Accessor o = slots[i];
	Cursor2 newObj = (Cursor2)o.refresh(context);
	// Only slots whose refresh returned a new cursor get setUniverse(true).
	if (!(newObj == o))
	{
	  newObj.setUniverse(true);
	  slots[i] = newObj;
	}
      }
    return this;
  }
  
  @Override
  public int getKind()
  {
    return isStack ? 2 : 1;
  }

  @Override
  public void store(EvalContext context, Cursor2 o)
  {
    int index;
    if (isStack)
    {
      // The index is the top's offset from the frame base. It must stay below the frame size given
      // at construction.
      index = context.stackTop - context.frame.stackBase;
    }
    else
    {
      index = context.localTop - context.frame.localsBase;
    }
    slots[index] = o;
  }
  
  @Override
  public void setUniverse(boolean isUniverse)
  {
    int i, ni = slots.length;
    for (i=0; i < ni; i++)
      if (slots[i] != null)
        slots[i].setUniverse(isUniverse);
  }

  @Override
  public void release(EvalContext context)
  {
  }

  @Override
  public Cursor2 fetch(EvalContext context)
  {
    int index;
    if (isStack)
      index = context.stackTop - context.frame.stackBase;
    else
      index = context.localTop - context.frame.localsBase;
    Cursor2 obj = slots[index];
    if (obj == null)
      return null;
    // The slot is replaced with whatever the cursor's fetch returns, so later fetches start from
    // that object.
    Cursor2 newObj = (Cursor2)obj.fetch(context);
    slots[index] = newObj;
    return newObj;
  }
}
