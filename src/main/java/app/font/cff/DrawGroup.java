package app.font.cff;

import app.layout.Transform;

import java.util.ArrayList;

/**
 * A layer that holds other layers and paints them in the order they were added, between the
 * visitor's group callbacks.
 */
public class DrawGroup extends Layer implements LayerOwner {
	private final ArrayList<Layer> children = new ArrayList<Layer>();
	private ShapeColor color;
	private Transform transform;
	private FilledShape clip;

	/**
	 * The child becomes owned by this group.
	 */
	public void add(Layer child) {
		child.setOwner(this);
		this.children.add(child);
	}

	public ArrayList<Layer> getChildren() {
		return this.children;
	}

	public int getCount() {
		return this.children.size();
	}

	/**
	 * The transform applied to the children, or null for none.
	 */
	public Transform getTransform() {
		return this.transform;
	}

	public void setTransform(Transform transform) {
		this.transform = transform;
	}

	/**
	 * The shape the children are clipped to, or null for no clipping.
	 */
	public FilledShape getClipPath() {
		return this.clip;
	}

	public void setClip(FilledShape clip) {
		this.clip = clip;
	}

	public ShapeColor getColor() {
		return this.color;
	}

	public void setColor(ShapeColor color) {
		this.color = color;
	}

	@Override
	public void paint(TableCell visitor) {
		visitor.visitGroup(this);
		if (this.color != null) {
			visitor.visitShapeColor(this.color);
		}
		this.paintChildren(visitor);
		visitor.visitGroupEnd(this);
	}

	protected void paintChildren(TableCell visitor) {
		for (Layer child : this.children) {
			visitor.visitLayer(child);
		}
	}
}
