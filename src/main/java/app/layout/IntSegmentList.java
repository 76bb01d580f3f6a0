/*
 * Keeps segments as parallel start, end and packed-value arrays, cutting a new segment against the
 * entries it overlaps and joining entries whose values line up. addEntry first lets the base class
 * place a segment; when the base class answers with a negative index, the segment is written into
 * the slot at index count, and the slots from count up to a local cnt act as a queue of pending
 * pieces. insertSegment resolves the first pending piece against one overlapping entry and returns
 * the new cnt, and the loop offers the next pending piece to the base class until cnt drops back
 * to count. mergeRuns, built on mergeNeighbour, folds neighbouring entries together, and makeRoom
 * opens slots in the pending area.
 */
package app.layout;

class IntSegmentList extends IntervalList {

	IntSegmentList(int capacity) {
		super(capacity);
	}

	IntSegmentList(IntervalList base,boolean trim) {
		super(base,trim);
	}

	// Resolves the overlap of the pending segment at index count with the
	// segment at index s. Returns the new number of used entries.
	private int insertSegment(int s,int cnt) {
		int s1, e1, v1_low, v1_high; // pending segment
		int s2, e2, v2_low, v2_high; // candidate segment
		int data;

		s1=this.starts[this.count];
		e1=this.ends[this.count];
		data=this.values[this.count];
		v1_low=low(data);
		v1_high=high(data);

		s2=this.starts[s];
		e2=this.ends[s];
		data=this.values[s];
		v2_low=low(data);
		v2_high=high(data);

		// Cases split first on whether the candidate starts after the pending piece, then on how
		// the two packed values compare, then on which segment ends first.
		if(s2>s1) {
			if(v2_high>v1_high) {
				if(v2_low>v1_low) {
					if(e2<=e1) {
						// count is raised around removeEntry so the removal also shifts the
						// pending slot; the candidate's remaining part is then written behind the
						// used entries.
						this.count++;
						this.removeEntry(s);
						this.setEntryPacked(this.count,s2,v1_low+1,e2,v2_low);
						this.count--;
						return cnt;
					}
					// The pending piece is cut to end just before the candidate, and its part from
					// s2 to e1 is queued with new values in the slot after it.
					this.ends[this.count]=s2-1;
					this.makeRoom(cnt,1);
					this.setEntryPacked(this.count+1,s2,v1_high,e1,v2_high-1);
					return cnt+1;
				}
				if(e2<=e1) {
					cnt--;
					this.removeAt(s,cnt);
					return cnt;
				}
				this.count++;
				this.removeEntry(s);
				this.setEntryPacked(this.count,e1+1,v2_high,e2,v2_low);
				this.count--;
				return cnt;
			}
			if(v2_low<=v1_low) {
				if(v2_high==v1_high) {
					if(e2<=e1) {
						cnt--;
						this.removeAt(s,cnt);
						return cnt;
					}
					this.count++;
					this.removeEntry(s);
					this.setEntryPacked(this.count,e1+1,v2_high,e2,v2_low);
					this.count--;
					return cnt;
				}
				if(e2<=e1) {
					// The candidate ends inside the pending span, so only its value is rewritten,
					// after which it may join with its neighbours.
					this.values[s]=pack(v2_high,v1_high-1);
					return this.collapseRun(s,cnt);
				}
				// With equal lows the trimmed pending piece is all that remains; otherwise the
				// overlapped part from s2 to e1 is queued with adjusted values.
				this.ends[this.count]=s2-1;
				if(v2_low==v1_low) {
					return cnt;
				}
				this.makeRoom(cnt,1);
				this.setEntryPacked(this.count+1,s2,v2_low+1,e1,v1_low);
				return cnt+1;
			}
			if(e2<e1) {
				// the pending segment is split around the candidate
				this.makeRoom(cnt,1);
				this.setEntryPacked(this.count,s1,v1_high,s2-1,v1_low);
				this.setEntryPacked(this.count+1,e2+1,v1_high,e1,v1_low);
				return cnt+1;
			}
			// The candidate reaches past the pending end, so only the part before it survives;
			// pending 0..10 against candidate 5..20 becomes 0..4.
			this.ends[this.count]=s2-1;
			return cnt;
		}
		if(v2_high>v1_high) {
			if(v2_low>v1_low) {
				if(e2<=e1) {
					if(s2==s1) {
						this.count++;
						this.removeEntry(s);
						this.setEntryPacked(this.count,s2,v1_low+1,e2,v2_low);
						this.count--;
						return cnt;
					}
					// Example: candidate 0..5 and pending 2..10 leave pending 2..5 with the new
					// values and queue 6..10 with the original pending values.
					this.values[this.count]=pack(v1_high,v2_high-1);
					if(e2==e1) {
						return cnt;
					}
					this.ends[this.count]=e2;
					this.makeRoom(cnt,1);
					this.setEntryPacked(this.count+1,e2+1,v1_high,e1,v1_low);
					return cnt+1;
				}
				this.values[this.count]=pack(v1_high,v2_high-1);
				return cnt;
			}
			if(e2<=e1) {
				if(s2==s1) {
					cnt--;
					this.removeAt(s,cnt);
					return cnt;
				}
				// The candidate is cut to end just before the pending start, leaving the overlap
				// to the pending piece.
				this.ends[s]=s1-1;
				return this.collapseRun(s,cnt);
			}
			if(s2==s1) {
				this.count++;
				this.removeEntry(s);
				this.setEntryPacked(this.count,e1+1,v2_high,e2,v2_low);
				this.count--;
				return cnt;
			}
			if(v2_low==v1_low) {
				this.values[this.count]=pack(v1_high,v2_high-1);
				return cnt;
			}
			// The candidate's tail past e1 is queued and its head is cut to end before s1; cnt+1
			// counts the queued tail before merging.
			this.makeRoom(cnt,1);
			this.setEntryPacked(this.count+1,e1+1,v2_high,e2,v2_low);
			this.ends[s]=s1-1;
			return this.collapseRun(s,cnt+1);
		}
		if(v2_low<v1_low) {
			if(s2==s1) {
				if(e2==e1) {
					cnt--;
					this.removeAt(s,cnt);
					this.values[this.count]=pack(v2_high,v1_low);
					return cnt;
				}
				if(v2_high==v1_high) {
					if(e2<e1) {
						cnt--;
						this.removeAt(s,cnt);
						return cnt;
					}
					this.count++;
					this.removeEntry(s);
					this.setEntryPacked(this.count,e1+1,v2_high,e2,v2_low);
					this.count--;
					return cnt;
				}
				if(e2<e1) {
					this.values[s]=pack(v2_high,v1_high-1);
					return this.collapseRun(s,cnt);
				}
				this.values[this.count]=pack(v2_low+1,v1_low);
				return cnt;
			}
			if(v2_high==v1_high) {
				if(e2<=e1) {
					this.ends[s]=s1-1;
					return this.collapseRun(s,cnt);
				}
				this.values[this.count]=pack(v2_low+1,v1_low);
				return cnt;
			}
			if(e2<e1) {
				this.makeRoom(cnt,1);
				this.ends[this.count]=e2;
				this.values[this.count]=pack(v2_low+1,v1_low);
				this.setEntryPacked(this.count+1,e2+1,v1_high,e1,v1_low);
				return cnt+1;
			}
			this.values[this.count]=pack(v2_low+1,v1_low);
			return cnt;
		}
		// The candidate keeps the overlap and the pending piece restarts after it; pending 3..10
		// against candidate 0..5 becomes 6..10.
		if(e2<e1) {
			this.starts[this.count]=e2+1;
			return cnt;
		}
		// the candidate covers the pending segment: drop it
		int first=this.count;
		if(first+1<cnt) {
			int move=first+1;
			int len=cnt-move;
			System.arraycopy(this.starts,move,this.starts,first,len);
			System.arraycopy(this.ends,move,this.ends,this.count,len);
			System.arraycopy(this.values,move,this.values,this.count,len);
		}
		return cnt-1;
	}

