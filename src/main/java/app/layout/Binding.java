/*
 * Holds a CodePageHandler, a HyperData and a FilledPathShade together in package-private fields
 * that the constructor assigns directly from its first three arguments.
 */
package app.layout;

import app.layout.common.util.data.HyperData;
import app.layout.common.util.data.model.CodePageHandler;
import app.layout.graphics.fill.FilledPathShade;

final class Binding {
    CodePageHandler context;
    HyperData table;
    FilledPathShade handle;

    Binding(CodePageHandler context1, HyperData table1, FilledPathShade handle1, boolean advanceCursor) {
        context = context1;
        table = table1;
        handle = handle1;
    }
}
