package net.dravitec.extendteleport.historyteleport;

import java.util.UUID;

import net.dravitec.extendteleport.ExtendTeleport;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Teleport history class
 *
 */
public class HistoryTeleport {

    /**
     * Parent plugin
     */
    private final JavaPlugin plugin;

    /**
     * Constructor
     *
     * @param plugin Parent plugin
     */
    public HistoryTeleport(JavaPlugin plugin) {
        // Held as JavaPlugin, but each method casts it to ExtendTeleport, so it must be that
        // plugin's instance or the calls throw ClassCastException.
        this.plugin = plugin; // Register parent plugin
    }

    /**
     * Teleporting to previous history
     *
     * @param uuid Player UUID
     */
    public void prevTeleport(UUID uuid) {
        ((ExtendTeleport) plugin).prevTeleportHistory(uuid); // Call parent plugin's method
    }

    /**
     * Teleporting to next history
     *
     * @param uuid Player UUID
     */
    public void nextTeleport(UUID uuid) {
        ((ExtendTeleport) plugin).nextTeleportHistory(uuid); // Call parent plugin's method
    }

}
