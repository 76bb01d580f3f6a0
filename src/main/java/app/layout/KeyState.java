package app.layout;

/**
 * The header fields of a picture's store entry (the BLIP store entry a PictureRecord reads and
 * writes): the picture type codes for Windows and Mac (versionMajor, versionMinor), the 16-byte id
 * of the picture data (key), a tag (flags), the reference count (sequence), three single-byte
 * fields (reserved1 at byte 32 - written back at byte 40 -, reserved2, reserved3) and the id of an
 * entry whose data follows as a separate record (uid, 16 zero bytes until set).
 */
class KeyState {
	byte versionMajor;
	byte versionMinor;
	/** The 16-byte id of the picture data. */
	byte[] key;
	/** Read as an unsigned 16-bit value, written back as two bytes. */
	int flags;
	int sequence;
	byte reserved1;
	byte reserved2;
	byte reserved3;
	byte[] uid;

	/** Takes every field of other; the id arrays are copied, not shared. */
	void copyFrom(KeyState other) {
		this.versionMajor = other.versionMajor;
		this.versionMinor = other.versionMinor;
		this.key = other.key == null ? null : other.key.clone();
		this.flags = other.flags;
		this.sequence = other.sequence;
		this.reserved1 = other.reserved1;
		this.reserved2 = other.reserved2;
		this.reserved3 = other.reserved3;
		this.uid = other.uid == null ? null : other.uid.clone();
	}
}
