/*
 * A grid builder named "#fragment-root" whose accept writes nothing itself and passes the writer
 * to each child in iteration order.
 */
package app.layout2;

import java.util.Iterator;

final class RootFragment extends GridBuilder
{
    RootFragment()
    {
        super("#fragment-root");
    }

    @Override
    final void accept(BinaryXmlWriter vs)
    {
        Iterator<LayoutNode7> enumerator = getChildren().iterator();
        while (enumerator.hasNext())
        {
            enumerator.next().accept(vs);
        }
    }
}
