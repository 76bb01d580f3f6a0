/*
 * Text-run processor reporting kind 2 that accepts only kind-1 children the base class also
 * accepts, and stores an int level3 with a plain setter and getter.
 */
package app.layout2;

abstract class LevelTagged extends TextRunProcessor
{
    private int level3;

    final void setLevel3(final int level3) {
        this.level3 = level3;
    }

    @Override
    final boolean canContain(final ContentNode2 contentNode2) {
        return contentNode2.getKind() == 1 && super.canContain(contentNode2);
    }

    @Override
    final int getKind() {
        return 2;
    }

    final int getLevel3() {
        return this.level3;
    }
}
