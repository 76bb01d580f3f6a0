package app.layout2;

import app.core.Base64Codec3;
import app.core.BidiTypes;
import app.core.ArrayAccessor;

/**
 * Caches one text direction per field index of the constructor's source: -1 means not yet
 * resolved, otherwise 0 or 1.
 */
final class MergeFieldResolver {
	private PropertyHost source;
	private int[] resolvedIndexes;
	
	MergeFieldResolver(ParagraphContext ctx, PropertyHost source) {
		// Make sure settings are loaded (the document keeps its settings loaded; reading them is
		// enough).
		ctx.getOwner().getRangeSet();
		
		source.isEnabled();
		int count = source.getSize();
		if (count < 0) {
			failInvalidSource();
		}
		
		this.source = source;
		
		// With 0 or 1 fields there is nothing to cache, so the array stays null.
		resolvedIndexes = count > 1 ? new int [count - 1] : null;
		
		resetCache();
	}
	
	private static void failInvalidSource() {
		throw new IllegalStateException("Implementation of IMailMergeDataSourceCore is not valid.");
	}
	
	/**
	 * Walks backwards from index - 1 and returns the direction of the nearest earlier field that
	 * has one, or 0 when none does. Index 0 always yields 0.
	 */
	private int resolveIndex(PropertyHost currentSource, int index) {
		int i = index;
		
		int direction = -1;
		for (;direction == -1 && i != 0; ) {
			i--;
			
			//
			// Check cache
			//

			if (currentSource == source) {
				// A cached value stops the walk without reading the field again.
				direction = resolvedIndexes[i];
				if (direction != -1) {
					break;
				}
			}

			//
			// Cache miss: need to access the field value.
			//

			ArrayAccessor<Object> actualName = new ArrayAccessor<Object>(null);
			boolean setAtResult = currentSource.setAt(i, actualName);
			Object value = actualName.get();
			if (setAtResult) {
				direction = textDirection(value);
				continue;
			}

			// setAt returning false means the source could not supply field i.
			failInvalidSource();
		}
		
		if (direction == -1) {
			direction = 0;
		}
		
		//
		// Save result in cache
		//
		
		if (currentSource == source && resolvedIndexes != null) {
			// Example: index 3, field 2 gives -1 and field 1 gives 1. The loop ends with i = 1, so
			// entries 1 and 2 both become 1.
			for (; i < index; i++) {
				resolvedIndexes[i] = direction;
			}
		}
		return direction;
	}
	
	/**
	 * Scans the value's text from its end and maps the first character of a
	 * recognized class to a direction; -1 when there is none.
	 */
	private static int textDirection(Object obj) {
		if (obj == null || Base64Codec3.isEmpty(obj)) {
			return -1;
		}
		String str = obj.toString();
		
		for (int i = str.length() - 1; i >= 0; i--) {
			int frHash = BidiTypes.directionOf(str.charAt(i));
			
			// Classes 0 and 10 give 0, classes 1 and 2 give 1, and all other classes are skipped.
			if (frHash == 0) {
				return 0;
			} else if ((frHash == 1) || (frHash == 2)) {
				return 1;
			} else if (frHash == 10) {
				return 0;
			}
		}
		return -1;
	}
	
	/**
	 * Marks every cached direction as unknown so the next lookups read the fields again.
	 */
	final void resetCache() {
		if (resolvedIndexes == null) {
			return;
		}
		
		for (int i = 0; i < resolvedIndexes.length; i++) {
			resolvedIndexes[i] = -1;
		}
	}
	
	final int lookupField(PropertyHost currentSource, String name, boolean isIndexed) {
		currentSource.isEnabled();
		
		if (!isIndexed) {
			return -1;
		}
		
		int fieldIndex = currentSource.indexOf(name);
		
		if (DotPathUtil.isValidIndex(currentSource, fieldIndex)) {
			return resolveIndex(currentSource, fieldIndex);
		}
		
		// failInvalidSource always throws; the throw statement only lets the method end without a
		// return.
		failInvalidSource();
		throw null;
	}
}
