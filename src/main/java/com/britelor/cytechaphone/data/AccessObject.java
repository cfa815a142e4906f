package com.britelor.cytechaphone.data;

/**
 * Something named in the panel's access file (a zone, user, alarm type, appliance, command),
 * known by its number, with the last state the panel reported for it.
 */
public class AccessObject {
	/**
	 * An object made with the no-argument constructor keeps these values: id -1, an empty name and
	 * state "None".
	 */
	private Integer id = -1;
	private String name = "";
	private String state = "None";

	public AccessObject() {
		super();
	}

	public AccessObject(Integer _id, String _name, String _state) {
		super();
		id = _id;
		name = _name;
		state = _state;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	/**
	 * Only the state can change after construction; the id and the name stay as given.
	 */
	public void setState(String _state) {
		state = _state;
	}
}
