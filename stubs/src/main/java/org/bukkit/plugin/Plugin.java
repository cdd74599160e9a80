// Stand-in for the Paper API: a loaded plugin.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();
    Logger getLogger();
    FileConfiguration getConfig();
    void reloadConfig();
    void onEnable();
    void onDisable();
}
