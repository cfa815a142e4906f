/*
 * Access object built from an id and name, with its state set to "None" at construction.
 */
package com.britelor.cytechaphone.data;

public class AuthorisedUser extends AccessObject {

	public AuthorisedUser(Integer _id, String _name) {
		super(_id, _name, "None");
		
	}
}