	// Merges around index s and adjusts cnt by the change of count.
	private int collapseRun(int s,int cnt) {
		// mergeRuns may remove entries, lowering count; cnt is moved by the same amount so the
		// pending range keeps its length.
		int lCount=this.count;
		mergeRuns(s,cnt);
		return cnt+(this.count-lCount);
	}

	// Opens n free slots behind index count, growing the arrays if needed.
	private void makeRoom(int cnt,int n) {
		// Entries from index count+1 up to cnt move up by n; the slot at count is kept. Growth
		// takes max(count*2, cnt+n), so with count 4 and needed 9 the capacity becomes 9.
		int first=this.count+1;
		int needed=cnt+n;
		if(needed<=this.starts.length) {
			if(cnt>first) {
				int to=n+first;
				int len=cnt-first;
				System.arraycopy(this.starts,first,this.starts,to,len);
				System.arraycopy(this.ends,first,this.ends,to,len);
				System.arraycopy(this.values,first,this.values,to,len);
			}
			return;
		}
		int capacity=Math.max(this.count<<1,needed);
		int[] newStarts=new int[capacity];
		System.arraycopy(this.starts,0,newStarts,0,first);
		int to=n+first;
		int len=cnt-first;
		System.arraycopy(this.starts,first,newStarts,to,len);
		this.starts=newStarts;
		int[] newEnds=new int[capacity];
		System.arraycopy(this.ends,0,newEnds,0,first);
		System.arraycopy(this.ends,first,newEnds,to,len);
		this.ends=newEnds;
		int[] newValues=new int[capacity];
		System.arraycopy(this.values,0,newValues,0,first);
		System.arraycopy(this.values,first,newValues,to,len);
		this.values=newValues;
	}

