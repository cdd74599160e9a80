// Stand-in for the Paper API: a command a plugin declares in plugin.yml; the plugin handles it unless another executor is set.
package org.bukkit.command;

public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name, CommandExecutor owner) {
        super(name);
        this.executor = owner;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    /**
     * Only calls the executor, unlike Bukkit, which also checks permission and usage.
     */
    public boolean execute(CommandSender sender, String label, String[] args) { return executor.onCommand(sender, this, label, args); }
}
