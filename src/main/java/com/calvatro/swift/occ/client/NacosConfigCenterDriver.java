/*
 * Reads raw configuration values from a Nacos server for the key-value driver base class, and
 * reports that empty values and slashes in keys are unsupported. Each read gets a ConfigService
 * from a static cache keyed by the environment properties rendered as a sorted string. A client is
 * built under a lock only the first time a set of properties is seen. Any NacosException is
 * rethrown unchecked.
 */
package com.calvatro.swift.occ.client;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.exception.NacosException;
import com.calvatro.swift.occ.client.util.MiscUtil;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class NacosConfigCenterDriver extends KeyValueConfigCenterDriver {
    @Override
    public boolean ifSupportEmptyValue() {
        return false;
    }

    @Override
    public boolean ifSupportSlashInKey() {
        return false;
    }

    // One ConfigService per distinct set of environment properties
    private static volatile ConcurrentHashMap<String, ConfigService> instanceMap = new ConcurrentHashMap<>();

    @Override
    public String getRawValueFromServer(Properties envProperties, String key, String module) {
        try {
            ConfigService configService = getConfigService(envProperties);
            // The key is sent as the data id with a null group, waiting at most 5000 ms.
            return configService.getConfig(key, null, 5000L);
        } catch (NacosException e) {
            throw new RuntimeException(e);
        }
    }

    // Builds the cache key as "k1=v1,k2=v2,..." from the environment properties
    private String getKey(Properties envProperties) {
        if (envProperties == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // Sorted by name, so the same entries give the same key in any order.
        for (Map.Entry<Object, Object> entry : new TreeMap<>(envProperties).entrySet()) {
            if (result.length() > 0) {
                result.append(",");
            }
            // For example, address=h:8848 and namespace=dev give "address=h:8848,namespace=dev",
            // since entries come in sorted order.
            result.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return result.toString();
    }

    public ConfigService getConfigService(Properties envProperties) {
        String key = getKey(envProperties);
        // The first check skips the lock on cache hits. The second check inside the lock stops two
        // threads that miss together from each building a client.
        if (!instanceMap.containsKey(key)) {
            synchronized (instanceMap) {
                if (!instanceMap.containsKey(key)) {
                    try {
                        Properties properties = new Properties();
                        properties.put("serverAddr", MiscUtil.getMandatoryEnvProperty("address", envProperties));
                        properties.put("namespace", MiscUtil.getMandatoryEnvProperty("namespace", envProperties));
                        // Username and password are optional and are passed on only when present.
                        String username = envProperties.getProperty("username");
                        if (username != null) {
                            properties.put("username", username);
                        }
                        String password = envProperties.getProperty("password");
                        if (password != null) {
                            properties.put("password", password);
                        }
                        ConfigService configService = NacosFactory.createConfigService(properties);
                        // The cache key covers every property, so properties that Nacos never
                        // receives still get a separate client.
                        instanceMap.put(key, configService);
                    } catch (NacosException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        // A failed creation throws before the put, so nothing is cached and the next call tries
        // again.
        return instanceMap.get(key);
    }
}
