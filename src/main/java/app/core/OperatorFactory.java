/*
 * Maps an integer operator code to the handler that a charstring interpreter applies, and is
 * itself a handler whose apply does nothing. Several codes can share one handler object, and
 * paired variants of one handler (NEGATIVE and POSITIVE, horizontal and vertical, curveLine and
 * lineCurve, pairsLast and pairsFirst) are chosen by distinct codes.
 */
package app.core;

class OperatorFactory extends ActionHandler {
	/**
	 * Shared INSTANCE handlers are returned for most codes. LegacyOperator, EndTextOperator (the
	 * reserved codes) and OperatorFactory are created anew on each call.
	 */
	public static OperatorFactory forOperator(int value) {
		// Shared handlers are returned by identity, so forOperator(1) and forOperator(1202) give
		// the same OddIndexFilter object, and 19 and 20 both give OperandClearOperator. Codes that
		// appear nowhere below, such as 2, 12, 15, 17, 28, 1219, 1225, 1231 and 1232, fall through
		// to the reserved-code path after the switch.
		switch (value) {
		case 1:
		case 3:
		case 18:
		case 23:
		case 1201:
		case 1202:
			return OddIndexFilter.INSTANCE;
		case 4:
			return AxisOffsetFilter.NEGATIVE;
		case 5:
			return LinePairPathOp.instance;
		case 6:
			return AlternatingAxisOp.horizontal;
		case 7:
			return AlternatingAxisOp.vertical;
		case 8:
			return CurveCommand.INSTANCE;
		case 9:
		case 13:
		case 1207:
		case 1233:
			// A new LegacyOperator for every lookup, so two calls with code 9 yield two distinct
			// objects.
			return new LegacyOperator();
		case 10:
			return LocalSubrCallOperator.INSTANCE;
		case 11:
			return UnknownOperation.INSTANCE;
		case 14:
			return CubicSegmentFactory.instance;
		case 16:
			return BlendOperator.INSTANCE;
		case 19:
		case 20:
			return OperandClearOperator.INSTANCE;
		case 21:
			return TwoArgFunction.INSTANCE;
		case 22:
			return AxisOffsetFilter.POSITIVE;
		case 24:
			return MixedSegmentOperator.curveLine;
		case 25:
			return MixedSegmentOperator.lineCurve;
		case 26:
			return CurveToOperator.pairsLast;
		case 27:
			return CurveToOperator.pairsFirst;
		case 29:
			return ResourceOperator.INSTANCE;
		case 30:
			return QuadStripDrawer.verticalFirst;
		case 31:
			return QuadStripDrawer.horizontalFirst;
		case 1200:
			// Code 1200 gives a plain OperatorFactory, whose apply leaves the interpreter
			// untouched: the code is accepted and ignored rather than ending the charstring as an
			// unlisted code does.
			return new OperatorFactory();
		case 1203:
			return LogicalAndOperator.INSTANCE;
		case 1204:
			return StateRule.INSTANCE;
		case 1205:
			return LogicalNotOperator.INSTANCE;
		case 1206:
			return HeaderOperator.INSTANCE;
		case 1208:
			return FixedCodeOperator.INSTANCE;
		case 1209:
			return AbsLengthOp.INSTANCE;
		case 1210:
			return StackAddOperator.INSTANCE;
		case 1211:
			return ElapsedTimeStep.INSTANCE;
		case 1212:
			return DivideOperator.INSTANCE;
		case 1213:
			return LoadOperator.INSTANCE;
		case 1214:
			return NegateOperator.INSTANCE;
		case 1215:
			return EqualsOperator.INSTANCE;
		case 1216:
			return ResetGraphicsState.INSTANCE;
		case 1217:
			return EmptyOperator.INSTANCE;
		case 1218:
			return ClosePathOp.instance;
		case 1220:
			return PutOperator.INSTANCE;
		case 1221:
			return GetOperator.INSTANCE;
		case 1222:
			return ConditionalSelectOp.INSTANCE;
		case 1223:
			return RandomOperator.INSTANCE;
		case 1224:
			return ElementCountSizer.INSTANCE;
		case 1226:
			return SquareRootOp.INSTANCE;
		case 1227:
			return DupOperation.INSTANCE;
		case 1228:
			return SwapOperands.INSTANCE;
		case 1229:
			return ExchOperator.INSTANCE;
		case 1230:
			return RollOperator.INSTANCE;
		case 1234:
			return ConcatMatrixOperator.INSTANCE;
		case 1235:
			return CubicCurveOperator.instance;
		case 1236:
			return ColorMatrixFilter.INSTANCE;
		case 1237:
			return ClosingCurveCommand.INSTANCE;
		}

		// Any code not listed is reserved: it ends the charstring.
		return new EndTextOperator();
	}

	/**
	 * Empty apply, the behaviour used for code 1200.
	 */
	@Override
	public void apply(CharStringInterpreter interpreter) {
		// no effect
	}

}
