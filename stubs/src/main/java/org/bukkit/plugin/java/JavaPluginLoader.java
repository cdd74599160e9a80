// Stand-in for the Paper server: loads a plugin from a jar or a classes folder by its plugin.yml (name, main, commands).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public final class JavaPluginLoader {
    private JavaPluginLoader() {}

    public static JavaPlugin loadPlugin(Path jarOrFolder, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jarOrFolder.toUri().toURL()}, JavaPluginLoader.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException("No plugin.yml in " + jarOrFolder);
        Map<String, Object> description;
        try (InputStream in = yml.openStream()) {
            description = new Yaml().load(in);
        }
        // Unlike Paper, this loader checks no version or other plugin.yml field, and a missing
        // name or main is not reported as an invalid description.
        JavaPlugin plugin = loader.loadClass((String) description.get("main")).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.name = (String) description.get("name");
        plugin.loader = loader;
        plugin.dataFolder = new File(pluginsFolder, plugin.name);
        if (description.get("commands") instanceof Map<?, ?> commands) {
            for (Object command : commands.keySet()) plugin.commands.put(command.toString(), new PluginCommand(command.toString(), plugin));
        }
        return plugin;
    }
}
