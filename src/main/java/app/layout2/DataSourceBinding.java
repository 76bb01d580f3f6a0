package app.layout2;

/**
 * The external data source a document is bound to for mail merge, as a loader records it on the
 * document (Document.setDataSource) for the save that writes it back.
 */
final class DataSourceBinding
{
}
