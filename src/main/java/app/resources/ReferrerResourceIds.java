/*
 * Three static final ints, which Java inlines into callers when compiling.
 */
package app.resources;

/**
 * Идентификаторы ресурсов.
 */
public final class ReferrerResourceIds {
    public static final int idFirst  = 2131427330;
    public static final int idSecond = 2131427360;
    public static final int idThird  = 2131427373;
}