	// Repeatedly merges the entry at s with its neighbours. Returns the index
	// of the merged entry, or -s-1 if nothing was merged.
	private int mergeRuns(int s,int cnt) {
		int lCount=this.count;
		int merged=mergeNeighbour(s,cnt);
		if(merged<0) {
			return -s-1;
		}
		while(true) {
			int current=this.count;
			// Each merge removes an entry, so cnt follows the drop in count before the next
			// attempt from the merged index.
			cnt+=current-lCount;
			int next=mergeNeighbour(merged,cnt);
			if(next<0) {
				return merged;
			}
			merged=next;
			lCount=current;
		}
	}

	// Merges the entry at s with one neighbouring entry, if possible.
	// Returns the index of the merged entry or -1.
	private int mergeNeighbour(int s,int cnt) {
		int s1=this.starts[s];
		int e1=this.ends[s];
		int data=this.values[s];
		int v1_low=low(data);
		int v1_high=high(data);
		if(s>0) {
			int prev=s-1;
			int s2=this.starts[prev];
			int e2=this.ends[prev];
			data=this.values[prev];
			int v2_low=low(data);
			int v2_high=high(data);
			// An entry with the same start and end whose low sits one below this entry's high is
			// folded into one packed value; otherwise that entry is skipped.
			if(s2==s1) {
				if(e2==e1&&v2_low==v1_high-1) {
					this.values[prev]=pack(v2_high,v1_low);
					this.removeAt(s,cnt-1);
					return prev;
				}
				prev--;
			}
			// The backward scan looks for an entry ending right before s1 with identical values
			// and stretches it to e1.
			if(prev>-1&&s1>0) {
				int before=s1-1;
				for(;prev>-1;prev--) {
					int e3=this.ends[prev];
					data=this.values[prev];
					int v3_low=low(data);
					int v3_high=high(data);
					if(e3==before&&v3_high==v1_high&&v3_low==v1_low) {
						this.ends[prev]=e1;
						this.removeAt(s,cnt-1);
						return prev;
					}
				}
			}
		}
		int next=s+1;
		if(next<this.count) {
			int s2=this.starts[next];
			int e2=this.ends[next];
			data=this.values[next];
			int v2_low=low(data);
			int v2_high=high(data);
			// The mirrored check with the following entry: same span, and its high sits one above
			// this entry's low.
			if(s2==s1) {
				if(e2==e1&&v2_high==v1_low+1) {
					this.values[s]=pack(v1_high,v2_low);
					this.removeAt(next,cnt-1);
					return s;
				}
				next++;
			}
			if(next<this.count&&s1<1048575) {
				// The forward scan joins an entry with identical values that starts no later than
				// e1+1, and stops at the first entry starting beyond that.
				e1++;
				for(;next<this.count;next++) {
					int s3=this.starts[next];
					int e3=this.ends[next];
					data=this.values[next];
					int v3_low=low(data);
					int v3_high=high(data);
					if(s3>e1) {
						return -1;
					}
					if(v3_high==v1_high&&v3_low==v1_low) {
						this.ends[s]=e3;
						this.removeAt(next,cnt-1);
						return s;
					}
				}
				return -1;
			}
			return -1;
		}
		return -1;
	}

