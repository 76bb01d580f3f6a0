/*
 * Finds which block handler starts at a position in a string by trying handler ids in order and
 * returning the first whose matchesAt accepts. Instances are created on demand by BlockFactory and
 * cached per id while they fail to match. A matching instance is removed from the cache and handed
 * to the caller, so the next lookup for that id builds a new one.
 */
package app.layout2;

import app.core.IntKeyDictionary;
import app.core.IntList;

final class HandlerRegistry
{
    /**
     * Default try order of 13 ids, loaded by initOrder.
     */
    private static byte[] handlerIds = { 17, 20, 15, 16, 14, 25, 26, 23, 24, 21, 11, 12, 13 };
    private IntKeyDictionary<ContentNode2> handlers = new IntKeyDictionary();
    private IntList handlerOrder = new IntList();

    HandlerRegistry()
    {
        initOrder();
    }

    // Returns the handler if it matches; otherwise caches it for reuse
    private ContentNode2 tryHandler(String s, int i, byte handlerId)
    {
        ContentNode2 handler = (ContentNode2)handlers.get(handlerId);
        if (handler == null) {
            handler = BlockFactory.createBlock(handlerId);
        }
        if (handler.matchesAt(s, i))
        {
            handlers.set(handlerId, null);
            return handler;
        }
        handlers.set(handlerId, handler);
        return null;
    }

    /**
     * New ids go to the end of the order, so they are tried after every id already listed; ids
     * already present are ignored.
     */
    final void addHandlerId(byte id)
    {
        if (!handlerOrder.contains(id))
        {
            handlerOrder.add(id);
        }
    }

    final ContentNode2 findHandler(String s, int i)
    {
        for (int j = 0; j < handlerOrder.size(); j++)
        {
            ContentNode2 h = tryHandler(s, i, (byte)handlerOrder.get(j));
            if (h != null) {
                return h;
            }
        }
        return null;
    }

    final void initOrder()
    {
        // Only sizes are compared, so after addHandlerId has grown the list this restores the 13
        // defaults and drops the added ids.
        if (handlerOrder.size() == handlerIds.length) {
            return;
        }
        handlerOrder.clear();
        for (byte b : handlerIds) {
            handlerOrder.add(b);
        }
    }
}
