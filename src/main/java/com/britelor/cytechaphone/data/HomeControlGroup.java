/*
 * Access object that groups a list of appliances. The list is given at construction and can be
 * replaced through the setter; it is held by reference, not copied.
 */
package com.britelor.cytechaphone.data;

public class HomeControlGroup extends AccessObject {
	private ComfortArrayList<HomeControlAppliance> homeControlAppliances = null;

	public HomeControlGroup(Integer _id, String _name, String _state, ComfortArrayList<HomeControlAppliance> _appliances) {
		super(_id, _name, _state);
		setHomeControlAppliances(_appliances);
	}

	public ComfortArrayList<HomeControlAppliance> getHomeControlAppliances() {
		return homeControlAppliances;
	}

	public void setHomeControlAppliances(ComfortArrayList<HomeControlAppliance> _appliances) {
		homeControlAppliances = _appliances;
	}
}
