package app.layout2;

/**
 * A paragraph property store keyed by property id: getValue reads the direct value, getItem2 the
 * inherited one and getKey the effective one; getValueAt addresses a value by id and variant.
 */
interface IndexedStore5 {
    public void removeProperty(int id);
    public Object getItem2(int id);
    public void setItem2(int id, Object value);
    public Object getValue(int id);
    public Object getKey(int id);
    public Object getValueAt(int id, int variant);
    public void clear3();
}
