// Stands in for the Bukkit API: one block of a world, with a type and, for signs, 4 lines.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private final String[] lines = { "", "", "", "" };

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    /** Sets the type; the lines after it are a sign's, 4 at most. */
    public void setType(Material type, String... signLines) {
        this.type = type;
        for (int i = 0; i < lines.length; i++) {
            lines[i] = i < signLines.length ? signLines[i] : "";
        }
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x, y + face.getModY(), z);
    }

    /** The block's state: here only a sign's lines. */
    public Sign getState() {
        // A Sign even for air; Bukkit returns a BlockState.
        return new Sign(lines.clone());
    }
}
