/*
 * Looks up a required environment property, throwing IllegalArgumentException naming the property
 * when it is absent or the Properties object itself is null.
 */
package com.calvatro.swift.occ.client.util;

import java.util.Properties;

public class MiscUtil {
    public static String getMandatoryEnvProperty(String name, Properties envProperties) {
        String value = envProperties == null ? null : envProperties.getProperty(name);
        if (value == null) {
            throw new IllegalArgumentException("Missing mandatory environment property: " + name);
        }
        return value;
    }
}
