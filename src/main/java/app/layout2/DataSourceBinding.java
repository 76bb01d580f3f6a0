package app.layout2;

/**
 * The external data source a document is bound to for mail merge, as a loader records it on the
 * document (Document.setDataSource) for the save that writes it back.
 */
final class DataSourceBinding
{
    private boolean open;
    private int commits;

    /** Opens the source for a field update pass (LayoutBox6). */
    final void open()
    {
        this.open = true;
    }

    /** Ends an update pass on an open source: the merged results read from it stand. */
    final void commit()
    {
        if (this.open)
        {
            this.commits++;
        }
    }

    /** Closes the source once the layout that used it is done. */
    final void close()
    {
        this.open = false;
    }
}
