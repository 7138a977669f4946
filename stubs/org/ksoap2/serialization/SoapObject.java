// Stand-in for the ksoap2 SOAP client, which no registry here serves: an element that holds elements,
// or none. An element read from an answer carries no type, so it is named anyType as in ksoap2.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> properties = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		properties.add(value);
		return this;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index);
	}

	public Object getProperty(String name) {
		int index = propertyNames.indexOf(name);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return properties.get(index);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (int i = 0; i < properties.size(); i++) {
			text.append(propertyNames.get(i)).append('=').append(properties.get(i)).append("; ");
		}
		return text.append('}').toString();
	}
}
