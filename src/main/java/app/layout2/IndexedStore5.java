package app.layout2;

/**
 * Index-based store; getValueAt addresses entries by row and column instead.
 */
interface IndexedStore5 {
    public void removeAt(int index);
    public Object getItem2(int index);
    public void setItem2(int index, Object value);
    public Object getValue(int index);
    public Object getKey(int index);
    public Object getValueAt(int row, int column);
    public void clear3();
}
