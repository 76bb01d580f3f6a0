package app.layout;

/** The data validations of a sheet (BrtBeginDVals / BrtBeginDVals14, XLSX dataValidations), in record order. */
class DataValidationList extends AbstractItemList {

    void add(DataValidation validation) {
        ListUtil.add(this.items, validation);
    }

    @Override
    public DataValidation get(int index) {
        return (DataValidation) this.items.get(index);
    }
}
