package com.calvatro.swift.occ.client;

import java.io.FileReader;
import java.util.Properties;

// Prints the raw value of key args[1] for the environment in properties file args[0]
public class Example {
    public static void main(String[] args) throws Exception {
        Properties env = new Properties();
        env.load(new FileReader(args[0]));
        System.out.println(new NacosConfigCenterDriver().getRawValueFromServer(env, args[1], null));
    }
}
