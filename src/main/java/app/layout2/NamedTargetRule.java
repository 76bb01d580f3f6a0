/*
 * Range remover that watches skipped nodes for one target name. A type 0x09 node with that name
 * triggers suspend before the base skip and marks the rule matched. A type 0x0A node with that
 * name triggers resume after the base skip.
 */
package app.layout2;

import app.core.StringUtils2;

final class NamedTargetRule extends TableRangeRemover {

    private String targetName;
    private boolean matched;

    NamedTargetRule(NodeRange source, String name) {
        super(source, 2, false);
        targetName = name;
    }

    private boolean isBookmarkMatch() {
        return (getCurrentNode().getNodeType() == 0x0A)
            && StringUtils2.equalsNullSafe(((NamedOption2) getCurrentNode()).getName(), targetName);
    }

    private boolean isFieldNameMatch() {
        return (getCurrentNode().getNodeType() == 0x09)
            && StringUtils2.equalsNullSafe(((BookmarkField) getCurrentNode()).getName(), targetName);
    }

    @Override
    protected final void onSkip() {
        if (isFieldNameMatch()) {
            suspend();
            super.onSkip();
            matched = true;
            return;
        }

        // Tested before super.onSkip, so the check sees the node as it stood before the base step.
        boolean bool = isBookmarkMatch();
        super.onSkip();

        // check if previous was a bookmark
        if (bool) {
            resume();
        }
    }

    /**
     * True once a type 0x09 node with the target name has been skipped; it is never cleared.
     */
    final boolean wasMatched() {
        return matched;
    }

}
