package com.britelor.cytechaphone.data;

/**
 * An alarm type that no detector raises (duress, panic, power fail...): its report names a user
 * rather than a zone.
 */
public class NonDetectorAlarm extends AccessObject {
	private final String alarmTypeName;

	public NonDetectorAlarm(Integer _number, String _name, String _alarmTypeName) {
		// It starts in state "None", the same as a default AccessObject, until a report sets it.
		super(_number, _name, "None");
		alarmTypeName = _alarmTypeName;
	}
}
