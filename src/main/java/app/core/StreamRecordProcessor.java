/*
 * Reassembles records whose payload may span several parts, decodes the whole payload by record
 * type and passes the result to the source's target under its subtype id. Call update once per
 * incoming part. The buffer, type, subtype, end offset and partial flag carry an unfinished record
 * between calls, and processRecord resets them once the record is complete.
 */
package app.core;

/**
* Collects records that may be split over several parts and hands them to the target.
* 
*/
final class StreamRecordProcessor {
	private Buffer2 buffer;
	private int subtypeId;
	private int recordType;
	/**
	 * Size that completes a split record, taken from its first part.
	 */
	private int endOffset;
	private boolean partial;
	private RecordSource source;

	/**
     * Creates a processor that reads records from the given source.
     * @param source 
     */
	public StreamRecordProcessor(RecordSource source) {
		super();
		this.source = source;
	}

	private void processRecord() {
		this.buffer.seek(0L);
		EmfPlusObjectReader reader = new EmfPlusObjectReader(this.buffer, this.source);
		try {
			// Null results are dropped except for type 6, which passes its value on as read; types
			// 0, 8, 9 and unknown types decode nothing.
			switch(this.recordType)
			{
			  case 0:
			    break;
			  case 1: {
			    Template template = reader.readPattern();
			    if(template != null)
			    {
			        this.source.getTarget().setTemplate(this.subtypeId, template);
			    }
			    break;
			  }
			  case 2: {
				  FlaggedValue flagged = reader.readFlagged();
			    if(flagged != null)
			    {
			    	this.source.getTarget().setFlagged(this.subtypeId, flagged);
			    }
			    break;
			  }
			  case 3: {
				  PathSegments p = reader.readPath();
			    if(p != null)
			    {
			    	this.source.getTarget().setPath(this.subtypeId, p);
			    }
			    break;
			  }
			  case 4: {
				IdList idl = reader.readIdList();
			    if(idl != null)
			    {
			    	this.source.getTarget().setIdList(this.subtypeId, idl);
			    }
			    break;
			  }
			  case 5: {
				LazyValue2 lazy = reader.readLazy();
			    if(lazy != null)
			    {
			        this.source.getTarget().setLazy(this.subtypeId, lazy);
			    }
			    break;
			  }
			  case 6: {
			    SchemeHeader value = reader.readValue();
			    this.source.getTarget().setValue(this.subtypeId, value);
			    break;
			  }
			  case 7: {
				  StyleHeader style = reader.readStyle();
			    if(style != null)
			    {
			        this.source.getTarget().setStyle(this.subtypeId, style);
			    }
			    break;
			  }
			  case 8:
			  case 9:
			    break;
			  default: {
			    new StringBuilder("Unknown value ").append(this.recordType);
			    break;
			  }
			}
		} catch (Exception exception) {
			// records that fail to read are skipped
		}
		// Runs after success and after a caught failure alike, so a bad record never leaves
		// partial set and blocks the records after it.
		this.buffer.close();
		this.buffer = null;
		this.partial = false;
	}

	public final void update() {
		boolean hasTail = this.source.header().flags().bit(0);
		int type = this.source.header().flags().bits(1, 7);
		int subtype = this.source.header().flags().bits(8, 15);

		// Continuation parts keep the type and subtype stored from the first part; the ones in
		// this header are ignored.
		if (this.partial) { //Continue
			// Skips a 4-byte field, hence totalLength minus 4 bytes of payload below. For example,
			// parts of 104 each add 100 bytes, and with endOffset 250 the record is decoded once a
			// third part brings the size to 300.
			this.source.input().readInt();
			byte[] b = this.source.input().readBytes(this.source.header().totalLength()-4);
			this.buffer.write(b, 0, b.length);
			
			//Just continue writing
			if(!hasTail || this.buffer.size() >= this.endOffset) {
				//Read
				this.processRecord();
			}
			return;
		}
		//Start new
		this.buffer = new Buffer2();
		this.subtypeId = subtype;
		this.recordType = type;
		
		if(hasTail) {
			this.partial = true;
			this.endOffset = this.source.input().readInt();
			byte[] b = this.source.input().readBytes(this.source.header().totalLength()-4);
			this.buffer.write(b, 0, b.length);
		} else {
			this.endOffset = this.source.header().totalLength();
			byte[] b = this.source.input().readBytes(this.source.header().totalLength());
			this.buffer.write(b, 0, b.length);
			//Read
			this.processRecord();
		}
	}
}
