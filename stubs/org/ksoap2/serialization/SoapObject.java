// Stand-in for ksoap2 (no registry serves it): a SOAP operation and its parameters.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	public final String namespace;
	public final String name;
	public final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(PropertyInfo property) {
		properties.add(property);
	}
}
