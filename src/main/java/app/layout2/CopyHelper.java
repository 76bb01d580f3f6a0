/*
 * Builds a PathElement around a copy of the source's path, keeping the state and clip only when
 * the matching flag is true and null otherwise; failures are rethrown unchecked.
 */
package app.layout2;

import app.core.PathElement;

final class CopyHelper
{
    static PathElement copyWithOptions(PathElement n, boolean keepState, boolean keepClip)
    {
        try
        {
            PathElement copied = new PathElement(n.getPath().copy());
            copied.setState(keepState ? n.getState() : null);
            copied.setClip(keepClip ? n.getClip() : null);
            return copied;
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
