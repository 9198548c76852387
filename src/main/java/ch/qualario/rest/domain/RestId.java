/*
 * Holds one identifier of type T, set by its constructor.
 */
package ch.qualario.rest.domain;

public class RestId<T> {

	protected T id;
	
	public RestId(T id) {
		this.id = id;
	}

}
