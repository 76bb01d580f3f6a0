/*
 * Holds Profile entries made of a library, a name and a formula. findOrAddName reuses an entry
 * whose library and name compare equal through StringUtil.compare with flag true, and otherwise
 * appends a new one.
 */
package app.layout;


class ExternalNameTable extends AbstractItemList {

    /**
     * Find external name index
     * @return external name index
     */
    int indexOfName(Profile name) {
        return this.items.indexOf(name);
    }

    /**
     * Find or add external name
     * @return external name index
     */
    int findOrAddName(String lib, String name, String formula) {  
        for (int i = 0; i < this.getCount(); ++i) {
            Profile item = (Profile) this.items.get(i);
            if (StringUtil.compare(lib, item.getFirst(), true) == 0 && StringUtil.compare(name, item.getSecond(), true) == 0) {
                return i;
            }
        }

        // The formula is stored only on a new entry; a match keeps the formula it already has.
        Profile n = new Profile(lib, name);
        n.extra = formula;
        ListUtil.add(this.items, n);
        return this.getCount() - 1;
    }

    public Profile getName(int index) {
        return (Profile) this.items.get(index);
    }

    @Override
    public Object get(int index) {
        return this.getName(index);
    }
}
