// Stand-in for the Paper API: a class with @EventHandler methods.
package org.bukkit.event;

public interface Listener {}
