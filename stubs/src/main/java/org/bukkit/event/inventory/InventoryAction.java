// Stand-in for the Paper API: what a click does, as the server works it out from the click.
package org.bukkit.event.inventory;

public enum InventoryAction { UNKNOWN, COLLECT_TO_CURSOR }
