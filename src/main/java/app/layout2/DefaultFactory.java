package app.layout2;

import app.core.DrawCommand2;
import app.core.OpacityGroup;

/**
 * Returns a new OpacityGroup(0) on each call.
 */
final class DefaultFactory implements StoryProvider
{
    @Override
    public final DrawCommand2 getDocument()
    {
        return new OpacityGroup(0);
    }
}
