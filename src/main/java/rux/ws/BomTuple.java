package rux.ws;

/**
 * Base of the rux.bom wrappers: each holds one Tuple from a server response (or one it built
 * itself) and reads its fields by key. It wraps a Tuple rather than being one, so subclasses keep
 * their own getType() and other getters.
 */
public abstract class BomTuple {

	/**
	 * Stays null unless a subclass assigns it; getTuple then returns null.
	 */
	protected Tuple tuple;

	public Tuple getTuple() {
		return tuple;
	}
}
