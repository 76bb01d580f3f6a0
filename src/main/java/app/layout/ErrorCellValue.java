package app.layout;

class ErrorCellValue extends BaseRecord {		
	
	ErrorCellValue(StartupOptions opt) {
	   super();
		boolean wide = opt.primary;
		// The primary or secondary flag selects record type 30 with 7 data bytes. Otherwise the record
		// is type 23 with 1 byte.
		this.sid = (wide || opt.secondary) ? 30 : 23;
		this.data = new byte[(wide || opt.secondary) ? 7 : 1];
		// error codes as stored in the record
		if ("#NULL!".equals(opt.value)) data[0] = 0;
		else if ("#DIV/0!".equals(opt.value)) data[0] = 7;
		else if ("#VALUE!".equals(opt.value)) data[0] = 15;
		else if ("#REF!".equals(opt.value)) data[0] = 23;
		else if ("#NAME?".equals(opt.value)) data[0] = 29;
		else if ("#NUM!".equals(opt.value)) data[0] = 36;
		else if ("#N/A".equals(opt.value)) data[0] = 42;
		if (opt.primary) {
		   data[1] = 2;
		}
		// Secondary sets bit 0 of data[1], so primary and secondary together give 3.
		if (opt.secondary) data[1] |= 1;
	}
	   
	
}
