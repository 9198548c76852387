/*
 * Carries one public self string, readable directly or through its accessors.
 */
package ch.qualario.rest.domain;

public class RestResource {

	
	public String self;

	public String getSelf() {
		return self;
	}

	public void setSelf(String self) {
		this.self = self;
	}

}
