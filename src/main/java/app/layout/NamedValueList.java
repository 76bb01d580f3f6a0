package app.layout;

import app.text.codec.StringUtils;
import java.util.ArrayList;
import java.util.Iterator;

class NamedValueList extends IndexedValue2 {
ArrayList entries = new ArrayList();

public NamedValueList()
{
super();
}
@Override
int getIndex() { return 5; }
@Override
Object getValue() {
return entries;
}
/**
 * Names are compared with StringUtils.isSameReference. A missing name gives null when fl is true,
 * otherwise EmptyValue2.EMPTY.
 */
IndexedValue2 getEntry(String s, boolean fl) {
for (Iterator<NamedEntry> it = entries.iterator(); it.hasNext();) {
NamedEntry argnPair = it.next();
if (StringUtils.isSameReference(argnPair.name, s))
return argnPair.value;
}
if (fl) return null;
return EmptyValue2.EMPTY;
}
public  void put(String s, IndexedValue2 value) {
// Null is stored as EmptyValue2.EMPTY, and an existing name is updated in place, so put keeps
// one entry per name at its first position.
IndexedValue2 value1 = value != null ? value : EmptyValue2.EMPTY;
for (Iterator<NamedEntry> it = entries.iterator(); it.hasNext();) {
NamedEntry argnPair = it.next();
if (StringUtils.isSameReference(argnPair.name, s)) {
argnPair.value = value1;
return;
}
}
entries.add(new NamedEntry(s, value1));
} //put()
/**
 * Null values and values of index 0 both count as blank.
 */
boolean isBlank() {
if (entries.size() == 0) return true;
IndexedValue2 value;
for (Iterator it = entries.iterator(); it.hasNext();) {
value = ((NamedEntry) it.next()).value;
if ((value != null) && value.getIndex() != 0) return false;
}
return true;
}
public int size() {
return entries.size();
}

} // class NamedValueList
