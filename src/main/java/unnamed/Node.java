/*
 * Carries a one-byte id that is fixed when the node is made.
 */
package unnamed;

/**
 * A node known by its id; a DelegatingNode hands its work on to another node.
 */
public class Node {

	public final byte id;

	public Node(byte id) {
		this.id = id;
	}
}
