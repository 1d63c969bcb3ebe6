package net.dravitec.extendteleport.namedteleport;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Named location data class
 *
 */
public class NamedLocation {

    /**
     * NamedLocation name
     */
    private final String name;
    /**
     * NamedLocation description
     */
    private String description;
    /**
     * World name
     */
    private String worldName;
    /**
     * World UUID as String.<br>
     * null for data converted from PointTeleport.
     */
    private String worldUUID;
    /**
     * X-Coordinate
     */
    private double x;
    /**
     * Y-Coordinate
     */
    private double y;
    /**
     * Z-Coordinate
     */
    private double z;
    /**
     * Yaw
     */
    private float yaw;
    /**
     * Pitch
     */
    private float pitch;

    /**
     * Constructor from location
     *
     * @param name NamedLocation name
     * @param description NamedLocation description
     * @param loc Location
     */
    public NamedLocation(String name, String description, Location loc) {
        // The location must have a world, since setLocation reads its name and UUID.
        this.name = name;
        this.description = description;
        setLocation(loc); // Register location data
    }

    /**
     * Constructor from saved data
     *
     * @param name NamedLocation name
     * @param description NamedLocation description
     * @param worldName World name
     * @param worldUUID World UUID
     * @param x X-Coordinate
     * @param y Y-Coordinate
     * @param z Z-Coordinate
     * @param yaw Yaw
     * @param pitch Pitch
     */
    public NamedLocation(String name, String description, String worldName, String worldUUID,
            double x, double y, double z, float yaw, float pitch) {
        this.name = name;
        this.description = description;
        this.worldName = worldName;
        this.worldUUID = worldUUID;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * Constructor from old plugin's (PointTeleport) data.<br>
     * Old data has no world UUID, yaw and pitch.
     *
     * @param name NamedLocation name
     * @param description NamedLocation description
     * @param worldName World name
     * @param x X-Coordinate
     * @param y Y-Coordinate
     * @param z Z-Coordinate
     */
    public NamedLocation(String name, String description, String worldName, int x, int y, int z) {
        // Old data has whole-block coordinates, which widen to doubles here. Yaw and pitch become
        // 0, and the null UUID makes teleport look the world up by name.
        this(name, description, worldName, null, x, y, z, 0, 0); // World is found by its name
    }

    /**
     * Setting description
     *
     * @param description NamedLocation description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Setting location data
     *
     * @param loc Location
     */
    public void setLocation(Location loc) {
        // The location's world must not be null, or this throws before any field changes.
        worldName = loc.getWorld().getName();
        worldUUID = loc.getWorld().getUID().toString();
        x = loc.getX();
        y = loc.getY();
        z = loc.getZ();
        yaw = loc.getYaw();
        pitch = loc.getPitch();
    }

    /**
     * Teleporting player to this location.<br>
     * The world is found by its UUID, else by its name.
     *
     * @param player Target player
     */
    public void teleport(Player player) {
        // A stored UUID that is not in UUID form makes fromString throw. A well-formed UUID that
        // no loaded world has falls through to the name lookup.
        World w = (worldUUID != null) ? Bukkit.getWorld(UUID.fromString(worldUUID)) : null;
        if (w == null) { // Find world by name
            w = Bukkit.getWorld(worldName);
        }
        // Neither lookup found the world, so the player stays put and only gets the message.
        if (w == null) { // Unknown world
            player.sendMessage(ChatColor.RED + "<!> ワールド " + worldName + " が見つかりません");
            return;
        }
        player.teleport(new Location(w, x, y, z, yaw, pitch));
        // Notify result to player
        player.sendMessage(ChatColor.GREEN + name + ChatColor.GRAY + " " + getPosition() + ChatColor.RESET + " へテレポートしました");
    }

    /**
     * Getting information line for console
     *
     * @param i Point number
     * @return Information line
     */
    public String getInfo(int i) {
        return i + ". " + ChatColor.GREEN + name + ChatColor.GRAY + " " + getPosition() + ChatColor.RESET + " " + description;
    }

    /**
     * Getting information line as tellraw JSON.<br>
     * Clicking point name runs /ptp &lt;name&gt;.
     *
     * @param i Point number
     * @return tellraw JSON
     */
    public String getInfoRaw(int i) {
        // The tellraw value is an array: a plain "i. " string, then the name, the position and the
        // description as components. Every inserted text is escaped, because a quote in a name,
        // world name or description would otherwise end the JSON string early.
        return "[\"" + i + ". \","
                + "{\"text\":\"" + escape(name) + "\",\"color\":\"green\","
                + "\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/ptp " + escape(name) + "\"}},"
                + "{\"text\":\" " + escape(getPosition()) + "\",\"color\":\"gray\"},"
                + "\" " + escape(description) + "\"]";
    }

    /**
     * Getting world name and block coordinates as [world, x, y, z]
     *
     * @return Position text
     */
    private String getPosition() {
        // floor, not a cast, matches block coordinates for negative values: -2.5 gives -3, where
        // (int) would give -2.
        return "[" + worldName + ", " + (int) Math.floor(x) + ", " + (int) Math.floor(y) + ", " + (int) Math.floor(z) + "]";
    }

    /**
     * Escaping text for JSON string
     *
     * @param text Text
     * @return Escaped text
     */
    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        // String.valueOf turns a null text into the four letters "null", not an exception.
        for (char c : String.valueOf(text).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c); // Quote and backslash
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c)); // Control character
            } else {
                // Everything else is kept as it is, non-ASCII included, which JSON allows.
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Getting description
     *
     * @return NamedLocation description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Getting world name
     *
     * @return World name
     */
    public String getWorldName() {
        return worldName;
    }

    /**
     * Getting world UUID
     *
     * @return World UUID, null for data converted from PointTeleport
     */
    public String getWorldUUID() {
        return worldUUID;
    }

    /**
     * Getting X-Coordinate
     *
     * @return X-Coordinate
     */
    public double getX() {
        return x;
    }

    /**
     * Getting Y-Coordinate
     *
     * @return Y-Coordinate
     */
    public double getY() {
        return y;
    }

    /**
     * Getting Z-Coordinate
     *
     * @return Z-Coordinate
     */
    public double getZ() {
        return z;
    }

    /**
     * Getting yaw
     *
     * @return Yaw
     */
    public float getYaw() {
        return yaw;
    }

    /**
     * Getting pitch
     *
     * @return Pitch
     */
    public float getPitch() {
        return pitch;
    }

}
