/*
 * Contract for a key-value config backend: two capability flags and a raw value lookup per
 * environment, key and module.
 */
package com.calvatro.swift.occ.client;

import java.util.Properties;

public abstract class KeyValueConfigCenterDriver {
    public abstract boolean ifSupportEmptyValue();

    public abstract boolean ifSupportSlashInKey();

    public abstract String getRawValueFromServer(Properties envProperties, String key, String module);
}
