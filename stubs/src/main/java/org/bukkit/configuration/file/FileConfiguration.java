// Stand-in for the Paper API: a configuration read from a YAML file with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    public FileConfiguration(Map<String, Object> values) { super(values); }

    @SuppressWarnings("unchecked")
    public static FileConfiguration load(InputStream in) {
        Object root = stringKeys(new Yaml().load(in));
        return new FileConfiguration(root instanceof Map ? (Map<String, Object>) root : new LinkedHashMap<>());
    }

    /** YAML keys such as 5: become "5", as paths are strings. */
    private static Object stringKeys(Object value) {
        if (!(value instanceof Map<?, ?> map)) return value;
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(String.valueOf(k), stringKeys(v)));
        return out;
    }
}
