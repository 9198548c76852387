/*
 * Holds up to ten values of one type in fixed, numbered slots, each read and written through its
 * own getter and setter. Slots are independent and start as null, so a caller fills only as many
 * as it needs and reads unset ones as null.
 */
package ch.qualario.rest.domain;

public class RestPack<T> {

	/**
	 * Numbering starts at one, and no count is kept, so an unused slot is known only by being
	 * null.
	 */
	protected T element1;
	protected T element2;
	protected T element3;
	protected T element4;
	protected T element5;
	protected T element6;
	protected T element7;
	protected T element8;
	protected T element9;
	protected T element10;

	public T getElement1() {
		return element1;
	}

	public void setElement1(T element1) {
		this.element1 = element1;
	}

	public T getElement2() {
		return element2;
	}

	public void setElement2(T element2) {
		this.element2 = element2;
	}

	public T getElement3() {
		return element3;
	}

	public void setElement3(T element3) {
		this.element3 = element3;
	}

	public T getElement4() {
		return element4;
	}

	public void setElement4(T element4) {
		this.element4 = element4;
	}

	public T getElement5() {
		return element5;
	}

	public void setElement5(T element5) {
		this.element5 = element5;
	}

	public T getElement6() {
		return element6;
	}

	public void setElement6(T element6) {
		this.element6 = element6;
	}

	public T getElement7() {
		return element7;
	}

	public void setElement7(T element7) {
		this.element7 = element7;
	}

	public T getElement8() {
		return element8;
	}

	public void setElement8(T element8) {
		this.element8 = element8;
	}

	public T getElement9() {
		return element9;
	}

	public void setElement9(T element9) {
		this.element9 = element9;
	}

	public T getElement10() {
		return element10;
	}

	public void setElement10(T element10) {
		this.element10 = element10;
	}

}
