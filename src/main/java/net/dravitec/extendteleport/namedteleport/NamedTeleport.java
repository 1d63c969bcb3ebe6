package net.dravitec.extendteleport.namedteleport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.dravitec.extendteleport.ExtendTeleport;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Named locations data process class
 *
 */
public class NamedTeleport {

    /**
     * File separator
     */
    @SuppressWarnings("SpellCheckingInspection")
    private final String FS = File.separator;
    /**
     * Parent plugin
     */
    private final JavaPlugin plugin;
    /**
     * Hash table of named locations data.<br>
     * key : NamedLocation name.<br>
     * value : Instance of NamedLocation class.
     */
    private final HashMap<String, NamedLocation> namedLocations;
    /**
     * File object of named locations data list file
     */
    private final File namedLocList;
    /**
     * Whether the last loading of named locations data list file failed.<br>
     * While true, saving is stopped so that the file is not overwritten.
     */
    private boolean loadFailed = false;

    /**
     * Constructor
     *
     * @param plugin Parent process class
     */
    public NamedTeleport(JavaPlugin plugin) {
        namedLocations = new HashMap<>(); // Initialize hash table
        this.plugin = plugin;
        // Path of the data file inside the plugin's data folder; it need not exist yet, since
        // loading treats a missing file as empty.
        namedLocList = new File(plugin.getDataFolder() + FS + "pointlist.yml"); // Reference to named locations data list file
        loadNamedLocation(); // Loading named locations data list file
    }

    /**
     * Adding current player location data to named locations data.<br>
     * This method call the following method as description is empty String.
     *
     * @param sender Command executing player
     * @param nlName NamedLocation name
     */
    public void add(Player sender, String nlName) {
        add(sender, nlName, ""); // Adding NamedLocation without description
    }

    /**
     * Adding current player location data to named locations data
     *
     * @param sender Command executing player
     * @param nlName NamedLocation name
     * @param nlDesc NamedLocation description
     */
    public void add(Player sender, String nlName, String nlDesc) {
        // The loader skips names that start with "-" or contain a space, so any name stored here
        // must avoid both to survive a reload.
        if (nlName.startsWith("-")) { // Notify as it could not use a special character at the top of the name
            sender.sendMessage(ChatColor.RED + "<!> ポイント名の先頭に - は使用できません");
            return;
        }
        // Names are exact-case HashMap keys, so "Home" and "home" are different points; an
        // existing name is never overwritten.
        if (!namedLocations.containsKey(nlName)) { // Valid name
            Location loc = sender.getLocation(); // Getting current player location
            namedLocations.put(nlName, new NamedLocation(nlName, nlDesc, loc)); // Adding named locations data
            // Notify result to player
            sender.sendMessage(ChatColor.GREEN + "[World:" + loc.getWorld().getName() + ", X:" + loc.getBlockX() + ", Y:" + loc.getBlockY() + ", Z:" + loc.getBlockZ() + "] を " + nlName + " として登録しました");
            saveNamedLocation(); // Save new data list
        } else { // Duplicate name
            // Notify result to player
            sender.sendMessage(ChatColor.RED + "<!> ポイント名 " + nlName + " は既に登録済みです");
        }
    }

    /**
     * Edit location description.<br>
     * Set new description to location of parameter nlName.
     *
     * @param sender Command executing entity
     * @param nlName NamedLocation name
     * @param nlDesc NamedLocation description
     */
    public void edit(CommandSender sender, String nlName, String nlDesc) {
        if (namedLocations.containsKey(nlName)) { // Check valid name
            // An empty description is stored as is and shown as none in the reply below.
            namedLocations.get(nlName).setDescription(nlDesc); // Call named locations data method
            // Notify result to player
            sender.sendMessage(ChatColor.GREEN + nlName + " の説明文を " + (nlDesc.equals("") ? "なし" : nlDesc) + " に変更しました");
            saveNamedLocation(); // Save new data list
        } else { // Invalid name
            // Notify result to player
            sender.sendMessage(ChatColor.RED + "<!> " + nlName + " というポイント名が見つかりません");
        }
    }

    /**
     * Edit location data.<br>
     * Set player's current location to location of parameter nlName.
     *
     * @param sender Command executing player
     * @param nlName NamedLocation name
     */
    public void edit(Player sender, String nlName) {
        if (namedLocations.containsKey(nlName)) { // Check valid name
            Location loc = sender.getLocation();
            namedLocations.get(nlName).setLocation(loc); // Call named locations data method
            // Notify result to player
            sender.sendMessage(ChatColor.GREEN + nlName + " のロケーションを [World:" + loc.getWorld().getName() + ", X:" + loc.getBlockX() + ", Y:" + loc.getBlockY() + ", Z:" + loc.getBlockZ() + "] に変更しました");
            saveNamedLocation(); // Save new data list
        } else { // Invalid name
            // Notify result to player
            sender.sendMessage(ChatColor.RED + "<!> " + nlName + " というポイント名が見つかりません");
        }
    }

