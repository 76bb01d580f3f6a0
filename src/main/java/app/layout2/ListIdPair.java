/*
 * Pairs listId and currentId, both read and written as ints in that fixed order, so reader and
 * writer must agree on it; toString prints both with labels.
 */
package app.layout2;

import app.core.DataReader;
import app.core.StringUtils2;

final class ListIdPair {
	
	int listId;
	int currentId;

	ListIdPair(int listId, int currentId) {
		this.listId = listId;
		this.currentId = currentId;
	}

	ListIdPair(DataReader reader) {
		this.listId = reader.readInt();
		this.currentId = reader.readInt();
	}
	
	final void writeTo(SpanWriter writer) {
		writer.writeInt(this.listId);
		writer.writeInt(this.currentId);
	}

	 @Override
	 public final String toString() {
	        return StringUtils2.format("Fidcl, dgid:{0}, cspidCur:{1}", this.listId, this.currentId);
	    }

	 
}
