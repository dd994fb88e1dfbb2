/* Stand-in for ksoap2 (not served): the SOAP 1.2 client members that WSClient calls, written from its use. */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
    private final String mNamespace;
    private final String mName;
    private final Map<String, Object> mProperties = new LinkedHashMap<String, Object>();

    public SoapObject(String namespace, String name) {
        mNamespace = namespace;
        mName = name;
    }

    public SoapObject addProperty(String name, Object value) {
        mProperties.put(name, value);
        return this;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName;
    }

    public Map<String, Object> getProperties() {
        return mProperties;
    }
}
