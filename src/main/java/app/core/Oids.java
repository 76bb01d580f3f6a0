/*
 * Constant tree of object identifiers, each built by branching from ROOT or from an earlier
 * constant. Interface fields are implicitly public static final and initialize in declaration
 * order, so a parent must be declared above its children. BRANCH_3_2_8 chains three branch calls,
 * and ARC_1 to ARC_14 hang below it.
 */
package app.core;

/**
 * 保存预定义对象标识符的接口。
 */
public interface Oids {

    /**
     * 根对象标识符
     */
    public ObjectIdentifier ROOT = new ObjectIdentifier("1.3.36.3");

    /**
     * Appends the arc 2.1 to ROOT; the other BRANCH_ constants follow the same pattern with the
     * arcs in their names.
     */
    public ObjectIdentifier BRANCH_2_1 = ROOT.branch("2.1");

    public ObjectIdentifier BRANCH_2_2 = ROOT.branch("2.2");

    public ObjectIdentifier BRANCH_2_3 = ROOT.branch("2.3");

    public ObjectIdentifier BRANCH_3_1 = ROOT.branch("3.1");

    public ObjectIdentifier BRANCH_3_1_2 = BRANCH_3_1.branch("2");

    public ObjectIdentifier BRANCH_3_1_3 = BRANCH_3_1.branch("3");

    public ObjectIdentifier BRANCH_3_1_4 = BRANCH_3_1.branch("4");

    public ObjectIdentifier BRANCH_3_2 = ROOT.branch("3.2");

    public ObjectIdentifier BRANCH_3_2_1 = BRANCH_3_2.branch("1");

    public ObjectIdentifier BRANCH_3_2_2 = BRANCH_3_2.branch("2");

    /**
     * 3.2.8.1.1 分支
     */
    public ObjectIdentifier BRANCH_3_2_8 = ROOT.branch("3.2.8").branch("1").branch("1");

    /**
     * Each ARC_n appends the single arc n to BRANCH_3_2_8.
     */
    public ObjectIdentifier ARC_1 = BRANCH_3_2_8.branch("1");

    public ObjectIdentifier ARC_2 = BRANCH_3_2_8.branch("2");

    public ObjectIdentifier ARC_3 = BRANCH_3_2_8.branch("3");

    public ObjectIdentifier ARC_4 = BRANCH_3_2_8.branch("4");

    public ObjectIdentifier ARC_5 = BRANCH_3_2_8.branch("5");

    public ObjectIdentifier ARC_6 = BRANCH_3_2_8.branch("6");

    public ObjectIdentifier ARC_7 = BRANCH_3_2_8.branch("7");

    public ObjectIdentifier ARC_8 = BRANCH_3_2_8.branch("8");

    public ObjectIdentifier ARC_9 = BRANCH_3_2_8.branch("9");

    public ObjectIdentifier ARC_10 = BRANCH_3_2_8.branch("10");

    public ObjectIdentifier ARC_11 = BRANCH_3_2_8.branch("11");

    public ObjectIdentifier ARC_12 = BRANCH_3_2_8.branch("12");

    public ObjectIdentifier ARC_13 = BRANCH_3_2_8.branch("13");

    public ObjectIdentifier ARC_14 = BRANCH_3_2_8.branch("14");
}
