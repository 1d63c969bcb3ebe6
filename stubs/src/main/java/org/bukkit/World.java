// Stands in for the Bukkit API: a world of AIR blocks until a block is set, spawn at 0 64 0.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;

public class World {
    private final String name;
    private final UUID uid;
    private final Map<String, Block> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); // the same after a restart
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public Location getSpawnLocation() {
        // Always 0 64 0; Bukkit returns each world's own spawn.
        return new Location(this, 0, 64, 0, 0, 0);
    }

    public int getMaxHeight() {
        return 256;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }
}
