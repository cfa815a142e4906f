/*
 * Access object built from an id and name, with its state set to "None".
 */
package com.britelor.cytechaphone.data;

public class Authorisation extends AccessObject {

	public Authorisation(Integer _id, String _name) {
		super(_id, _name, "None");
		
	}
}
