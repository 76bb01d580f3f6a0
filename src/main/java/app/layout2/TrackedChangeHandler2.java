/*
 * Collects incoming packed color values into a new Path2, which is added to the slot geometry's
 * path list when the handler is built.
 */
package app.layout2;

import app.core.Lists;
import app.core.PackedColor;
import app.core.Path2;

final class TrackedChangeHandler2 extends MultiSlotCache
{
    TrackedChangeHandler2()
    {
        this.initState();
    }

    @Override
    final void onEntry(int kind, PackedColor value, int extra)
    {
        // childIndex counts every call, whatever the kind. With kind 0, calls 0 and 1 are
        // appended, 6 and 7 are inserted at positions 0 and 1, and all other calls are dropped, so
        // calls 0, 1, 6 and 7 leave [v6, v7, v0, v1]. Kind 1 always appends. Each stored value is
        // value.copy() rather than the caller's object.
        if (kind == 0)
        {
            switch (this.childIndex)
            {
                case 0:
                case 1:
                    Lists.add(this.list.getItems(), value.copy());
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                default:
                    break;
                case 6:
                case 7:
                    this.list.getItems().add(this.childIndex - 6, value.copy());
            }
        }
        else if (kind == 1)
        {
            Lists.add(this.list.getItems(), value.copy());
        }

        ++this.childIndex;
    }

    private void initState()
    {
        // list stays null until this runs, so it must come before any onEntry; the constructor
        // calls it.
        this.list = new Path2();
        Lists.add(this.getSlot2().getGeometry().getPaths(), this.list);
    }

    private Path2 list;
    private int childIndex;
}
