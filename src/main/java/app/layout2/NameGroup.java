package app.layout2;

import java.util.ArrayList;

/**
 * Holds a set of names and a list of items.
 */


public class NameGroup {
    private String[] names;
    private ArrayList<StringArrayHolder> items;

    /**
     * The names array is stored as passed. Both getters return the stored objects themselves.
     */
    public NameGroup(String... names) {
        this.names = names;
        this.items = new ArrayList<>();
    }

    public String[] getNames() {
        return names;
    }

    public ArrayList<StringArrayHolder> getItems() {
        return items;
    }

}
