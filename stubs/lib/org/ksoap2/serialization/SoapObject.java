// Stand-in for ksoap2-android (served only from its own repository, which cannot be reached
// here): real SOAP 1.1 over HTTP for the calls this app makes.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A named element with its properties in order: text values, or nested SoapObjects. */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append("{");
        for (int i = 0; i < propertyValues.size(); i++)
            text.append(propertyNames.get(i)).append("=").append(propertyValues.get(i)).append("; ");
        return text.append("}").toString();
    }
}
