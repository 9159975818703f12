/*
 * Binary tree node with level, index and size counters, a label and left and right children.
 */
package unnamed;

public final class TreeNode {

	public int level;
	public int index;
	public int size;

	public TreeNode left;
	public TreeNode right;

	public String label;
}
