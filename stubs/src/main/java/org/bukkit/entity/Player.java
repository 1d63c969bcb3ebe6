// Stands in for the Bukkit API: an online player of the stand-in server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private Location location;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Offline-mode style: derived from the name, so a rejoining player keeps it. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    /** plugin.yml's default decides: true, false, or op (also for an undeclared permission). */
    @Override
    public boolean hasPermission(String permission) {
        String def = server.getPermissionDefault(permission);
        return "true".equals(def) || (!"false".equals(def) && isOp());
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void teleport(Location to) {
        teleport(to, TeleportCause.PLUGIN);
    }

    public void teleport(Location to, TeleportCause cause) {
        server.getPluginManager().callEvent(new PlayerTeleportEvent(this, getLocation(), to, cause));
        // Always moves; Bukkit's teleport event can be cancelled.
        location = to.clone();
    }

    /** Walks there, as the console's move line does. */
    public void move(Location to) {
        server.getPluginManager().callEvent(new PlayerMoveEvent(this, getLocation(), to));
        location = to.clone();
    }
}
