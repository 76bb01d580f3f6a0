/*
 * Lazily creates and merges shape layers that all receive the store's ChartModel. Each getter
 * builds its layer on first call and returns the same instance afterwards, and copyFrom walks
 * every field of another store, creating a matching layer here only when the source has one.
 * Layers are never cleared or replaced once made, so callers share whatever state a layer
 * accumulates.
 */
package app.layout;

/**
 * Holds thirty shape layers that are created on first access and share one
 * context.
 */
class ShapeStore {
	/**
	 * Passed to every ShapeLayer this store creates, including those made while merging from
	 * another store; the source store's context is not used.
	 */
	private ChartModel context;

	/**
	 * Reached through getSlotA to getSlotE, not through the getLayer methods.
	 */
	private ShapeLayer layerA;
	private ShapeLayer layerB;
	private ShapeLayer layerC;
	private ShapeLayer layerD;
	private ShapeLayer layerE;

	/**
	 * These suffixed fields back getLayerB to getLayerG; getLayerG, for instance, returns layerG1.
	 */
	private ShapeLayer layerB1;
	private ShapeLayer layerC1;
	private ShapeLayer layerD1;
	private ShapeLayer layerE1;
	private ShapeLayer layerF1;
	private ShapeLayer layerG1;
	/**
	 * Fields layerH to layerZ each back the getter with the same letter.
	 */
	private ShapeLayer layerH;
	private ShapeLayer layerI;
	private ShapeLayer layerJ;
	private ShapeLayer layerK;
	private ShapeLayer layerL;
	private ShapeLayer layerM;
	private ShapeLayer layerN;
	private ShapeLayer layerO;
	private ShapeLayer layerP;
	private ShapeLayer layerQ;
	private ShapeLayer layerR;
	private ShapeLayer layerS;
	private ShapeLayer layerT;
	private ShapeLayer layerU;
	private ShapeLayer layerV;
	private ShapeLayer layerW;
	private ShapeLayer layerX;
	private ShapeLayer layerY;
	private ShapeLayer layerZ;

	/**
	 * ctor with the context shared by all layers
	 */
	public ShapeStore(ChartModel cx) {
		context = cx;
	}

	/**
	 * A null field is filled once with a new layer on this store's context, so repeated calls
	 * return the same object.
	 */
	public ShapeLayer getLayerW() {
		if (layerW == null) {
			layerW = new ShapeLayer(context);
		}
		return layerW;
	}

	public ShapeLayer getLayerX() {
		if (layerX == null) {
			layerX = new ShapeLayer(context);
		}
		return layerX;
	}

	public ShapeLayer getLayerY() {
		if (layerY == null) {
			layerY = new ShapeLayer(context);
		}
		return layerY;
	}

	public ShapeLayer getLayerZ() {
		if (layerZ == null) {
			layerZ = new ShapeLayer(context);
		}
		return layerZ;
	}

	/**
	 * getSlotA returns layerA while getLayerB returns layerB1, so the two letter families never
	 * share a layer.
	 */
	public ShapeLayer getSlotA() {
		if (layerA == null) {
			layerA = new ShapeLayer(context);
		}
		return layerA;
	}

	public ShapeLayer getSlotB() {
		if (layerB == null) {
			layerB = new ShapeLayer(context);
		}
		return layerB;
	}

	public ShapeLayer getSlotC() {
		if (layerC == null) {
			layerC = new ShapeLayer(context);
		}
		return layerC;
	}

	public ShapeLayer getSlotD() {
		if (layerD == null) {
			layerD = new ShapeLayer(context);
		}
		return layerD;
	}

	public ShapeLayer getSlotE() {
		if (layerE == null) {
			layerE = new ShapeLayer(context);
		}
		return layerE;
	}

	public ShapeLayer getLayerG() {
		if (layerG1 == null) {
			layerG1 = new ShapeLayer(context);
		}
		return layerG1;
	}

