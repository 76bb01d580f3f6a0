/*
 * A callback that receives an OutputTarget; DocumentSettings2 passes one into each ElementAdapter
 * it builds.
 */
package app.layout2;

public interface SettingsListener {
	void accept(OutputTarget target);
}
