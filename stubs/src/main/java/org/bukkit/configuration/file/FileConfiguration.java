/*
 * Stand-in for the Bukkit API's file configuration: a configuration with defaults that reads fall back on, and that
 * save writes in too when copyDefaults is set.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private final Map<String, Object> defaultValues = new LinkedHashMap<>();
    private final ConfigurationSection defaults = new ConfigurationSection(defaultValues);
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    protected FileConfiguration(Map<String, Object> map) {
        super(map);
    }

    public void addDefault(String path, Object value) {
        defaults.set(path, value);
    }

    @Override
    public Object get(String path) {
        Object value = super.get(path);
        return value != null ? value : defaults.get(path);
    }

    public FileConfigurationOptions options() {
        return options;
    }

    /** Writes the configuration as UTF-8, making the folders on the way. */
    public void save(File file) throws IOException {
        if (options.copyDefaults()) {
            copy(defaultValues, map);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public abstract String saveToString();

    /** Puts each default that the configuration lacks into it; what it holds stays. */
    @SuppressWarnings("unchecked")
    private static void copy(Map<String, Object> from, Map<String, Object> into) {
        from.forEach((key, value) -> {
            if (value instanceof Map) {
                into.putIfAbsent(key, new LinkedHashMap<String, Object>());
                if (into.get(key) instanceof Map) {
                    copy((Map<String, Object>) value, (Map<String, Object>) into.get(key));
                }
            } else {
                into.putIfAbsent(key, value);
            }
        });
    }
}
