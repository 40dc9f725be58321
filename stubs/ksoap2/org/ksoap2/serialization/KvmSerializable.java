// Stand-in for ksoap2's KvmSerializable (the library is not served): only the members this app calls.
package org.ksoap2.serialization;

/** Indexed access to the properties of a SOAP object. */
public interface KvmSerializable {
    int getPropertyCount();

    Object getProperty(int index);
}
