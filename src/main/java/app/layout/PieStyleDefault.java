package app.layout;

class PieStyleDefault extends ColorDefaults {
    /**
     * Both arguments are ignored; only the record id is set.
     */
    PieStyleDefault(ModuleInfo moduleInfo, Context2 context) {
        this.recordId = 418;
    }
}