	// merges every layer that exists in source into the matching layer here
	void copyFrom(ShapeStore source, ReferenceMapper cxTo) {
		// Merge order is the suffixed layers B1 to G1, then H to Z, then A to E; every merge goes
		// through the getter so a missing target layer is created first, and cxTo is passed to
		// each merge unchanged. If the source holds only layerH and layerA, this store gains or
		// reuses exactly those two and its other fields stay as they were.
		if (source.layerB1 != null) {
			getLayerB().merge(source.layerB1, cxTo);
		}
		if (source.layerC1 != null) {
			getLayerC().merge(source.layerC1, cxTo);
		}
		if (source.layerD1 != null) {
			getLayerD().merge(source.layerD1, cxTo);
		}
		if (source.layerE1 != null) {
			getLayerE().merge(source.layerE1, cxTo);
		}
		if (source.layerF1 != null) {
			getLayerF().merge(source.layerF1, cxTo);
		}
		if (source.layerG1 != null) {
			getLayerG().merge(source.layerG1, cxTo);
		}
		if (source.layerH != null) {
			getLayerH().merge(source.layerH, cxTo);
		}
		if (source.layerI != null) {
			getLayerI().merge(source.layerI, cxTo);
		}
		if (source.layerJ != null) {
			getLayerJ().merge(source.layerJ, cxTo);
		}
		if (source.layerK != null) {
			getLayerK().merge(source.layerK, cxTo);
		}
		if (source.layerL != null) {
			getLayerL().merge(source.layerL, cxTo);
		}
		if (source.layerM != null) {
			getLayerM().merge(source.layerM, cxTo);
		}
		if (source.layerN != null) {
			getLayerN().merge(source.layerN, cxTo);
		}
		if (source.layerO != null) {
			getLayerO().merge(source.layerO, cxTo);
		}
		if (source.layerP != null) {
			getLayerP().merge(source.layerP, cxTo);
		}
		if (source.layerQ != null) {
			getLayerQ().merge(source.layerQ, cxTo);
		}
		if (source.layerR != null) {
			getLayerR().merge(source.layerR, cxTo);
		}
		if (source.layerS != null) {
			getLayerS().merge(source.layerS, cxTo);
		}
		if (source.layerT != null) {
			getLayerT().merge(source.layerT, cxTo);
		}
		if (source.layerU != null) {
			getLayerU().merge(source.layerU, cxTo);
		}
		if (source.layerV != null) {
			getLayerV().merge(source.layerV, cxTo);
		}
		if (source.layerW != null) {
			getLayerW().merge(source.layerW, cxTo);
		}
		if (source.layerX != null) {
			getLayerX().merge(source.layerX, cxTo);
		}
		if (source.layerY != null) {
			getLayerY().merge(source.layerY, cxTo);
		}
		if (source.layerZ != null) {
			getLayerZ().merge(source.layerZ, cxTo);
		}
		// The plain A to E layers merge last, through getSlotA to getSlotE.
		if (source.layerA != null) {
			getSlotA().merge(source.layerA, cxTo);
		}
		if (source.layerB != null) {
			getSlotB().merge(source.layerB, cxTo);
		}
		if (source.layerC != null) {
			getSlotC().merge(source.layerC, cxTo);
		}
		if (source.layerD != null) {
			getSlotD().merge(source.layerD, cxTo);
		}
		if (source.layerE != null) {
			getSlotE().merge(source.layerE, cxTo);
		}
	}

	/**
	 * getLayerD is backed by layerD1, not by layerD, which getSlotD returns.
	 */
	public ShapeLayer getLayerD() {
		if (layerD1 == null) {
			layerD1 = new ShapeLayer(context);
		}
		return layerD1;
	}

	public ShapeLayer getLayerU() {
		if (layerU == null) {
			layerU = new ShapeLayer(context);
		}
		return layerU;
	}

	/**
	 * getLayerB through getLayerF each return the field with suffix 1 for their letter.
	 */
	public ShapeLayer getLayerB() {
		if (layerB1 == null) {
			layerB1 = new ShapeLayer(context);
		}
		return layerB1;
	}

	public ShapeLayer getLayerC() {
		if (layerC1 == null) {
			layerC1 = new ShapeLayer(context);
		}
		return layerC1;
	}

	public ShapeLayer getLayerE() {
		if (layerE1 == null) {
			layerE1 = new ShapeLayer(context);
		}
		return layerE1;
	}

	public ShapeLayer getLayerF() {
		if (layerF1 == null) {
			layerF1 = new ShapeLayer(context);
		}
		return layerF1;
	}

	public ShapeLayer getLayerH() {
		if (layerH == null) {
			layerH = new ShapeLayer(context);
		}
		return layerH;
	}

	public ShapeLayer getLayerI() {
		if (layerI == null) {
			layerI = new ShapeLayer(context);
		}
		return layerI;
	}

	public ShapeLayer getLayerJ() {
		if (layerJ == null) {
			layerJ = new ShapeLayer(context);
		}
		return layerJ;
	}

	public ShapeLayer getLayerK() {
		if (layerK == null) {
			layerK = new ShapeLayer(context);
		}
		return layerK;
	}

	public ShapeLayer getLayerL() {
		if (layerL == null) {
			layerL = new ShapeLayer(context);
		}
		return layerL;
	}

	public ShapeLayer getLayerM() {
		if (layerM == null) {
			layerM = new ShapeLayer(context);
		}
		return layerM;
	}

	public ShapeLayer getLayerN() {
		if (layerN == null) {
			layerN = new ShapeLayer(context);
		}
		return layerN;
	}

	public ShapeLayer getLayerO() {
		if (layerO == null) {
			layerO = new ShapeLayer(context);
		}
		return layerO;
	}

	public ShapeLayer getLayerP() {
		if (layerP == null) {
			layerP = new ShapeLayer(context);
		}
		return layerP;
	}

	public ShapeLayer getLayerQ() {
		if (layerQ == null) {
			layerQ = new ShapeLayer(context);
		}
		return layerQ;
	}

	public ShapeLayer getLayerR() {
		if (layerR == null) {
			layerR = new ShapeLayer(context);
		}
		return layerR;
	}

	public ShapeLayer getLayerS() {
		if (layerS == null) {
			layerS = new ShapeLayer(context);
		}
		return layerS;
	}

	public ShapeLayer getLayerT() {
		if (layerT == null) {
			layerT = new ShapeLayer(context);
		}
		return layerT;
	}

	/**
	 * Until this getter is called, layerV stays null, and copyFrom from this store treats it as
	 * nothing to merge.
	 */
	public ShapeLayer getLayerV() {
		if (layerV == null) {
			layerV = new ShapeLayer(context);
		}
		return layerV;
	}
}
