// Stand-in for the Paper API: the base of a plugin: name, console logger, data folder plugins/<name>/,
// config.yml (the jar's copy written as the default), and the commands its plugin.yml declares.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin, CommandExecutor {
    String name;
    File dataFolder;
    URLClassLoader loader;
    final Map<String, PluginCommand> commands = new HashMap<>();
    private Logger logger;
    private FileConfiguration config;

    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        for (Plugin p : Bukkit.getPluginManager().getPlugins()) if (type.isInstance(p)) return type.cast(p);
        throw new IllegalArgumentException(type.getName() + " is not loaded");
    }

    @Override public String getName() { return name; }
    public PluginCommand getCommand(String command) { return commands.get(command.toLowerCase()); }

    @Override
    public Logger getLogger() {
        if (logger == null) {
            logger = Logger.getAnonymousLogger();
            logger.setUseParentHandlers(false);
            logger.addHandler(new Handler() {
                @Override public void publish(LogRecord r) {
                    Bukkit.getServer().log("[" + name + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + r.getMessage());
                }
                @Override public void flush() {}
                @Override public void close() {}
            });
        }
        return logger;
    }

    /** Writes the jar's config.yml to the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        URL resource = loader.findResource("config.yml");
        // A jar without config.yml is skipped quietly here; Bukkit's saveDefaultConfig throws
        // IllegalArgumentException when none is embedded.
        if (file.exists() || resource == null) return;
        try (InputStream in = resource.openStream()) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void reloadConfig() {
        try (InputStream in = new FileInputStream(new File(dataFolder, "config.yml"))) {
            // No defaults are attached here, so a key missing from the file reads as absent;
            // Bukkit falls back to the jar's config.yml for such keys.
            config = FileConfiguration.load(in);
        } catch (FileNotFoundException e) {
            config = new FileConfiguration(new LinkedHashMap<>());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    @Override public void onEnable() {}
    @Override public void onDisable() {}
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
}
