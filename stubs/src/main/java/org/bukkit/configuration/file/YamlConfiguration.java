/*
 * Stand-in for the Bukkit API's YAML configuration; SnakeYAML reads and writes the file.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    /** The file's configuration; a file that is missing or can't be read gives an empty one, as on a real server. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new YamlConfiguration(withStringKeys(new Yaml().load(in)));
        } catch (IOException | YAMLException e) {
            e.printStackTrace();
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    /** Section keys become strings, so that a key such as 1 is found under the path "1". */
    private static Map<String, Object> withStringKeys(Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (data instanceof Map<?, ?> yml) {
            yml.forEach((key, value) -> map.put(String.valueOf(key), value instanceof Map ? withStringKeys(value) : value));
        }
        return map;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String text = new Yaml(options).dump(map);
        return text.equals("{}\n") ? "" : text;
    }
}
