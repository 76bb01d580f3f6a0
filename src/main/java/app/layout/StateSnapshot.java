package app.layout;

class StateSnapshot
{
	private byte kind;
	short order;
	private int value;
	private Object payload;
	
	StateSnapshot(PackedBlockPos value)
	{
		// -1 marks no order. Only the second constructor sets one.
		this.order = -1;
		this.kind = value.readByte();
		this.value = value.value;
		this.payload = value.payload;
	}
	
	StateSnapshot(PackedBlockPos value, short order_)
	{
		this.order = -1;
		this.kind = value.readByte();
		this.value = value.value;
		this.payload = value.payload;
		this.order = order_;
	}
	
	/*
	* Copies the properties from this state to the given object.
	*/
	
	void saveTo(PackedBlockPos dst)
	{
		// The order is neither saved nor restored, only the kind, value and payload.
		dst.writeByte(this.kind);
		dst.value = this.value;
		dst.payload = this.payload;
	}
	
	/*
	* Copies all the properties from the given object to this state.
	*/
	void restoreFrom(PackedBlockPos src)
	{
		this.kind = src.readByte();
		this.value = src.value;
		this.payload = src.payload;
	}
}
