/*
 * Locks the document node on construction and unlocks it when finish is called.
 */
package app.layout2;

import app.core.Finishable;

final class LifecycleHook implements Finishable
{
    private DocumentNode2  target;

    LifecycleHook(final DocumentNode2 holder)
    {
        this.target = holder;

        holder.lock();
    }

    @Override
    public final void finish()
    {
        target.unlock();
    }
}