    /**
     * Removing named locations data
     *
     * @param sender Command executing entity
     * @param nlName NamedLocation name
     */
    public void remove(CommandSender sender, String nlName) {
        if (namedLocations.containsKey(nlName)) { // Check valid name
            // Remove NamedLocation data
            namedLocations.remove(nlName);
            // Notify result to player
            sender.sendMessage(ChatColor.GOLD + "ポイント名 " + nlName + " を削除しました");
            saveNamedLocation(); // Save new data list
        } else { // Invalid name
            // Notify result to player
            sender.sendMessage(ChatColor.RED + "<!> " + nlName + " というポイント名が見つかりません");
        }
    }

    /**
     * Removing all named locations data
     *
     * @param sender Command executing entity
     */
    public void clear(CommandSender sender) {
        namedLocations.clear(); // Clear hash table of named locations data
        // Notify result to player
        sender.sendMessage(ChatColor.GOLD + "登録されているすべてのポイントを削除しました");
        saveNamedLocation(); // Save new data list
    }

    /**
     * Teleporting to location of specified NamedLocation name
     *
     * @param sender Command executing player
     * @param nlName NamedLocation name
     */
    public void teleport(Player sender, String nlName) {
        if (namedLocations.containsKey(nlName)) { // Check valid name
            ((ExtendTeleport) plugin).namedTeleporting(sender); // Call parent plugin's method
            namedLocations.get(nlName).teleport(sender); // Call NamedLocation's method
        } else { // Invalid name
            // Notify result to player
            sender.sendMessage(ChatColor.RED + "<!> " + nlName + " というポイント名が見つかりません");
        }
    }

    /**
     * Teleporting specified player to location of specified NamedLocation name
     *
     * @param sender Command executing player
     * @param target Target player
     * @param nlName NamedLocation name
     */
    public void teleport(CommandSender sender, Player target, String nlName) {
        if (namedLocations.containsKey(nlName)) { // Check valid name
            ((ExtendTeleport) plugin).namedTeleporting(target); // Call parent plugin's method
            namedLocations.get(nlName).teleport(target); // Call NamedLocation's method
            // Notify result to sender player
            sender.sendMessage(target.getName() + " を " + nlName + " へテレポートさせました");
        } else { // Invalid name
            // Notify result to player
            sender.sendMessage(ChatColor.RED + "<!> " + nlName + " というポイント名が見つかりません");
        }
    }

