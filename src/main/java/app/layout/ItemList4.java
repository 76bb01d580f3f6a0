package app.layout;


// Referenced classes of package office.calc.model:
//            AbstractItemList, Caption

public class ItemList4 extends AbstractItemList
{

    /**
     * Returns the index of the newly appended item.
     */
    int addItem(Caption caption)
    {
        ListUtil.add(items, caption);
        return items.size() - 1;
    }

    @Override
    public Caption get(int i)
    {
        return (Caption)items.get(i);
    }
}
