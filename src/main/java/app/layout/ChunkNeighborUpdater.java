/*
 * Tracks listeners that tie slots of the owning chunk to cell positions or areas, possibly in
 * other sheets' chunks, and spreads changes along them. addBlockListener and addTileListener put a
 * token packing the owner's sheet index and the slot into the target chunk's listener lists. They
 * also record a back-reference in that slot's UpdateList, which removeSlot later uses to take
 * every token out again. processChunk and notifyChanged gather the tokens that listen at a changed
 * position or range, and processPending follows them through chains of listeners before
 * re-visiting the ranges of affected connection elements.
 */
package app.layout;

import java.util.Arrays;

class ChunkNeighborUpdater {
	private final Chunk chunk;
	/**
	 * Indexed by slot number; each non-null entry remembers where that slot registered listeners,
	 * so they can be undone.
	 */
	private UpdateList[] slots;
	/**
	 * Listeners keyed by a single position; filled by addBlockListener, including from other
	 * chunks' updaters.
	 */
	private PositionListenerList blockListeners;
	/**
	 * Listeners keyed by an area; the entry sets it returns are shared with the UpdateList entries
	 * that reference them.
	 */
	private BlockListenerList tileListeners;
	
	ChunkNeighborUpdater (Chunk chunk) {
		super ();
		this.chunk = chunk;
		slots = new UpdateList[chunk.items.length];
		blockListeners = new PositionListenerList ();
		tileListeners  = new BlockListenerList ();
	}

	/**
	 * Creates the slot's list on demand. Past the end, the array is reallocated to the chunk's
	 * current item count with the old lists copied over, so the chunk's items must already cover
	 * index.
	 */
	private void ensureSlot (int index) {
		if (index < slots.length) {
			if (slots[index] == null) slots[index] = new UpdateList ();
		} else {
			UpdateList[] replacement = new UpdateList[this.chunk.items.length];
			System.arraycopy (slots, 0, replacement, 0, slots.length);
			slots = replacement;
			slots[index] = new UpdateList ();
		}
	}
	
	
	
	// Drains the pending queue, then updates the ranges of all affected connections
	private void processPending (LongSortedList affected, LongQueue pending) {
		long token;
		ArrayValue2 element;
		ConnectionInfo arr;
		CellRange cell;
		Chunk chunk;
		SheetData sheet;
		Workbook2 docModel = this.chunk.owner.getWorkbook ();
		boolean isValid = true;
		
		// A do-while, so callers must only call this with pending non-empty; tokens added by
		// collectAt extend the loop until the queue drains.
		do {
			token = pending.poll ();
			
			chunk = docModel.get (ArrayValue2.getSheetIndex (token)).getData ().chunk;
			element = chunk.get (ArrayValue2.getElementNumber (token));
			// isValid stays true only if no polled element is a connection; in that case the range
			// pass below is skipped.
			if (isValid && element.isConnection ()) isValid = false;
			// Only elements in state 2 pass the change on; they are set to 0 before their own
			// listeners are collected into affected and pending.
			if (element.getState () == 2) {
				element.setState ((byte)0);
				
				if (chunk.listener != null) {
					chunk.listener.blockListeners.collectAt (element.row, element.column, affected, pending);
					chunk.listener.tileListeners.collectAt (element.row, element.column, affected, pending);
				}
			}
		} while (pending.size () >= 1);
		
		if (isValid) return;
		
		TriggerAction action = new TriggerAction (0);
		// Walks affected from its end, re-visiting the cell range of each connection element and
		// skipping empty ranges.
		for (int i = affected.size () - 1; i > -1; i--) {
			token = affected.get (i);
			
			sheet = docModel.get (ArrayValue2.getSheetIndex (token)).getData ();
			element = sheet.chunk.get (ArrayValue2.getElementNumber (token));
			if (element.isConnection ()) {
				arr = (ConnectionInfo)element;
				cell = arr.getRange ();
				if (cell.isEmpty ()) continue;
					
				sheet.sheet.getCells().visitCells(cell, cell.firstRow, cell.firstColumn, action, false, false);
			}
		}
	}
	

	
	/**
	 * Skips all allocation when neither listener list has entries.
	 */
	void processChunk (int chunkX, int chunkZ) {
		if (this.blockListeners.size () < 1) {
			if (this.tileListeners.size () < 1) return;
		}
		
		LongSortedList affected = new LongSortedList (8);
		LongQueue pending = new LongQueue (8);

	
		this.blockListeners.collectAt (chunkX, chunkZ, affected, pending);
		// The tile list takes the second coordinate as a short, so values outside the short range
		// wrap.
		this.tileListeners.collectAt (chunkX, (short)chunkZ, affected, pending);
		
		if (pending.size () > 0) this.processPending (affected, pending);
	}
	
	
	