    /**
     * Display list of named locations data.<br>
     * If parameter sender is console, send message as string from getInfo method of NamedLocation class.<br>
     * Parameter sender is player, send message by calling tellraw method from console.
     *
     * @param sender Command executing entity
     */
    public void showNamedLocationList(CommandSender sender) {
        // Notify result to player
        sender.sendMessage("------->>ポイントリスト");
        // Empty map still prints both the header and the closing separator.
        if (namedLocations.size() == 0) {
            sender.sendMessage("なし");
        } else {
            // Numbers follow HashMap iteration order, which is unspecified and can change after
            // any add or remove, so a number is not a stable id for a name.
            int i = 1; // Initialized to 1 before use
            for (String n : namedLocations.keySet()) { // Repeat of each put of named locations data list
                if (sender instanceof Player) { // Print point id and clickable point name via tellraw command
                    // Sent through the console so the player gets clickable text; getInfoRaw must
                    // therefore produce a valid tellraw JSON argument.
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + ((Player) sender).getName() + " " + namedLocations.get(n).getInfoRaw(i));
                } else { // Text only
                    sender.sendMessage(namedLocations.get(n).getInfo(i));
                }
                i++;
            }
        }
        sender.sendMessage("-------"); // Notify separate symbol to Player
    }

    /**
     * Reload data of named locations.<br>
     * See Also {@link #loadNamedLocation()}
     *
     * @param sender Command executing entity
     */
    public void reload(CommandSender sender) {
        loadNamedLocation(); // Loading named locations data list file
        // Notify result to player
        sender.sendMessage(ChatColor.GREEN + "ポイントリストデータをリロードしました");
    }

    /**
     * Getting Set of named locations names
     *
     * @return Set of named locations names
     */
    public Set<String> getNamedLocationNameList() {
        // Live view of the keys, not a copy: later changes to the map show up in it, and removing
        // from it removes the point.
        return namedLocations.keySet();
    }

    /**
     * Loading named locations data list file
     */
    private void loadNamedLocation() {
        // Cleared first, so a missing or unreadable file leaves no points in memory and stale
        // entries never survive a reload.
        namedLocations.clear(); // Clear named locations data hash-table
        // Reset here so that a successful reload enables saving again after an earlier failure.
        loadFailed = false; // Reset result of last loading
        // A missing file is not an error: loadFailed stays false and the first save creates the
        // file.
        if (namedLocList.exists()) { // Check exists named locations data file
            // Make FileConfiguration instance
            FileConfiguration cfg = new YamlConfiguration();
            try {
                // InputStreamReader using UTF-8
                Reader r = new InputStreamReader(new FileInputStream(namedLocList), StandardCharsets.UTF_8);
                // File reading
                cfg.load(r);
                List<String> list = cfg.getStringList("pointlist"); // Get named locations data list
                for (String name : list) {
                    // Names that fail this check are skipped, not repaired, and are dropped from
                    // the file on the next save.
                    if (!name.startsWith("-") && name.indexOf(" ") == -1) { // Check includes characters that cant be used in location name
                        String desc = cfg.getString(name + ".description"); // Get description of name place
                        String world = cfg.getString(name + ".world"); // Get world name of name place
                        String uuid = cfg.getString(name + ".uuid"); // Get world UUID of name place
                        // A missing key makes getString return null; Double.parseDouble and
                        // Float.parseFloat throw NullPointerException for it, hence both are
                        // caught; only this point is skipped.
                        try {
                            double x = Double.parseDouble(cfg.getString(name + ".x")); // Get X-Cordinate of name place
                            double y = Double.parseDouble(cfg.getString(name + ".y")); // Get Y-Cordinate of name place
                            double z = Double.parseDouble(cfg.getString(name + ".z")); // Get Z-Cordinate of name place
                            float yaw = Float.parseFloat(cfg.getString(name + ".yaw")); // Get yaw of name place
                            float pitch = Float.parseFloat(cfg.getString(name + ".pitch")); // Get pitch of name place
                            // With a repeated name in the list, the first occurrence wins.
                            if (!namedLocations.containsKey(name)) {
                                // Add NamedLocation instance to hash-table
                                namedLocations.put(name, new NamedLocation(name, desc, world, uuid, x, y, z, yaw, pitch));
                            } else { // Duplicate name is not allowed
                                plugin.getLogger().warning("ポイント名 " + name + " は同じ名前で既に登録済みになっています。このポイントの読み込みをスキップします。");
                            }
                        } catch (NumberFormatException | NullPointerException e) { // Invalid or missing value
                            plugin.getLogger().warning("ポイント名 " + name + " の座標値が不正です。読み込みをスキップします。");
                        }
                    } else { // Include characters that cant be use
                        plugin.getLogger().info("ポイント名に使用できない文字があったため、読み込みをスキップします。ポイント名：" + name);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Set only when the file exists but could not be read or parsed; saving then stays
                // off until a reload succeeds.
                loadFailed = true; // Keep the file from being overwritten
                plugin.getLogger().warning("IOエラーが発生しました。データの読み込みを中止します。");
            } catch (InvalidConfigurationException e) {
                e.printStackTrace();
                loadFailed = true; // Keep the file from being overwritten
                plugin.getLogger().warning("ポイントリストデータのフォーマットが壊れています。データの読み込みを中止します。");
            }
        }
        // Loading old data
        File oldData = new File(getServerPath() + FS + "plugins" + FS + "PointTeleport" + FS + "config.yml");
        // Runs after the current data is loaded, so converted points are merged into it and
        // existing names take precedence.
        if (oldData.exists() && !((ExtendTeleport) plugin).convertedOldData() && !loadFailed) { // Not while converted data could not be saved
            loadOldNamedLocation(oldData); // Converting data
        }
    }

    /**
     * Saving named locations data list
     */
    private void saveNamedLocation() {
        // Changes made while this is true exist only in memory and are discarded by the next
        // reload.
        if (loadFailed) { // Do not overwrite the file that could not be loaded
            plugin.getLogger().warning("ポイントリストデータを読み込めなかったため、データの保存を中止します。");
            return;
        }
        // Make instance of FileConfiguration class
        FileConfiguration cfg = new YamlConfiguration();
        try {
            // The whole file is rewritten from the map each time; the "pointlist" entry lists
            // names and the loader reads only names found in it.
            List<String> list = new ArrayList<>(); // Make list of named locations data name key
            for (String name : namedLocations.keySet()) {
                list.add(name);
                cfg.set(name + ".description", namedLocations.get(name).getDescription());
                cfg.set(name + ".world", namedLocations.get(name).getWorldName());
                cfg.set(name + ".uuid", namedLocations.get(name).getWorldUUID());
                cfg.set(name + ".x", namedLocations.get(name).getX());
                cfg.set(name + ".y", namedLocations.get(name).getY());
                cfg.set(name + ".z", namedLocations.get(name).getZ());
                cfg.set(name + ".yaw", namedLocations.get(name).getYaw());
                cfg.set(name + ".pitch", namedLocations.get(name).getPitch());
            }
            cfg.set("pointlist", list);
            cfg.save(namedLocList);
        } catch (IOException e) {
            e.printStackTrace();
            plugin.getLogger().warning("IOエラーが発生しました。データの保存を中止します。");
        }
    }

    /**
     * Loading old yaml file.<br>
     * This method convert old plugin's (PointTeleport) position data to current format.
     *
     * @param oldData old yaml file
     */
    private void loadOldNamedLocation(File oldData) {
        // Notify start conversion data to console
        plugin.getLogger().info("PointTeleportのポイントリストデータを見つけました。変換を開始します。");
        // Make instance of FileConfiguration class
        FileConfiguration cfg = new YamlConfiguration();
        // Whatever fails in this block, the steps after it still mark the conversion done and
        // save, so a failed conversion is not tried again.
        try {
            // InputStreamReader using UTF-8
            Reader r = new InputStreamReader(new FileInputStream(oldData), StandardCharsets.UTF_8);
            // File reading
            cfg.load(r);
            List<String> list = cfg.getStringList("pointlist"); // Get named locations data list
            for (String n : list) {
                String desc = cfg.getString(n + ".description"); // Get description of name place
                String w = cfg.getString(n + ".world"); // Get world name of name place
                try {
                    // Old coordinates must be whole numbers; "1.5" or a missing key makes
                    // Integer.parseInt throw NumberFormatException and skips this point.
                    int x = Integer.parseInt(cfg.getString(n + ".x")); // Get X-Cordinate of name place
                    int y = Integer.parseInt(cfg.getString(n + ".y")); // Get Y-Cordinate of name place
                    int z = Integer.parseInt(cfg.getString(n + ".z")); // Get Z-Cordinate of name place
                    // Remove unavailable name conversion
                    n = n.replaceAll(" ", "_"); // Replace space character with underscore
                    if (n.startsWith("-")) { // Remove hyphen at top of name
                        n = n.substring(1, n.length()); // Remove hyphen
                        // Notify conversion name to console
                        plugin.getLogger().info("ポイント名に使用できない文字があったため、除去しました。除去後ポイント名：" + n);
                    }
                    // A converted name can collide with an existing one, for example "a b" and
                    // "a_b"; the existing point is kept.
                    if (!namedLocations.containsKey(n)) {
                        // Add NamedLocation instance to hash-table
                        namedLocations.put(n, new NamedLocation(n, desc, w, x, y, z));
                        plugin.getLogger().info("ポイント名 " + n + " を変換しました。");
                    } else { // Duplicate name is not allowed
                        plugin.getLogger().warning("ポイント名 " + n + " は同じ名前で既に登録済みになっています。このポイントの変換をスキップします。");
                    }
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning("ポイント名 " + n + " の座標値が不正です。このポイントの変換をスキップします。");
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so this handler must stay above
            // that one; it logs only the stack trace.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            plugin.getLogger().warning("IOエラーが発生しました。変換を中止しました。");
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
            plugin.getLogger().warning("PointTeleportのポイントリストデータのフォーマットが壊れています。変換を中止しました。");
        }
        // Call parent plugin's method
        ((ExtendTeleport) plugin).convertingOldData();
        // Save converted data
        saveNamedLocation();
        // Notify end of conversion
        plugin.getLogger().info("PointTeleportのポイントリストデータの変換が完了しました。");
    }

    /**
     * Getting server directory full path
     *
     * @return server directory full path
     */
    private String getServerPath() {
        // Directory of the class path entry, for example "server.jar" run in /srv/mc gives
        // "/srv/mc/server.jar" and then "/srv/mc/".
        String cp = System.getProperty("java.class.path");
        String fs = System.getProperty("file.separator");
        String acp = new File(cp).getAbsolutePath();
        int p = 0;
        int q;
        // Finds the last separator; p ends just past it, so the result keeps the trailing
        // separator.
        while ((q = acp.indexOf(fs, p)) >= 0) {
            p = q + 1;
        }
        return acp.substring(0, p);
    }

}
