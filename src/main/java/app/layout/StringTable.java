package app.layout;

/**
 * The shared texts of an ODS import (WorkbookContext.sharedStrings). The import keeps one per
 * document; nothing reads it yet.
 */
class StringTable {
}