	/**
	 * In both branches the stored token packs this owner's sheet index and the slot. The first
	 * branch uses chunkID, which equals that index there. The key recorded in the slot lets
	 * dispatch find the exact list entry again.
	 */
	void addBlockListener (int slot, int chunkID, int sourceX, int sourceZ) {
		PositionListenerList list;
		this.ensureSlot (slot);
		long value;		
		if (chunkID == this.chunk.owner.getIndex ()) {
			list = this.blockListeners;
			value = ArrayValue2.getLongValue (chunkID, slot);
		} else {
			list = this.chunk.owner.getWorkbook ().get (chunkID).getData ().chunk.listener
					.blockListeners;		
			value = ArrayValue2.getLongValue (this.chunk.owner.getIndex (), slot);
		}
		list.add (sourceX, sourceZ, value);
		this.slots[slot].addKey (Cell.toKey (chunkID, sourceX, sourceZ));
	}
	

	
	/**
	 * Registers the slot for an area in sheet chunkID, narrowing y and w to short as the tile list
	 * expects.
	 */
	void addTileListener (int slot, int chunkID, int x, int y, int z, int w) {
		LongSortedSet entries;
		
		this.ensureSlot (slot);
		long value;	
		if (chunkID == this.chunk.owner.getIndex ()) {
			entries = this.tileListeners.getEntries (x, (short)y, z, (short)w);
			value = ArrayValue2.getLongValue (chunkID, slot);
		} else {
			entries = this.chunk.owner.getWorkbook ().get (chunkID).getData ().chunk.listener
					.tileListeners.getEntries (x, (short)y, z, (short)w);
			value = ArrayValue2.getLongValue (this.chunk.owner.getIndex (), slot);
		}
		
		
		// The slot records the registration only when the token was newly added, so repeated calls
		// for one area store a single back-reference.
		if (entries.add (value)) this.slots[slot].addEntry (chunkID, x, entries);
	
	}



	/**
	 * Same flow as processChunk, but collects the listeners whose positions or areas fall in a
	 * changed range.
	 */
	void notifyChanged (CellRange changed) {
		if (this.blockListeners.size () < 1) {
			if (this.tileListeners.size () < 1) return;
		}
		
		LongSortedList affected = new LongSortedList (8);
		LongQueue      pending  = new LongQueue (8);
		
		this.blockListeners.collectIn (changed, affected, pending);
		this.tileListeners.collectIn (changed, affected, pending);
		
		if (pending.size () > 0) this.processPending (affected, pending);
	}
	
	

	
	/**
	 * Does nothing for a slot that never registered a listener; otherwise it removes all its
	 * tokens and then drops the list.
	 */
	void removeSlot (ArrayValue2 value) {
		int index = value.index;
		if (index < this.slots.length) {
			if (this.slots[index] != null) {
				slots[index].dispatch (this, value);
				slots[value.index] = null;
			}
		}
	}
	
	
	
	/**
	 * Holds what addTileListener passed: the sheet index, the first area coordinate and the shared
	 * entry set; dispatch reads them in that sense.
	 */
	private class PendingUpdate {
		final int position;
		int delay;
		final LongSortedSet target;
		
