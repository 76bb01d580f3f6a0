/*
 * Keeps a workbook's list of SeriesConfig entries and maps entries from other workbooks onto it.
 * findEntryIndex formats the name of the item an outside entry refers to, looks that scope and
 * name up in this workbook's item references, then scans the entries for the matching refId.
 * resolveEntry returns an entry from this workbook as is, reuses a matched entry, or appends a
 * copy.
 */
package app.layout;

import app.layout.ListUtil;

class EntryList3 extends AbstractItemList
{

    Workbook2 owner;

    EntryList3(Workbook2 dataPro)
    {
        this.owner = dataPro;
    }

    public int findEntryIndex(SeriesConfig se)
    {

        // The reference is looked up in the entry's own owner model, not in this workbook.
        ItemRef ex = se.getOwnerModel().getItemRefs().findRef(se.extraData.refId);
        int targetCrtIdx;
        // Any exception while preparing the printer or looking up the name is treated as no match.
        try
        {
            FormulaPrinter pxgp = new FormulaPrinter(owner.getContext(), 0);
            {
                pxgp.prepare();

                targetCrtIdx = getOwner().getItemRefs()
                    .indexOf(ex.getScope(),
                        ex.formatName(pxgp));

                if (targetCrtIdx == -1)
                {
                    return -1;
                }
            }
        } catch (Exception ce)
        {
            return -1;
        }
        // Matching uses the refId of the reference in this workbook, so an outside entry finds the
        // local entry that points at an item with the same scope and name.
        ItemRef crt = getOwner().getItemRefs().get(targetCrtIdx);
        EntryList3 series = this;
        for (int i = 0, count = series.getCount(); i < count; i++)
        {
            SeriesConfig s = series.getEntry(i);

            if (s.extraData.refId == crt.refId)
            {
                return i;
            }
        }

        return -1;
    }

    Workbook2 getOwner()
    {
        return this.owner;
    }


    public SeriesConfig getEntry(int index)
    {
        return (SeriesConfig) items.get(index);
    }

    SeriesConfig resolveEntry(SeriesConfig pos, Sheet modelBase, ReferenceMapper unknownAttr)
    {
        // The entry's owner already belongs to this workbook, so no lookup or copy is needed.
        if (pos.owner.owner == owner)
        {
            return pos;
        }
        else
        {
            int index = findEntryIndex(pos);
            if (index != -1)
            {
                return getEntry(index);
            }
            else
            {
                // No match: a new entry bound to this list is filled from the outside one and
                // appended, so a later lookup finds it.
                SeriesConfig nse = new SeriesConfig(this);
                nse.copyFrom(pos);
                addEntry(nse);
                return nse;
            }
        }
    }

    int addEntry(SeriesConfig se)
    {
        ListUtil.add(items, se);
        return items.size() - 1;
    }

    @Override
    public Object get(int index)
    {
        return this.getEntry(index);
    }
}
