/*
 * One static final int, which Java inlines into calling code when compiling.
 */
package app.resources;

/**
 * Идентификатор ресурса.
 */
public final class ReferrerExtraResourceIds {
    public static final int idSingle = 2131755009;
}
