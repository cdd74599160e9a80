// Stand-in for the Paper server: loads plugins, holds the world, players, recipes and the task queue,
// dispatches commands, and runs queued tasks on a tick. Its main() is the stand-in server's start.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class Server {
    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final List<World> worlds = new ArrayList<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    /** Every console line, kept so it can be read back. */
    public final List<String> log = new ArrayList<>();

    public Server(File root) {
        pluginsFolder = new File(root, "plugins");
        worlds.add(new World());
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (String jar : args) server.loadPlugin(Path.of(jar));
        server.enablePlugins();
        server.tick();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; server.tick()) {
            if (!line.isBlank()) server.dispatchCommand(server.console, line);
        }
        server.disablePlugins();
    }

    // ── Plugins and commands ──

    public Plugin loadPlugin(Path jarOrFolder) throws Exception {
        JavaPlugin plugin = JavaPluginLoader.loadPlugin(jarOrFolder, pluginsFolder);
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    public void enablePlugins() { for (Plugin p : pluginManager.getPlugins()) p.onEnable(); }

    public void disablePlugins() {
        List<Plugin> plugins = Arrays.asList(pluginManager.getPlugins());
        for (int i = plugins.size() - 1; i >= 0; i--) plugins.get(i).onDisable();
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        for (Plugin p : pluginManager.getPlugins()) {
            // Only a plugin command's plain name is found here, and the first plugin declaring it
            // wins; Paper also resolves the pluginname:command form and the server's own commands.
            PluginCommand command = ((JavaPlugin) p).getCommand(words[0]);
            if (command != null) return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        sender.sendMessage("Unknown command: " + words[0]);
        return false;
    }

    public void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    // ── World, entities and players ──

    public List<World> getWorlds() { return worlds; }

    public Entity getEntity(UUID id) {
        for (World w : worlds) for (Entity e : w.getEntities()) if (e.getUniqueId().equals(id)) return e;
        return null;
    }

    public Player addPlayer(String name) {
        World world = worlds.get(0);
        return world.addEntity(new Player(name, new Location(world, 0, 64, 0)));
    }

    /**
     * The title is dropped and the size is not checked here; Paper uses the title and throws
     * IllegalArgumentException unless the size is a multiple of 9 from 9 to 54.
     */
    public Inventory createInventory(InventoryHolder owner, int size, Component title) { return new Inventory(owner, size); }

    // ── Recipes ──

    public boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.putIfAbsent(key, recipe) != null) throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        return true;
    }

    public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }
    public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }
    public Iterator<Recipe> recipeIterator() { return new ArrayList<>(recipes.values()).iterator(); }

    // ── Scheduler ──

    public void schedule(Runnable task) { tasks.add(task); }

    /** Runs the tasks queued before this tick. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
    }
}
