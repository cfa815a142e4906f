/*
 * Command access object; the no-argument constructor gives it the state "None".
 */
package com.britelor.cytechaphone.data;

public class HomeControlApplianceCmd extends AccessObject {

	public HomeControlApplianceCmd() {
		super();
		this.setState("None");
	}

	public HomeControlApplianceCmd(Integer _id, String _name, String _state) {
		super(_id, _name, _state);
		
	}
}
