package app.layout2;

/**
 * What a reader of a compound format (a compiled HTML help file) needs from the load that started
 * it: the load options its nested HTML documents are read with.
 */
interface ImportHost {
    /** The options the nested documents load with. */
    LoadOptions getLoadOptions();
}
