/*
 * Picks one style from weighted candidate keys and stores its resolved index and key. resolve sets
 * the candidate map to null, so a later call yields -1 and a null key. copyFrom takes the results,
 * label and index but leaves candidates alone.
 */
package app.layout;

import java.util.HashMap;
import java.util.Iterator;


class VariantResolver {
	int priority;
	int weight;
	String label;
	
	int resolvedValue;
	String resolvedKey;
	
	HashMap candidates;
	int index;
	
	
	VariantResolver () {
		super ();
		this.candidates = new HashMap ();
		this.index = -1;
	}

	void resolve (WorkbookContext context, int sortOrder) {
		// The highest weight wins; "default" candidates get a bonus and stand for the context's default namespace.
		if ( this.candidates == null || this.candidates.size () == 0) {
			this.resolvedValue = -1;
			this.resolvedKey = null;
		} else {
			boolean defaultCorrect = false;
			int weight = 0;
			int nkw;
			
			String key = null; 
			
			String k1;
			for (Iterator i = this.candidates.keySet ().iterator (); i.hasNext ();) {
				k1 = (String)i.next ();
				nkw = ((Integer)candidates.get (k1)).intValue ();
				if ("default".equals (k1.toLowerCase ())) {
					defaultCorrect = true;
					// A "default" key, matched ignoring case, gets 65536 minus sortOrder added;
					// with sortOrder 1 and weight 3 it scores 65538.
					nkw += 65535 - sortOrder + 1;
				}
				// Strict comparison means ties keep the first key in hash order, and weights of
				// zero or below never win.
				if (weight < nkw) {
					weight = nkw;
					key = k1;
				}
			}
			
			// With no default candidate, a winner below the default bonus is replaced by the
			// context's default namespace.
			if (!defaultCorrect && weight < 65535 - sortOrder + 1) {
				key = context.defaultNamespace;
			}
			if (key != null) {
				if ("default".equals (key.toLowerCase ())) key = context.defaultNamespace;
				// An unknown key resets the result. Named styles go through resolveStyle, while
				// unnamed ones use their index directly.
				if (context.indexByName.get (key) != null) {
					Object v = context.indexByName.get (key);
					Registry styles = (Registry)context.host.getWorkbook ().getStyles ();

					CellStyle2 es = styles.getStyle ((Integer)v);
					if (!StringUtil.isEmpty (es.getName ())) {
						this.resolvedValue = styles.resolveStyle (es, ((Integer)v).intValue (), null);
					} else {
						this.resolvedValue = ((Integer)v).intValue ();
					}
					this.resolvedKey = key;
				} else {
					this.resolvedValue = -1;
					this.resolvedKey = null;
				}
			} else {
				this.resolvedValue = -1;
				this.resolvedKey = null;
			}
			
		}
		this.candidates = null;
	}
	

	
	void copyFrom (VariantResolver source) {
		this.label = source.label;
		this.index = source.index;
		this.resolvedValue = source.resolvedValue;
		this.resolvedKey = source.resolvedKey;
	}

}
