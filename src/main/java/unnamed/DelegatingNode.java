/*
 * Node subclass that stores another Node next to its byte id.
 */
package unnamed;

public class DelegatingNode extends Node {

	public final Node delegate;

	public DelegatingNode(byte id, Node delegate) {
		super(id);
		this.delegate = delegate;
	}

}
