/*
 * Loads a configuration from YAML in two layers: loadConfig reads the default file, then the local
 * file, and copies every non-null field of the local result onto the default result. Subclasses
 * supply both paths and the YAML parsing by overriding getDefaultConfigPath, getLocalConfigPath
 * and yamlToConfig; the base versions return empty paths and a blank instance. The returned object
 * is a new instance, not the one loadConfig was called on.
 */
package com.splunk.alerts.alertCorrelation.config;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BaseConfig {
    private Logger LOGGER = LogManager.getLogger(BaseConfig.class);

    public Path getDefaultConfigPath() {
        return Paths.get("");
    }

    public Path getLocalConfigPath() {
        return Paths.get("");
    }

    public BaseConfig yamlToConfig(InputStream inputStream) {
        return new BaseConfig();
    }

    /**
     * A missing file is not an error: it yields a blank instance of the same config type, so the
     * merge still has an object with null fields to work on. A file that exists but cannot be read
     * raises RuntimeException.
     */
    public BaseConfig loadConfigFromFile(Path configFilePath) {
        if (Files.exists(configFilePath)) {
            LOGGER.info("Loading configuration from: {}", configFilePath);
            try (InputStream inputStream = Files.newInputStream(configFilePath)) {
                return yamlToConfig(inputStream);
            } catch (IOException e) {
                LOGGER.error("Failed to load configuration from {}", configFilePath, e);
                throw new RuntimeException("Failed to load configuration from " + configFilePath, e);
            }
        } else {
            LOGGER.warn("Configuration file not found at: {}", configFilePath);

            try {
                // Only AggregateConfig and FieldSelectorConfig are recognised; any other subclass
                // falls back to a plain BaseConfig here.
                if (this instanceof AggregateConfig) {
                    return new AggregateConfig();
                } else if (this instanceof FieldSelectorConfig) {
                    return new FieldSelectorConfig();
                } else { // Other config classes
                    return new BaseConfig();
                }

            } catch (Exception e) {
                throw new RuntimeException("Failed to create a config instance", e);
            }
        }
    }

    public BaseConfig loadConfig() {
        Path defaultConfigPath = getDefaultConfigPath();
        Path localConfigPath = getLocalConfigPath();

        BaseConfig defaultConfig = loadConfigFromFile(defaultConfigPath);
        BaseConfig localConfig = loadConfigFromFile(localConfigPath);

        return mergeConfigs(defaultConfig, localConfig);
    }

    private BaseConfig mergeConfigs(BaseConfig defaultConfig, BaseConfig localConfig) {
        // Either result can be null, for example when its YAML file is empty, and the other one
        // is then returned unchanged.
        if (localConfig == null) return defaultConfig;
        if (defaultConfig == null) return localConfig;

        try {
            // getDeclaredFields covers only the fields declared by the local object's own class,
            // not inherited ones, and each is written onto defaultConfig, which must be of the
            // same class. Example: default similarityThreshold 0.8 and delta 0.1, with local
            // similarityThreshold 0.9 and no delta, gives 0.9 and 0.1. A field with an initializer
            // is never null, so its local value always wins.
            for (Field field : localConfig.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object fieldValue = field.get(localConfig);

                // Only replace defaults if the field in local config is present
                if (fieldValue != null) {
                    // Update default values for fields that are non-null in localConfig
                    field.set(defaultConfig, fieldValue);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to merge configurations", e);
            throw new RuntimeException("Failed to merge configurations", e);
        }

        return defaultConfig;
    }

}
