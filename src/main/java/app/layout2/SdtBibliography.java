package app.layout2;

/**
 * The settings of a bibliography content control (w:bibliography); it holds nothing but its
 * control type, 1.
 */
final class SdtBibliography extends CopyableBase {

    @Override
    final int getSize() {
        return 1;
    }
}
