/*
 * Keeps one ListNumberState per element rank and creates it on first request, so elements sharing
 * a rank share one state.
 */
package app.layout2;

import app.core.IntKeyDictionary;

// Caches the list numbering state per element.
final class StateCache
{
    private IntKeyDictionary<ListNumberState> cache = new IntKeyDictionary<ListNumberState>();

    final ListNumberState stateFor(Element element)
    {
        ListNumberState state = this.cache.get(element.getRank());
        if (state == null)
        {
            state = new ListNumberState(element);
            this.cache.set(element.getRank(), state);
        }
        return state;
    }

    final ListNumberState updateState(Element element, int level)
    {
        ListNumberState state = stateFor(element);
        // advance runs on the cached state, so successive calls for the same rank build on each
        // other.
        state.advance(element, level, true);
        return state;
    }

    final void applyLevel(int level)
    {
        // Only states whose format is multilevel are reset to the level; the others are left as
        // they are.
        for (ListNumberState state : this.cache.getValues())
            if (state.getFormat().isMultilevel())
                state.resetToLevel(level);
    }
}
