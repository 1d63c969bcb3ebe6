// Stands in for the Bukkit API: the face the plugin looks through.
package org.bukkit.block;

public enum BlockFace {
    /**
     * Only UP; Bukkit's BlockFace also has the other faces.
     */
    UP(1);

    private final int modY;

    BlockFace(int modY) {
        this.modY = modY;
    }

    public int getModY() {
        return modY;
    }
}
