/*
 * Keeps GDI objects in an int-keyed slot table and works in one of two modes. With handle bits,
 * each of the first twenty added objects gets the key 0x80000000 | nextIndex, stamped into the
 * object with setLength. Later objects use their own getLength as the key. Without handle bits, a
 * null entry takes the next counter value and an object reuses the first null slot. Deletion and
 * lookup follow the same mode.
 */
package app.core;

final class RecordList implements SizedSlotTable, GdiObjectLookup
{
    RecordList(boolean useHandleBits)
    {
        slots = new IntKeyDictionary<SizedSlot>();
        this.useHandleBits = useHandleBits;
    }

    private void addPlaceholder()
    {
        addObject((SizedSlot) (new ValueHolder2()));
    }

    private int findFreeSlot()
    {
        // Keys 0 to count-1 are expected to be dense. A missing key in that range throws instead
        // of being treated as free.
        for (int i = 0; i < slots.getCount(); i++)
        {
            if (!slots.containsKey(i))
            {
                throw new IllegalStateException("WMF Objects find slot error");
            }
            if (slots.get(i) == null)
            {
                return i;
            }
        }

        // With no freed slot the object is appended at key count.
        return slots.getCount();
    }

    private void addPen(Color2 color)
    {
        FieldNode textnode = new FieldNode();
        if (Color2.areEqual(color, Color2.TRANSPARENT))
        {
            textnode.setEmpty();
        }
        else
        {
            textnode.setColor(color);
        }
        addObject(((SizedSlot) (textnode)));
    }

    private void addBrush(Color2 color)
    {
        addObject(((SizedSlot) (color.isTransparent() ?
                                     new HollowBrush() :
                                     new SolidColorNode(color))));
    }

    private void addFont(String s)
    {
        FontProperties wmffontrecord = new FontProperties(useHandleBits);
        wmffontrecord.setFaceName(s);
        addObject(((SizedSlot) (wmffontrecord)));
    }

    @Override
    public final SizedSlot getObject(int i)
    {
        return slots.get(i);
    }

    final void deleteObject(int i)
    {
        // Only keys without the high bit are removed, so the high-bit handles from the first
        // twenty adds stay in the table.
        if (useHandleBits)
        {
            // handles with the high bit set stay in the table
            if ((i & 0x80000000) != 0x80000000)
            {
                slots.remove3(i);
            }
        }
        else
        {
            // The key is kept with a null value so findFreeSlot can hand it out again and the keys
            // stay dense.
            slots.set(i, ((SizedSlot) (null)));
        }
    }

    public final void addEmptySlots(int i)
    {
        for (int j = 0; (long) j < (long) i; j++)
        {
            addObject(((SizedSlot) (null)));
        }

    }

    final void addObject(SizedSlot object)
    {
        int i;
        if (useHandleBits)
        {
            // The check uses the count before insertion, so counts 0 to 19 (twenty adds) get
            // high-bit handles.
            if (slots.getCount() <= 19)
            {
                i = 0x80000000 | nextIndex++;
                object.setLength(i);
            }
            else
            {
                i = object.getLength();
            }
        }
        else
        {
            if (object == null)
            {
                i = nextIndex++;
            }
            else
            {
                i = findFreeSlot();
            }
        }
        slots.set(i, object);
    }

    private IntKeyDictionary<SizedSlot> slots;
    private int nextIndex;
    private boolean useHandleBits;

    /**
     * Adds 20 objects in a fixed order: 6 brushes, 4 pens, 5 fonts, an ItemTable, 2 fonts and 2
     * placeholders. On a fresh handle-bit table their keys are 0x80000000 to 0x80000013 in call
     * order, so the order must not change.
     */
    public final void addStockObjects()
    {
        addBrush(Color2.WHITE);
        addBrush(new Color2(192, 192, 192));
        addBrush(Color2.GRAY);
        addBrush(new Color2(64, 64, 64));
        addBrush(Color2.BLACK);
        addBrush(Color2.TRANSPARENT);
        addPen(Color2.WHITE);
        addPen(Color2.BLACK);
        addPen(Color2.TRANSPARENT);
        addPen(Color2.TRANSPARENT);
        addFont("Microsoft Sans Serif");
        addFont("Courier New");
        addFont("Microsoft Sans Serif");
        addFont("Tahoma");
        addFont("Microsoft Sans Serif");
        addObject(((SizedSlot) (new ItemTable())));
        addFont("Microsoft Sans Serif");
        addFont("Microsoft Sans Serif");
        addPlaceholder();
        addPlaceholder();
    }

    /** The object at the index when it is a drawing object (brush, pen, font, palette, region); else null. */
    @Override
    public final GdiObject get(int i)
    {
        SizedSlot slot = slots.get(i);
        return slot instanceof GdiObject ? (GdiObject) slot : null;
    }
}
