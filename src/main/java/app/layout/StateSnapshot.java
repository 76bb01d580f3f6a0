package app.layout;

class StateSnapshot
{
	private byte kind;
	short order;
	private int value;
	private Object payload;
	
	StateSnapshot(ArrayValue2 value)
	{
		// -1 marks no order. Only the second constructor sets one.
		this.order = -1;
		this.kind = value.getState();
		this.value = value.type;
		this.payload = value.value;
	}
	
	StateSnapshot(ArrayValue2 value, short order_)
	{
		this.order = -1;
		this.kind = value.getState();
		this.value = value.type;
		this.payload = value.value;
		this.order = order_;
	}
	
	/*
	* Copies the properties from this state to the given object.
	*/
	
	void saveTo(ArrayValue2 dst)
	{
		// The order is neither saved nor restored, only the kind, value and payload.
		dst.setState(this.kind);
		dst.type = this.value;
		dst.value = this.payload;
	}
	
	/*
	* Copies all the properties from the given object to this state.
	*/
	void restoreFrom(ArrayValue2 src)
	{
		this.kind = src.getState();
		this.value = src.type;
		this.payload = src.value;
	}
}
