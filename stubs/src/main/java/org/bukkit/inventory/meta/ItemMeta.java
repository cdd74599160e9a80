// Stand-in for the Paper API: an item's name, lore, enchants, flags, data container and model settings.
// Two metas are equal when all of these are, which is what isSimilar and ExactChoice compare.
package org.bukkit.inventory.meta;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private PersistentDataContainer data = new PersistentDataContainer();
    private Integer customModelData;
    private List<Float> modelFloats = List.of();
    private NamespacedKey itemModel;

    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    public List<Component> lore() { return lore; }
    public void lore(List<Component> lines) { lore = lines == null ? null : List.copyOf(lines); }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Level limits are never checked here, so ignoreLevelRestriction has no effect; Bukkit
        // refuses a level outside the enchantment's range unless it is true.
        return !Integer.valueOf(level).equals(enchants.put(enchantment, level));
    }

    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(Arrays.asList(itemFlags)); }
    public boolean hasItemFlag(ItemFlag flag) { return flags.contains(flag); }
    public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }
    public boolean isUnbreakable() { return unbreakable; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Deprecated public void setCustomModelData(Integer value) { customModelData = value; }
    @Deprecated public Integer getCustomModelData() { return customModelData; }

    public CustomModelDataComponent getCustomModelDataComponent() { return new CustomModelDataComponent(modelFloats); }
    /**
     * Only the component's floats are kept here; Paper's component also carries flags, strings and
     * colours.
     */
    public void setCustomModelDataComponent(CustomModelDataComponent component) { modelFloats = component.getFloats(); }
    public NamespacedKey getItemModel() { return itemModel; }
    public void setItemModel(NamespacedKey model) { itemModel = model; }

    /** Everything two equal metas share. */
    protected List<Object> state() {
        return Arrays.asList(displayName, lore, enchants, flags, unbreakable, data, customModelData, modelFloats, itemModel);
    }

    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((ItemMeta) o).state().equals(state()); }
    @Override public int hashCode() { return state().hashCode(); }
    @Override public String toString() { return getClass().getSimpleName() + state(); }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
