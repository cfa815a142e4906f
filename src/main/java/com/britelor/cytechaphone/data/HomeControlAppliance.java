/*
 * Access object for one appliance, holding its command list, a feedback string and a flag that
 * records whether a reply has arrived.
 */
package com.britelor.cytechaphone.data;

public class HomeControlAppliance extends AccessObject {
	/**
	 * Stays null after the no-argument constructor until setCommands is called.
	 */
	private ComfortArrayList<HomeControlApplianceCmd> commands = null;
	private String hcaFeedback = "";
	private boolean didWeGetAReply = false;

	public HomeControlAppliance() {
		super();
		this.setState("None");
	}

	public HomeControlAppliance(Integer _id, String _name, String _state, String _hcaFeedback, ComfortArrayList<HomeControlApplianceCmd> _commands) {
		super(_id, _name, _state);
		
		this.setCommands(_commands);
		hcaFeedback = _hcaFeedback;
	}

	/**
	 * The three methods share one flag: zeroReply clears it and setReply raises it. notGotReply
	 * returns true from construction, and again after each zeroReply, until setReply is called.
	 */
	public void zeroReply() {
		didWeGetAReply = false;
	}

	public void setReply() {
		didWeGetAReply = true;
	}

	public boolean notGotReply() {
		return !didWeGetAReply;
	}

	public ComfortArrayList<HomeControlApplianceCmd> getCommands() {
		return commands;
	}

	public void setCommands(ComfortArrayList<HomeControlApplianceCmd> _commands) {
		commands = _commands;
	}

	public String getHcaFeedback() {
		return hcaFeedback;
	}

	public void setHcaFeedback(String hcaFback) {
		hcaFeedback = hcaFback;
	}
}
