/*
 * Keeps one Grid per slot of the current frame's operand stack or locals, sized from the frame
 * definition at construction. attach and withContext both pick the slot as the context's top minus
 * the frame's base, so the context must point at that slot first. resolve and withContext swap in
 * replacement cursors, and setFlag is passed on to every filled slot.
 */
package app.layout;

class FrameSlots
  implements Accessor
{
  private final Grid[] slots;
  private final boolean isStack;

  FrameSlots(EvalContext context, boolean isStack)
  {
    this.isStack = isStack;
    FrameDefinition frameDef = context.frame;
    int size = isStack ? frameDef.getStackSize() : frameDef.getLocalsSize();
    slots = new Grid[size];
  }

  @Override
  public Accessor resolve(EvalContext context)
  {
    for (int i=0; i < slots.length; i++)
      if (slots[i] != null)
      {
	Accessor o = slots[i];
	Grid newObj = (Grid)o.resolve(context);
	// Only slots whose resolve returned a new cursor get setFlag(true).
	if (!(newObj == o))
	{
	  newObj.setFlag(true);
	  slots[i] = newObj;
	}
      }
    // Returns itself; only the slot contents change.
    return this;
  }
  
  @Override
  public int kind()
  {
    return isStack ? 2 : 1;
  }

  @Override
  public void attach(EvalContext context, Grid o)
  {
    int index;
    if (isStack)
    {
      // Example: stackTop 7 with stackBase 5 selects slot 2; an index outside the array throws.
      index = context.stackTop - context.frame.stackBase;
    }
    else
    {
      index = context.localTop - context.frame.localsBase;
    }
    slots[index] = o;
  }
  
  @Override
  public void setFlag(boolean isUniverse)
  {
    int i, ni = slots.length;
    for (i=0; i < ni; i++)
      if (slots[i] != null)
        slots[i].setFlag(isUniverse);
  }

  @Override
  public void reset(EvalContext context)
  {
  }

  @Override
  public Grid withContext(EvalContext context)
  {
    int index;
    if (isStack)
      index = context.stackTop - context.frame.stackBase;
    else
      index = context.localTop - context.frame.localsBase;
    Grid obj = slots[index];
    if (obj == null)
      return null;
    // The slot is replaced with whatever the cursor's withContext returns, so later fetches start from
    // that object.
    Grid newObj = obj.withContext(context);
    slots[index] = newObj;
    return newObj;
  }
}
