/*
 * Holds two bytes read one after another from a DataReader2, first then second.
 */
package app.core;

final class BytePair {
	public byte first;
	public byte second;

	public static BytePair read(DataReader2 st){
		BytePair pnum = new BytePair();
		pnum.first = st.readByte();
		pnum.second = st.readByte();
		return pnum;
	}
}
