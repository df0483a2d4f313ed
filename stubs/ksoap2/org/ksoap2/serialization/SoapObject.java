/*
 * Stand-in for the ksoap2 SOAP client, which no registry here serves: only the members that
 * service/BaseService and service/CompleteService use. See README.md, "Stand-ins".
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML element of a SOAP body: a name in a namespace, with named child values in order.
 */
public class SoapObject {

    private final String namespace;
    private final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /** The form "name{child=value; child=value; }". */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(name).append('{');
        for (int i = 0; i < names.size(); i++) {
            builder.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return builder.append('}').toString();
    }
}
