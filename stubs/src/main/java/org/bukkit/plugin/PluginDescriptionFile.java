/*
 * Stand-in for the Bukkit API's plug-in description: what plugin.yml says of the plug-in, its commands and the
 * defaults of its permissions.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, String> commandPermissions = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream in) {
        Map<String, Object> yml = new Yaml().load(in);
        name = (String) yml.get("name");
        version = String.valueOf(yml.get("version"));
        main = (String) yml.get("main");
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
        commands.forEach((command, keys) -> commandPermissions.put(command, (String) keys.get("permission")));
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of());
        permissions.forEach((permission, keys) -> permissionDefaults.put(permission, String.valueOf(keys.get("default"))));
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /** Each declared command, with the permission it asks for or null. */
    public Map<String, String> getCommandPermissions() {
        return commandPermissions;
    }

    /** Each declared permission with its default: true, false, op or not op. */
    public Map<String, String> getPermissionDefaults() {
        return permissionDefaults;
    }
}
