// Stands in for the Bukkit server: one world, online players, plugin loading, commands, permissions, the console's lines.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Server {
    private final File folder;
    private final PrintStream out;
    /**
     * This server has one world, named world; getWorld gives null for any other name, such as
     * nether.
     */
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public void sendMessage(String message) {
            print(message);
        }

        public boolean hasPermission(String permission) {
            return true; // the console is op
        }
    };

    /** A server whose plugins/ lies in folder; all it prints goes to out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
    }

    /** Loads the plugin whose plugin.yml the loader holds, as from a jar in plugins/, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                print("[" + r.getLevel() + "] [" + name + "] " + r.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(new File(folder, "plugins"), name), logger);
        ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Collections.emptyMap()))
                .forEach((c, v) -> commands.put(c, new Command(c, String.valueOf(v.get("usage")))));
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Collections.emptyMap()))
                .forEach((p, v) -> permissionDefaults.put(p, String.valueOf(v.get("default"))));
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Runs one console line; false once it was stop. */
    public boolean run(String line) {
        String[] w = line.split(" ");
        Player p = players.get(w[0]);
        try {
            if (line.equals("stop")) {
                plugins.forEach(JavaPlugin::onDisable);
                return false;
            } else if (line.startsWith("/")) {
                dispatchCommand(console, line.substring(1));
            } else if (w[0].equals("join")) {
                // A rejoining player starts at spawn again here, unlike a real server, which puts
                // them back where they logged out.
                p = new Player(this, w[1], world.getSpawnLocation());
                players.put(w[1], p);
                print(w[1] + " joined the game");
                pluginManager.callEvent(new PlayerJoinEvent(p));
            } else if (w[0].equals("quit")) {
                // Quitting fires no PlayerQuitEvent here, unlike Bukkit.
                players.remove(w[1]);
                print(w[1] + " left the game");
            } else if (p != null && w[1].startsWith("/")) {
                // A player's command goes straight to dispatchCommand, without the
                // PlayerCommandPreprocessEvent that Bukkit fires first for a player's commands.
                dispatchCommand(p, line.substring(w[0].length() + 2));
            } else if (p != null && w[1].equals("tab")) {
                tabComplete(p, line.substring(w[0].length() + 6));
            } else if (p != null && w[1].equals("move")) {
                p.move(location(w, 2));
            } else if (p != null && w[1].equals("click")) {
                pluginManager.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, location(w, 2).getBlock()));
            } else {
                print("Unknown line (is the player online?): " + line);
            }
        } catch (Exception e) {
            e.printStackTrace(out);
        }
        return true;
    }

    /** Prints the completions of the last argument (a line ending in a space: an empty one). */
    private void tabComplete(Player p, String line) {
        String[] words = line.split(" ", -1);
        Command cmd = commands.get(words[0]);
        List<String> list = cmd != null && cmd.getExecutor() instanceof TabCompleter
                ? ((TabCompleter) cmd.getExecutor()).onTabComplete(p, cmd, words[0], Arrays.copyOfRange(words, 1, words.length))
                : null;
        if (list == null) { // online players' names
            list = new ArrayList<>();
            for (String name : players.keySet()) {
                // The prefix match is case-sensitive here, whereas Bukkit's default completion
                // ignores case and skips players the sender cannot see.
                if (name.startsWith(words[words.length - 1])) {
                    list.add(name);
                }
            }
        }
        print("[" + p.getName() + "] tab " + list);
    }

    /** Runs a command line without its slash: the plugin's commands, then the vanilla ones the jobs need. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String label = words[0];
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        Command cmd = commands.get(label);
        if (cmd != null) {
            if (!cmd.getExecutor().onCommand(sender, cmd, label, args)) {
                sender.sendMessage(cmd.getUsage().replace("<command>", label));
            }
            return true;
        }
        Player target = args.length > 0 ? players.get(args[0]) : null;
        switch (label) {
        case "tp": // tp [NAME] X Y Z
            target = args.length == 4 ? target : (Player) sender;
            if (target == null) {
                sender.sendMessage("No player was found");
            } else {
                target.teleport(location(args, args.length - 3), TeleportCause.COMMAND);
                sender.sendMessage("Teleported " + target.getName());
            }
            return true;
        case "op":
            ops.add(args[0]);
            sender.sendMessage("Made " + args[0] + " a server operator");
            return true;
        case "setblock": // setblock X Y Z MATERIAL [LINE...]
            location(args, 0).getBlock().setType(Material.valueOf(args[3].toUpperCase()), Arrays.copyOfRange(args, 4, args.length));
            sender.sendMessage("Block placed");
            return true;
        case "tellraw": // tellraw NAME JSON
            if (target == null) {
                sender.sendMessage("No player was found");
            } else {
                // Only the text of the components is printed; colour and clickEvent are dropped,
                // unlike the game's tellraw.
                target.sendMessage(text(JsonParser.parseString(commandLine.split(" ", 3)[2])));
            }
            return true;
        default:
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
    }

    /** The text of a tellraw component: a string, a list of components, or an object's text and extra. */
    private static String text(JsonElement e) {
        if (e.isJsonPrimitive()) {
            return e.getAsString();
        }
        StringBuilder s = new StringBuilder();
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            s.append(o.has("text") ? o.get("text").getAsString() : "");
            if (o.has("extra")) {
                s.append(text(o.get("extra")));
            }
        } else if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(c -> s.append(text(c)));
        }
        return s.toString();
    }

    private Location location(String[] w, int i) {
        return new Location(world, Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]), 0, 0);
    }

    public void print(String line) {
        out.println(line);
    }

    public boolean isOp(String name) {
        return ops.contains(name);
    }

    /** plugin.yml's default of the permission, null when undeclared. */
    public String getPermissionDefault(String permission) {
        return permissionDefaults.get(permission);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Player getPlayer(UUID uuid) {
        for (Player p : players.values()) {
            if (p.getUniqueId().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public World getWorld(UUID uid) {
        return world.getUID().equals(uid) ? world : null;
    }
}
