package app.layout;

/**
 * A named object of a sheet (a slicer or another drawing object a name can refer to), as
 * ReferenceMapper looks one up by name before a "Slicer..." function name is carried over.
 */
class NamedSheetObject {

    private final String name;

    NamedSheetObject(String name) {
        this.name = name;
    }

    String getName() {
        return this.name;
    }
}
