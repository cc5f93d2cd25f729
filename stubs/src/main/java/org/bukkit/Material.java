// Stand-in for the Bukkit API: a handful of the real item names.
package org.bukkit;

public enum Material {
    COBBLESTONE, DIAMOND, DIAMOND_PICKAXE, DIAMOND_SWORD, EMERALD, GOLD_INGOT, IRON_INGOT, IRON_ORE, OAK_LOG, STONE
}