		PendingUpdate (int i, int d, LongSortedSet t) {
			super ();
			position = i;
			delay = d;
			target = t;
		}
	}
	
	/**
	 * Keys are packed sheet/position values of block registrations; entries are tile
	 * registrations. Both arrays start at length 2 and double when full.
	 */
	private class UpdateList {
		private long[] keys;
		private PendingUpdate[] entries;
		private int keyCount;
		private int entryCount;
		
		public void addEntry (int position, int delay, LongSortedSet entry) {
			// Growth example: the third entry doubles the length-2 array to 4, and the fifth
			// doubles it to 8.
			if (this.entryCount == 0) {
				this.entries = new PendingUpdate[] {new PendingUpdate (position, delay, entry), null};
				this.entryCount = 1;
			} else if (this.entryCount == 1) {
				this.entries[1] = new PendingUpdate (position, delay, entry);
				this.entryCount = 2;
			} else {
				if (this.entryCount == this.entries.length) {
					PendingUpdate[] replacement = new PendingUpdate[this.entryCount << 1];
					System.arraycopy (this.entries, 0, replacement, 0, this.entryCount);
					this.entries = replacement;
				}
				this.entries[this.entryCount] = new PendingUpdate (position, delay, entry);
				this.entryCount++;
			}
		}
		
		
		// Keeps the keys sorted and free of duplicates
		public void addKey (long key) {
			if (this.keyCount == 0) {
				this.keys = new long[] {key, 0};
				this.keyCount = 1;
			} else if (this.keyCount == 1) {
				if (this.keys[0] > key) {
					this.keys[1] = this.keys[0];
					this.keys[0] = key;
				} else if (this.keys[0] < key){
					this.keys[1] = key;
				} else return;
				this.keyCount = 2;
			} else {
				// A negative result encodes the insertion point as minus it minus one. Example:
				// keys 3 and 7 with key 5 give -2, so position 1; the full array doubles to 4 and
				// holds 3, 5, 7.
				int position = Arrays.binarySearch (this.keys, 0, this.keyCount, key);
				if (position > -1) return;
				position = -position - 1;
				
				if (this.keyCount == this.keys.length) {
					long[] replacement = new long[this.keyCount << 1];
					if (position > 0) System.arraycopy (this.keys, 0, replacement, 0, position);
					if (position < this.keyCount) System.arraycopy (this.keys, position, replacement, position + 1, this.keyCount - position);
					this.keys = replacement;
				} else {
					if (position < this.keyCount) System.arraycopy (this.keys, position, this.keys, position + 1, this.keyCount - position);
				}
				this.keys[position] = key;
				this.keyCount++;
			}
		}
		
		
		
		
		
		public void dispatch (ChunkNeighborUpdater target, ArrayValue2 value) {
			int chunkID = target.chunk.owner.getIndex ();
			Workbook2 docModel = target.chunk.owner.getWorkbook ();
			
			// Rebuilds the same token that addBlockListener and addTileListener stored, so
			// value.index must be the slot number.
			long key = ArrayValue2.getLongValue (chunkID, value.index);
			int i = 0;
			if (this.keyCount > 0) {
				for (i = this.keyCount - 1; i > -1; i--) {
					long tempId = this.keys[i];
					int tempChunkID = Cell.getSheetIndex (tempId);
					( chunkID == tempChunkID ? target.blockListeners : docModel.get (tempChunkID).getData ().chunk.listener.blockListeners).remove (Cell.getRow (tempId), Cell.getColumn (tempId), key);
				}
			}
			
			if (this.entryCount > 0) {
				PendingUpdate u;
				for (i = this.entryCount - 1; i > -1; i--) {
					u = this.entries[i];
					// Only when the token was still in the shared set does that sheet's tile list
					// get asked to drop entries for this coordinate and set.
					if (u.target.remove (key)) docModel.get (u.position).getData ().chunk.listener.tileListeners.removeEntries (
							u.delay, u.target);
				}
			}
			
		}
	}
	
	
}
