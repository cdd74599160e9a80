// Stand-in for the Paper API: the particles the plugin spawns (no renderer here).
package org.bukkit;

public enum Particle { CLOUD, CRIT, LARGE_SMOKE, LAVA }
