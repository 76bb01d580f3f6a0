package app.layout;

/**
 * A collection whose size is written as a count record (RowCountRecord: the number of pivot caches).
 */
interface RowCounter {

	int getCount();
}
