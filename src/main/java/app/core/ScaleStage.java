/*
 * A loader whose constructor ignores its id and keeps no state.
 */
package app.core;

final class ScaleStage extends AbstractLoader {

	public ScaleStage(int id) { }
}
