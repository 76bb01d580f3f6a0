package app.layout;

/**
 * What reading a compound file's tables found besides the data: whether a table ended before all
 * the sectors it declares were read (a truncated or damaged file; what was read is still used).
 */
class LoadResult {

    boolean incomplete;
}