	@Override
	protected int addEntry(int start,int end,int value) {
		int insert;

		// An empty list takes the segment at index 0 without asking the base class.
		if(this.count<1) { 
			setEntry(0,start,end,value);
			this.count=1;
			return 0;
		}

		insert=super.addEntry(start,end,value);

		// A non-negative index means the base class placed the segment; a merge is reported as
		// minus the merged index minus one.
		if(insert>-1) {
			int merged=this.mergeRuns(insert,this.count);
			return merged>=0 ? -merged-1 : insert;
		}

		// The slot at index count must exist before the new segment can be written there as the
		// first pending piece.
		if(this.count==this.starts.length) {
			grow();
		}

		// the new segment is placed behind the used entries and then
		// resolved against the overlapping entries
		setEntry(this.count,start,end,value);
		int cnt=this.count+1;
		int position=-insert-1;
		while(true) {
			cnt=this.insertSegment(-insert-1,cnt);
			// Once cnt is back to count, no pending pieces are left.
			if(cnt<=this.count) {
				return position;
			}
			while(true) {
				// The next pending piece is offered to the base class; a negative answer sends it
				// back to insertSegment against the overlapped entry.
				insert=super.addEntry(this.starts[this.count],this.ends[this.count]
						,this.values[this.count]);
				if(insert<0) {
					break;
				}
				int lCount=this.count;
				if(cnt<=lCount) {
					int merged=this.mergeRuns(insert,cnt);
					return merged>=0 ? -merged-1 : merged;
				}
				this.mergeRuns(insert,cnt);
				cnt+=this.count-lCount;
			}
		}
	}

	boolean mergeAll() {
		int cnt=this.count;
		boolean merged=false;

		if(cnt<2) return false;
		// Treats entry 0 as placed and every later entry as pending, so each one is added again
		// and resolved like a new segment.
		this.count=1;
		while(true) {
			int lIndex=super.addEntry(this.starts[this.count]
					,this.ends[this.count],this.values[this.count]);
			if(lIndex<0) {
				cnt=insertSegment(-lIndex-1,cnt);
				if(cnt<=this.count) {
					return true;
				}
				merged=true;
				continue;
			}
			int lCount=this.count;
			if(mergeRuns(lIndex,cnt)>-1) {
				merged=true;
			}
			int current=this.count;
			cnt+=current-lCount;
			if(cnt<=current) {
				return merged;
			}
		}
	}

	@Override
	public boolean isMerging(){
		return true;
	}

	@Override
	protected boolean isSplitting(){
		return true;
	}

}
