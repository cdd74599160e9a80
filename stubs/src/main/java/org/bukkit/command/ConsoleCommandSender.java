// Stand-in for the Paper API: the server console as a command sender; answers go to the console log.
package org.bukkit.command;

import org.bukkit.Bukkit;

public final class ConsoleCommandSender implements CommandSender {
    @Override public void sendMessage(String message) { Bukkit.getServer().log(message); }
    @Override public String getName() { return "CONSOLE"; }
}
