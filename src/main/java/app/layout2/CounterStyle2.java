/*
 * Turns a counter() function into a name and a numeric style code, then writes that pair as a
 * property through an RtfWriter.
 */
package app.layout2;

final class CounterStyle2 extends CounterStyle {
	private CounterStyle2(String s, int i) {
		super(s, i);
	}

	static CounterStyle2 parse(NamedFunction fu) {
		//counter
		boolean cp;
		// The function is rejected with null unless it is named counter, isSevenPairs accepts its
		// arguments, and it has exactly one or three arguments.
		if(!"counter".equals(fu.getFunctionName()))
			cp = false;
		else if(!CounterStyle.isSevenPairs(fu.getArguments()))
			cp = false;
		else if(fu.getArguments().getCount() != 1 && fu.getArguments().getCount() != 3)
			cp = false;
		else
			cp = true;
		if(!cp) return null;
		String name = CounterStyle.extractString(fu.getArguments().get(0));
		if(name == null)
			return null;

		// With one argument the style stays 0. With three, only the third is read, and an
		// unreadable third argument rejects the whole function.
		int style = 0;
		if(fu.getArguments().getCount() == 3) {
			String value = CounterStyle.extractString(fu.getArguments().get(2));
			if(value == null)
				return null;
			style = CounterStyle.toCounterCode(value);
		}
		return new CounterStyle2(name, style);
	}

	@Override
	final void visit(RtfWriter h) {
		h.writeProperty(this.getName(), this.getCode());
	}
}
