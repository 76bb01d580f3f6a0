/*
 * Holds a kept flag and a landscape choice fixed at construction; getSize reports 11 for
 * landscape, otherwise 12.
 */
package app.layout2;

final class SectionBreak extends CopyableBase
{
    private boolean kept;
    private boolean landscape;

    SectionBreak(boolean landscape) {
        this.landscape = landscape;
    }

    final void setKept(boolean value) {
        this.kept = value;
    }


    @Override
    final int getSize() {
        return this.landscape ? 11 : 12;
    }


    final boolean isKept() {
        return this.kept;
    }
}
