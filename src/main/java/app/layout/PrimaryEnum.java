package app.layout;

/**
 * One adjust value of a preset shape geometry (ECMA-376 avLst gd): its name ("adj", "adj1" ...)
 * and its value; a GlyfTable guide refers to the i-th adjust value of its list.
 */
class PrimaryEnum {

    final String name;

    final long value;

    PrimaryEnum(String name, long value) {
        this.name = name;
        this.value = value;
    }
}
