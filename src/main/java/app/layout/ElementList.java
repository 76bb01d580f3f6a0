package app.layout;


class ElementList extends AbstractItemList {
   /**
    * Returns the last index after adding, which callers take as the new element's index.
    */
   int addElement(CellData element) {
      ListUtil.add(this.items, element);
      return this.items.size() - 1;
   }

   public CellData getElement(int index) {
      return (CellData)this.items.get(index);
   }

    /**
     * Generic access goes through getElement, so stored items must be CellData.
     */
    @Override
    public Object get(int index) {
        return this.getElement(index);
    }
}
