/*
 * Sets up the forge features when the server enables the plugin, and answers /forge. onEnable
 * builds the parts in dependency order: config.yml is copied out if absent and loaded, Items is
 * built from the config and the Nexo hook, and Recipes, AnvilManager and ForgeCraftingStation each
 * receive the plugin, whose accessors expose the shared parts. Event listeners are registered only
 * after every part exists, and onDisable hands shutdown to the anvil manager.
 */
package com.TalmeVex.forge;

import com.TalmeVex.forge.anvil.AnvilManager;
import com.TalmeVex.forge.config.ForgeConfig;
import com.TalmeVex.forge.gui.ForgeCraftingStation;
import com.TalmeVex.forge.items.Items;
import com.TalmeVex.forge.listeners.ForgeListeners;
import com.TalmeVex.forge.nexo.NexoHook;
import com.TalmeVex.forge.recipes.Recipes;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Plugin entry point: builds the forge parts, registers them, and handles /forge. */
public final class ForgePlugin extends JavaPlugin {
    private ForgeConfig config;
    private NexoHook nexo;
    private Items items;
    private Recipes recipes;
    private AnvilManager anvil;
    private ForgeCraftingStation station;

    // ── Lifecycle ──

    @Override
    public void onEnable() {
        saveDefaultConfig();
        config = new ForgeConfig(this);
        config.reload();
        nexo = new NexoHook();
        // Needs config and nexo assigned above; built before them, it would receive null.
        items = new Items(config, nexo);
        recipes = new Recipes(this);
        recipes.registerAll();
        anvil = new AnvilManager(this);
        anvil.purgeStaleEntities();
        station = new ForgeCraftingStation(this);
        Bukkit.getPluginManager().registerEvents(new ForgeListeners(this), this);
        Bukkit.getPluginManager().registerEvents(station, this);
        // getCommand gives null unless plugin.yml declares forge, and this call then throws.
        getCommand("forge").setExecutor(this);
    }

    @Override
    public void onDisable() { anvil.cleanupAll(); }

    // ── /forge ──

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no argument, neither branch matches and the usage message is sent; lowercasing lets
        // /forge CRAFT open the station.
        String sub = args.length == 0 ? "" : args[0].toLowerCase();
        if (sub.equals("craft")) {
            if (sender instanceof Player player) station.openGui(player);
            else sender.sendMessage("Only a player can use /" + label + " craft.");
        } else if (sub.equals("reload")) {
            config.reload();
            // Recipes are registered again after the reload, so registerAll runs more than once in
            // one server run.
            recipes.registerAll();
            sender.sendMessage("TalmeVex Forge reloaded.");
        } else {
            sender.sendMessage("Usage: /" + label + " <craft|reload>");
        }
        // Returning true even for unknown input stops Bukkit from also printing the plugin.yml
        // usage text.
        return true;
    }

    // ── Parts ──

    public ForgeConfig cfg() { return config; }
    /**
     * Like cfg(), these return null until onEnable assigns the fields.
     */
    public NexoHook nexo() { return nexo; }
    public Items items() { return items; }
    public Recipes recipes() { return recipes; }
    public AnvilManager anvil() { return anvil; }
}
