// Stand-in for ksoap2's SoapObject (the library is not served): only the members this app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A SOAP request (method call) or a parsed complex response element with ordered properties. */
public class SoapObject implements KvmSerializable {
    private final String namespace;
    private final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String methodName) {
        this.namespace = namespace;
        this.name = methodName;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getPropertyCount() {
        return properties.size();
    }

    @Override
    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties) sb.append(p.name).append('=').append(p.value).append("; ");
        return sb.append('}').toString();
    }
}
