/*
 * Kills zombies by firing EntityDeathEvent and inspects the item entities left in the world and
 * the messages sent to the player. One test makes every roll certain to show all drop kinds and
 * announcements. The other keeps the shipped rare cooldown and checks that 1000 kills yield
 * exactly one mould base and that a death with no player source drops nothing.
 */
package com.TalmeVex.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.TalmeVex.forge.items.Items;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class DropsTest extends ForgeTestBase {

    /**
     * Each kill spawns a fresh zombie at 10,64,10. Dropped items stay in the world, so drops()
     * sees everything from all kills.
     */
    private void kill(int times) {
        for (int i = 0; i < times; i++) {
            LivingEntity zombie = (LivingEntity) world.spawnEntity(new Location(world, 10, 64, 10), EntityType.ZOMBIE);
            call(new EntityDeathEvent(zombie, new DamageSource(player)));
        }
    }

    @Test
    void mobsKilledByAPlayerDropForgeItemsAndTellNearbyPlayers() throws Exception {
        // No cooldown and a certain blueprint roll; the 0.5 % drops are all but certain within 4000 kills.
        start("blueprints: {default_drop_chance: 1.0}\ndrops: {rare_cooldown_seconds: 0}\n");
        kill(4000);
        List<ItemStack> drops = drops();
        assertTrue(count(drops, "forge_flesh") > 0);
        assertTrue(count(drops, "mould_base") > 0);
        assertTrue(drops.stream().anyMatch(s -> Items.isType(s, "blueprint") && "mould".equals(Items.variantOf(s))));
        assertTrue(drops.stream().anyMatch(s -> Items.isType(s, "blueprint") && "cannonball".equals(Items.variantOf(s))));
        // Messages keep their section-sign colour codes, so the whole formatted string must match.
        assertTrue(player.messages.contains("§e§l[Forge] §eA mysterious Forge Flesh has appeared where the zombie fell!"));
        assertTrue(player.messages.contains("§9§l[Forge] §9A Mould & Hammer blueprint dropped!"));
    }

    @Test
    void rareDropCooldownGivesAtMostOneMouldPerCooldown() throws Exception {
        // Blueprint drops are turned off and the shipped rare cooldown is kept, so every kill in
        // the loop falls in one cooldown window.
        start("blueprints: {default_drop_chance: 0.0}\n");
        kill(1000);
        assertEquals(1, count(drops(), "mould_base"));
        // No drops for a death with no player behind it.
        int before = drops().size();
        // A DamageSource with no causing entity stands for a death with no player behind it.
        call(new EntityDeathEvent((LivingEntity) world.spawnEntity(new Location(world, 0, 64, 0), EntityType.ZOMBIE), new DamageSource(null)));
        assertEquals(before, drops().size());
    }
}
