/*
 * Host callback that reads strings from its own table and creates one ScratchLists on the first
 * getLazyMap call, returning the same one afterwards. It forwards each emitted font program to the
 * owning FontFaceBuilder's addFontFile, and does nothing when there is no owner.
 */
package app.layout2;

import app.core.HostSink;
import app.core.ScratchLists;
import app.core.FontProgram;

final class ScriptHost implements HostSink {
	private StringTable textBuffer;
	private FontFaceBuilder owner;
	private ScratchLists lazyMap = null;

	ScriptHost(FontFaceBuilder owner) {
		this.owner = owner;
		this.textBuffer = new StringTable();
	}

	@Override
	public final String getString(int index) {
		return this.textBuffer.getString(index);
	}

	@Override
	public final ScratchLists getLazyMap() {
		if (this.lazyMap == null) {
			this.lazyMap = new ScratchLists();
		}

		return this.lazyMap;
	}

	@Override
	public final void emit(String name, FontProgram face, boolean option) {
		FontFaceBuilder builder = this.owner;
		if (builder != null) {
			builder.addFontFile(name, face, option);
		}

	}
}
