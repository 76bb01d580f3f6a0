/*
 * Resolves competing declarations by name. mergeFrom folds each sheet in, keeping per name the
 * winning declaration, its position, sort key and the sheet's priority value in a TextRun3 entry.
 * exportTo then copies the winners into a PropertyMap2, and clearEntries empties the table between
 * runs.
 */
package app.layout2;

import app.core.ChildList;

final class PriorityTable
{
    private ChildList<TextRun3> entries;

    PriorityTable()
    {
        entries = new ChildList<TextRun3>();
    }

    /**
     * Normal declarations rank position 0 over 1 over 2 (30, 20, 10), while important ones reverse
     * that order (60, 50, 40) and outrank every normal one. Any other position scores 0.
     */
    private static int priorityOf(int position, boolean important)
    {
        switch (position)
        {
            case 0:
                return important ? 40 : 30;
            case 1:
                return important ? 50 : 20;
            case 2:
                return important ? 60 : 10;
            default:
                return 0;
        }
    }

    final void clearEntries()
    {
        entries.clear();
    }

    final void exportTo(PropertyMap2 map)
    {
        for (TextRun3 decl : entries.values())
        {
            map.addEntry(decl.font);
            String name = decl.font.getName();
            map.put(name, decl.length);
            // Declarations from position 2 are still added through addEntry, but their
            // name-to-value mapping is removed again right after being set.
            if (decl.position == 2)
                map.remove(name);
        }
    }

    final void mergeFrom(ComputedStyle sheet, int position, SortKey key)
    {
        for (Declaration declaration : sheet)
        {
            TextRun3 existing = entries.lookup(declaration.getName());
            boolean accept = false;
            if (existing == null)
            {
                // A new entry is always accepted, so every stored entry has its declaration,
                // position and key set before any later comparison reads them.
                existing = new TextRun3();
                entries.put(declaration.getName(), existing);
                accept = true;
            }
            else
            {
                int priorityExisting = priorityOf(existing.position, existing.font.isImportant());
                int priorityIncoming = priorityOf(position, declaration.isImportant());
                // Example: an existing normal declaration at position 0 scores 30. An incoming
                // important one at position 2 scores 60 and replaces it, while a normal one at
                // position 1 scores 20 and is ignored. On equal scores, a key that compares equal
                // or greater to the stored key wins, so a repeated merge with the same key
                // overwrites.
                if (priorityIncoming > priorityExisting ||
                    priorityIncoming == priorityExisting && key.compareTo(existing.color) >= 0)
                {
                    accept = true;
                }
            }

            if (accept)
            {
                existing.font = declaration;
                existing.position = position;
                existing.color = key;
                existing.length = sheet.getPriority(declaration.getName());
            }
        }
    }
}
