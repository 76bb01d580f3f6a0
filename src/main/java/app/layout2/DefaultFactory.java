package app.layout2;

import app.core.DrawCommand2;
import app.core.DrawCommandImpl;

/**
 * Returns a new DrawCommandImpl(0) on each call.
 */
final class DefaultFactory implements StoryProvider
{
    @Override
    public final DrawCommand2 getDocument()
    {
        return new DrawCommandImpl(0);
    }
}
