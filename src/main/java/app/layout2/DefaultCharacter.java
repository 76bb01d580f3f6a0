package app.layout2;

/**
 * An absolute position tab being read (\pmartabql, \pindtabqc ...): the formatting of its run,
 * its alignment, what it is placed against and its leader, made into a TabContext node when it
 * goes into the text.
 */
final class DefaultCharacter {
    private final DocumentNode2 document;
    private final RunSource runProps;
    /**
     * 0 left, 1 center, 2 right.
     */
    private int tabAnchor;
    /**
     * 0 placed against the indents, 1 against the margins.
     */
    private int tabKind;
    private int tabLeader;

    DefaultCharacter(DocumentNode2 document, RunSource runProps) {
        this.document = document;
        this.runProps = runProps;
    }

    final void setTabAnchor(int tabAnchor) {
        this.tabAnchor = tabAnchor;
    }

    final void setTabKind(int tabKind) {
        this.tabKind = tabKind;
    }

    final void setTabLeader(int tabLeader) {
        this.tabLeader = tabLeader;
    }

    final TabContext toNode() {
        return new TabContext(this.document, (RunSource) this.runProps.copyResolved(), this.tabAnchor, this.tabKind,
                this.tabLeader);
    }
}
