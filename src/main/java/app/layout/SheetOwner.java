package app.layout;

/**
 * The workbook's external book list (SUPBOOK records): one ExternalLink2 per referenced book, the
 * workbook's own entry (kind 1) and add-in entries included. Extern-sheet entries (TreeNode2.index)
 * index into it.
 */
class SheetOwner extends AbstractItemList {

    @Override
    public ExternalLink2 get(int index) {
        return (ExternalLink2) this.items.get(index);
    }

    /**
     * Appends the link and returns its index.
     */
    int add(ExternalLink2 link) {
        this.items.add(link);
        return this.items.size() - 1;
    }

    /**
     * Appends a copy of link, a link of the source workbook, to this list (the target workbook's)
     * and returns its index: its kind, paths, sheet names, names and cached sheets are copied; the
     * names refer to the linked book itself, so nothing needs remapping.
     */
    int addCopy(Workbook2 source, Workbook2 target, ExternalLink2 link) {
        ExternalLink2 copy = new ExternalLink2(link.getKind());
        copy.copyFrom(link, null);
        return add(copy);
    }

    /**
     * The book name an unknown reference falls under: the target of the first link to another
     * workbook (isWorkbookLink); null when the workbook links to none.
     */
    String getDefaultName() {
        for (int i = 0; i < this.items.size(); i++) {
            ExternalLink2 link = get(i);
            if (link.isWorkbookLink()) {
                return link.target;
            }
        }
        return null;
    }

    void clear() {
        this.items.clear();
    }

    /**
     * Index of the link itself, or of a link of the same kind with the same full path; -1 if none.
     */
    int indexOf(ExternalLink2 link) {
        for (int i = 0; i < this.items.size(); i++) {
            ExternalLink2 other = get(i);
            if (other == link || (other.getKind() == link.getKind()
                    && StringUtil.areEqual(other.getFullPath(), link.getFullPath()))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the first link whose target (the book as a formula names it, "[Book1.xlsx]") is name,
     * ignoring case as book names in formulas do; -1 if none.
     */
    int indexOfName(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            if (name.equalsIgnoreCase(get(i).target)) {
                return i;
            }
        }
        return -1;
    }
}
