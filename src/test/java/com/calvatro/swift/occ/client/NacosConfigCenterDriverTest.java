/*
 * Runs NacosConfigCenterDriver against one NacosServer process shared by all tests, which accepts
 * only the occ/secret login. Tests publish through getConfigService, read back via
 * getRawValueFromServer, and vary env() settings to check failures and service reuse.
 */
package com.calvatro.swift.occ.client;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Properties;
import java.util.Scanner;

import static org.junit.Assert.*;

public class NacosConfigCenterDriverTest {
    private static Process server;
    private static String address;
    private final NacosConfigCenterDriver driver = new NacosConfigCenterDriver();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, and the credentials match the env() defaults; the
        // java launcher runs the .java source file directly.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/NacosServer.java", "0", "occ:secret").start();
        // The server prints its port as its first output line, so this blocks until the server is
        // listening.
        address = "127.0.0.1:" + new Scanner(server.getInputStream()).nextLine();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    // The given entries first, then defaults
    private static Properties env(String... entries) {
        Properties env = new Properties();
        for (int i = 0; i < entries.length; i += 2) {
            env.setProperty(entries[i], entries[i + 1]);
        }
        // putIfAbsent keeps the caller's entries, so env("password", "wrong") overrides only the
        // password.
        env.putIfAbsent("address", address);
        env.putIfAbsent("namespace", "dev");
        env.putIfAbsent("username", "occ");
        env.putIfAbsent("password", "secret");
        return env;
    }

    @Test
    public void readsPublishedValues() throws Exception {
        Properties env = env();
        driver.getConfigService(env).publishConfig("url", null, "v1");
        driver.getConfigService(env).publishConfig("user", null, "v2");
        assertEquals("v1", driver.getRawValueFromServer(env, "url", null));
        assertEquals("v2", driver.getRawValueFromServer(env, "user", null));
        // Unknown keys get a 404 from the server, and the driver is expected to return null for
        // them.
        assertNull(driver.getRawValueFromServer(env, "none", null));
    }

    @Test
    public void failsOnWrongPasswordOrMissingNamespace() {
        assertThrows(RuntimeException.class, () -> driver.getRawValueFromServer(env("password", "wrong"), "url", null));
        Properties env = env();
        env.remove("namespace");
        // The message must name the missing property.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> driver.getRawValueFromServer(env, "url", null))
                .getMessage().contains("namespace"));
    }

    @Test
    public void oneServicePerEnvironment() {
        Object service = driver.getConfigService(env("group", "g"));
        // Passing the default username explicitly gives the same entries as leaving it out, so the
        // same service instance is expected.
        assertSame(service, driver.getConfigService(env("username", "occ", "group", "g")));
        assertNotSame(service, driver.getConfigService(env("group", "h")));
    }
}
