// Stands in for the Bukkit API: the block types the plugin and its console need.
package org.bukkit;

public enum Material {
    /**
     * Only four types exist here, whereas Bukkit's Material lists every block.
     */
    AIR, STONE, SIGN_POST, WALL_SIGN
}
