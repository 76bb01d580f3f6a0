package app.layout;

/**
 * Maps one string to another (TreeNode4 passes a node's escaped name through one before keeping it).
 */
interface StringMapper {

    String map(String value);
}
