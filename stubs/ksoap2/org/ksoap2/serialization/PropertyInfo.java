// Stand-in for ksoap2's PropertyInfo (the library is not served): only the members this app calls.
package org.ksoap2.serialization;

/** A named, typed value sent as one child element of a SOAP request. */
public class PropertyInfo {
    public String name;
    public Object type;
    public Object value;

    public PropertyInfo() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + " : " + value;
    }
}
