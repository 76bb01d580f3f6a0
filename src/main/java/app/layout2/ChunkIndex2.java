/*
 * Holds a position inside a Span, stored as the Span and an index among its chunks. An instance is
 * either writable or a read-only view made by derive. A view reads the node and index of its base
 * instance, so later changes to the base show through it. Any setter called on a view throws.
 * Equality and hashing use the node's identity plus the index. A null node means the position is
 * empty, and that is the state reset leaves it in.
 */
package app.layout2;

import app.core.Casts;
import app.core.ObjectUtils;

final class ChunkIndex2 {
	public final boolean equals(Object value) {
		// isSameAs treats a null argument as unequal, so equals is false when the cast yields
		// nothing.
		return this.isSameAs(Casts.<ChunkIndex2>cast(value, ChunkIndex2.class));
	}

    private void setIndex(int value) {
        this.checkWritable();
        this.index = value;
    }

    final boolean isSameAs(ChunkIndex2 other) {
        if (ObjectUtils.isSameObject(null, other)) {
            return false;
        }
        if (ObjectUtils.isSameObject(this, other)) {
            return true;
        }
        // Nodes are compared by reference, which matches the identity hash used in hashCode, so
        // equal instances always hash alike.
        return (this.getNode() == other.getNode()) && (this.getIndex() == other.getIndex());
    }

    final void reset() {
        this.setNode(null);
        this.setIndex(Integer.MIN_VALUE);
    }

    final void moveTo(Span value) {
		this.setNode(value);
        this.setIndex(0);
    }

	final void setToLast(Span value) {
		this.setNode(value);
        // This is the index of the last chunk, clamped at 0. For example, a node with 3 chunks
        // gives index 2, and a node reporting 0 chunks gives 0.
        this.setIndex(Math.max(0, nodeCount(this.getNode()) - 1));
    }

    final char charAt() {
        return this.getNode().charAtIndex(this.getIndex());
    }

    final int getLength() {
        // A node that cannot split, or has a single chunk, reports its whole width. Otherwise the
        // start offset at the current index is used.
        if (nodeCount(this.getNode()) <= 1) {
            return this.getNode().getWidth();
        }
        return this.getNode().getStartWithOffset(this.getIndex());
    }

    final boolean isAtEnd() {
        // This is true once the index reaches the last chunk. For example, with 3 chunks, index 2
        // or more is at the end. An empty position is never at the end.
        return (!this.isNull()) && (this.getIndex() >= (nodeCount(this.getNode()) - 1));
    }

	public final int hashCode() {
		return (31 * System.identityHashCode(this.getNode())) + this.getIndex();
	}

	private ChunkIndex2 base;

	final Span getNode() {
        // A derived view has no fields of its own in use and reads the base's fields on every
        // call.
        ChunkIndex2 tempVar = this.base;
        if (tempVar == null) {
            return this.node;
        }
        return tempVar.node;
	}

	private void setNode(Span value) {
        this.checkWritable();
        this.node = value;
    }

	private Span node;

    final int getIndex() {
        ChunkIndex2 tempVar = this.base;
        if (tempVar == null) {
            return this.index;
        }
        return tempVar.index;
    }

	private int index;

    final boolean isNull() {
		return (this.getNode() == null);
	}

	static ChunkIndex2 derive(ChunkIndex2 chunkIndex) {
		ChunkIndex2 chunkIndex1 = new ChunkIndex2();
		chunkIndex1.base = chunkIndex;
		return chunkIndex1;
	}

	private void checkWritable() {
		if (this.base != null) {
            // rethrow raises the checked Exception without a throws clause, so callers see an
            // unchecked failure.
            throw ChunkIndex2.<RuntimeException>rethrow(new Exception("ChunkIndex, instance is read-only"));
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	final void set(Span sp, int ix) {
		this.setNode(sp);
        this.setIndex(ix);
	}

	private static int nodeCount(Span sp) {
		// A node that does not support splitting counts as exactly one chunk.
		return (sp.supportsSplit() ? sp.getHeight2() : 1);
	}

	ChunkIndex2() {
        // A new instance starts empty: null node and index Integer.MIN_VALUE.
        this.reset();
	}

	ChunkIndex2(Span sp, int ix) {
		this.set(sp, ix);
	}
}
