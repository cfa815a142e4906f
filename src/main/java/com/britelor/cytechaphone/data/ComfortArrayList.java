/*
 * List of access objects that adds a linear search by id.
 */
package com.britelor.cytechaphone.data;

import java.util.ArrayList;

public class ComfortArrayList<E extends AccessObject> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	/**
	 * An int argument selects this overload, which returns the first matching index or -1; an
	 * Integer argument resolves to ArrayList.indexOf(Object) instead.
	 */
	public int indexOf(int id) {
		for (int i = 0; i < this.size(); i++) {
			AccessObject a = this.get(i);
			if (a.getId() == id) {
				return i;
			}
		}
		return -1;
	}
}
