package app.font.cff;

import app.layout.Transform;

/**
 * The state of a playback device that shapes are drawn with: the transform from logical to page
 * coordinates (identity until set).
 */
public class DeviceState {
	private Transform transform = new Transform();

	public Transform getTransform() {
		return this.transform;
	}

	public void setTransform(Transform transform) {
		this.transform = transform;
	}
}
