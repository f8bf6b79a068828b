package com.calvatro.swift.occ.client;

import java.util.Properties;

// A config center driver that reads raw values by key; the rest of the client calls it.
public abstract class KeyValueConfigCenterDriver {
    public abstract boolean ifSupportEmptyValue();

    public abstract boolean ifSupportSlashInKey();

    public abstract String getRawValueFromServer(Properties envProperties, String key, String module);
}
