package app.layout2;

import java.util.Iterator;

final class RootFragment extends NodeOwner
{
    RootFragment()
    {
        super("#fragment-root");
    }

    @Override
    final void accept(NodeVisitor vs)
    {
        Iterator<LayoutNode7> enumerator = getChildren().iterator();
        while (enumerator.hasNext())
        {
            enumerator.next().accept(vs);
        }
    }
}
