// Stand-in for the Paper API: kinds of living entity.
package org.bukkit.entity;

public enum EntityType { PLAYER, ZOMBIE }
