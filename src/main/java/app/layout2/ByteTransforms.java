/*
 * Holds shape properties in an int-keyed IndexedCollection whose first item is a PropertySnapshot
 * of a shared defaults object, chosen by the document's compatibility mode. Two static default
 * sets are built once, and they differ only in that key 14 is TRUE in the compat set. Mutable
 * values, namely the animation list, the three FormatState2 entries and the matrix map, are
 * created per instance. copy replaces these and the other reference values with copies in the new
 * object.
 */
package app.layout2;

import java.util.ArrayList;

final class ByteTransforms implements Cloneable {
	/**
	 * While createDefaults runs for this field, defaultProps is still null, so the defaults
	 * object's own snapshot has no source. compatProps is built afterwards and so chains to
	 * defaultProps.
	 */
	private static ByteTransforms defaultProps = createDefaults();
	private static ByteTransforms compatProps = createCompatDefaults();
	private IndexedCollection properties;

	private Object cloneSelf() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	ByteTransforms() {
		this(null);
	}

	ByteTransforms(DocumentNode2 node) {
		this.properties = new AttributeMap3();
		// A null node or a compatibility mode of 12 or higher selects the plain defaults; lower
		// modes use compatProps.
		ByteTransforms props = (node == null || node.requireMainDocument().getCompatibilityOptions().getCompatMode() >= 12)
			? defaultProps
			: compatProps;
		properties.addItem(new PropertySnapshot(props));
		properties.setAt(13, new ArrayList<Object>());
		properties.setAt(4, new FormatState2());
		properties.setAt(6, new FormatState2());
		properties.setAt(8, new FormatState2());
		properties.setAt(34, new IndexedMatrixMap());
	}

	private static ByteTransforms createCompatDefaults() {
		ByteTransforms result = createDefaults();
		result.set(14, Boolean.TRUE);
		return result;
	}

	private static ByteTransforms createDefaults() {
		ByteTransforms result = new ByteTransforms();
		result.set(0, Integer.valueOf(0));
		result.set(1, 0);
		result.set(2, 0);
		result.set(3, null);
		result.set(5, Boolean.FALSE);
		result.set(7, Boolean.FALSE);
		result.set(10, 150);
		result.set(11, 150);
		result.set(12, 3);
		result.set(14, Boolean.FALSE);
		result.set(15, 0);
		result.set(16, 0);
		result.set(17, 0);
		result.set(18, Boolean.FALSE);
		result.set(19, 0);
		result.set(20, Boolean.FALSE);

		result.set(9, Boolean.FALSE);

		result.set(21, 0);
		result.set(22, 0);
		result.set(23, Integer.valueOf(10));
		result.set(24, Boolean.FALSE);
		result.set(25, Boolean.FALSE);

		result.set(27, new int[0]);

		result.set(28, 1);
		result.set(29, 75);

		result.set(30, Double.NaN);

		result.set(31, 0);
		result.set(32, 2);
		result.set(33, 3);

		result.set(35, Boolean.FALSE);
		result.set(36, null);
		return result;
	}

	final void set(int key, Object value) {
		properties.setAt(key, value);
	}

	final boolean has(int key) {
		return properties.hasIndex(key);
	}

	final Object get(int key) {
		return properties.getAt(key);
	}

	/**
	 * Calls removeAt, so it removes the key's entry and returns that call's result.
	 */
	final Object getRaw(int key) {
		return properties.removeAt(key);
	}

	/**
	 * Starts from a shallow clone, so every value is shared until it is replaced below. The sets
	 * go through p, so the copies land in p's collection, while the reads go through this object.
	 */
	final ByteTransforms copy() {
		ByteTransforms p = (ByteTransforms) cloneSelf();

		p.properties = properties.reverse();

		ArrayList<Object> anims = (ArrayList<Object>) get(13);
		if (anims != null) {
			ArrayList<Object> copyAnims = new ArrayList<Object>();
			for (Object animation : anims) {
				copyAnims.add(((ShapeAnimation) animation).cloneContext());
			}
			p.set(13, copyAnims);

			// re-link each copy to the copy of its original's linked entry
			for (int i = 0; i < anims.size(); i++) {
				ShapeAnimation ca = (ShapeAnimation) anims.get(i);

				if (ca.getLinked() == null)
					continue;

				// Example: if B links to A at index 0, B's copy is linked to A's copy at index 0.
				// The linked entry must itself be in the same list.
				int index = anims.indexOf(ca.getLinked());
				ShapeAnimation ca1 = (ShapeAnimation) copyAnims.get(i);
				ca1.setLinked((ShapeAnimation) copyAnims.get(index));
			}
		}

		StyledElementList geometry = (StyledElementList) get(3);
		if (geometry != null) {
			p.set(3, geometry.copy());
		}

		FormatState2 fill = (FormatState2) get(4);
		if (fill != null) {
			p.set(4, fill.copy());
		}

		FormatState2 line = (FormatState2) get(6);
		if (line != null) {
			p.set(6, line.copy());
		}

		FormatState2 lineStyle = (FormatState2) get(8);
		if (lineStyle != null) {
			p.set(8, lineStyle.copy());
		}

		ShapeOptions3 shapeOptions = (ShapeOptions3) get(26);
		if (shapeOptions != null) {
			p.set(26, shapeOptions.deepCopy());
		}

		int[] adjustementValues = (int[]) get(27);
		if (adjustementValues != null) {
			p.set(27, adjustementValues.clone());
		}

		IndexedMatrixMap stylePreview = (IndexedMatrixMap) get(34);
		if (stylePreview != null) {
			p.set(34, stylePreview.copy());
		}

		app.core.ChildList<DocumentPart> textAnimations = (app.core.ChildList<DocumentPart>) get(36);
		if (textAnimations != null) {
			p.set(36, ListHolder.copyItems(textAnimations));
		}

		return p;
	}

	/**
	 * Chained fallback for a ByteTransforms. getResult exposes the source's collection, or null
	 * when there is no source, and getParent returns a clone holding a deep copy of the source.
	 */
	private static final class PropertySnapshot implements Chainable, Cloneable {
		private ByteTransforms source;

		private Object cloneSnapshot() {
			try {
				return this.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}

		PropertySnapshot(ByteTransforms properties) {
			this.source = properties;
		}

		@Override
		public final Chainable getParent() {
			PropertySnapshot result = (PropertySnapshot) cloneSnapshot();
			if (source != null) {
				result.source = source.copy();
			}
			return result;
		}

		@Override
		public final IndexedCollection getResult() {
			if (source != null) {
				return source.properties;
			}

			return null;
		}
	}
}
