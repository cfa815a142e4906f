/*
 * Access object whose no-argument constructor starts it in the state "OFF".
 */
package com.britelor.cytechaphone.data;

public class Zone extends AccessObject {

	public Zone() {
		super();
		this.setState("OFF");
	}

	public Zone(Integer _id, String _name, String _state) {
		super(_id, _name, _state);
		
	}
}
