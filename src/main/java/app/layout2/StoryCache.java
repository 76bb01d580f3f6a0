package app.layout2;

/**
 * Caches one AxisSlot per story type; story types start at 12.
 */
final class StoryCache
{
    /**
     * Creates the slot for a story type unless one already exists.
     */
    final void put(DocumentLayout layout, int storyType)
    {
        if (layout == null) return;
        int storyIndex = indexOf(storyType);
        AxisSlot slot = slots[storyIndex];
        if (slot == null)
        {
            slots[storyIndex] = new AxisSlot(layout, storyType);
        }
    }

    /**
     * Creates a new slot linked from the cached one for a story type,
     * or returns null if none is cached.
     */
    final AxisSlot create(int storyType)
    {
        ContainerRenderer previousLayout = get(storyType);
        if (previousLayout == null) return null;
        AxisSlot documentLayout =
            new AxisSlot(previousLayout.getDocumentLayout(), storyType);
        ObjectLinker.linkAll(previousLayout, documentLayout);
        return documentLayout;
    }

    /**
     * @return the cached slot for a story type, or null if no such slot
     *      was created.
     */
    final AxisSlot get(int storyType)
    {
        int storyIndex = indexOf(storyType);
        return slots[storyIndex];
    }

    private int indexOf(int storyType)
    {
        int result = storyType - 12;
        if (result < 0 || result >= slots.length)
        {
            throw new IllegalArgumentException(
                "Specified argument was out of the range of valid values.\r\nParameter name: storyType");
        }
        return result;
    }

    private AxisSlot[] slots = new AxisSlot[6];
}
