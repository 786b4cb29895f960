/*
 * Stand-in for the host chat client's policy: its value is a Boolean for true/false, else the text.
 */
package com.ibm.collaboration.realtime.policy;

public class Policy {

	private String _value;

	Policy(String value) {
		_value = value;
	}

	public Object getAttrValue() {
		if (_value.equalsIgnoreCase("true") || _value.equalsIgnoreCase("false")) //$NON-NLS-1$ //$NON-NLS-2$
			return Boolean.valueOf(_value);
		return _value;
	}
}
