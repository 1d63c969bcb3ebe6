/*
 * Bukkit plugin entry point that reads the history size and movement threshold from the config,
 * wires up the history and named-teleport commands, and listens for player events. Each player
 * gets an ExtendTeleportPlayer entry in historys, created lazily by the first command or plugin
 * teleport or named teleport. Teleport events feed that entry's history, and move events tell it
 * when the player has walked away. The tpb/tpn commands reach it through prevTeleportHistory and
 * nextTeleportHistory. Right-clicking a sign whose first line is [TP] starts a named teleport to
 * the name on its second line.
 */
package net.dravitec.extendteleport;

import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Level;

import net.dravitec.extendteleport.historyteleport.HistoryTeleport;
import net.dravitec.extendteleport.historyteleport.HistoryTeleportCommand;
import net.dravitec.extendteleport.namedteleport.NamedTeleport;
import net.dravitec.extendteleport.namedteleport.NamedTeleportCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.plugin.java.JavaPlugin;

public class ExtendTeleport extends JavaPlugin implements Listener {

    private final int DEFAULT_HISTORY_SIZE = 10;
    private final int DEFAULT_MOVE_DISTANCE = 5;

    /**
     * Per-player state keyed by UUID; entries are added but never removed here, so they outlive a
     * logout and are reattached on join.
     */
    private final HashMap<UUID, ExtendTeleportPlayer> historys = new HashMap<>();

    private HistoryTeleport historyTeleport = null;
    private NamedTeleport namedTeleport = null;

    private FileConfiguration cfg = null;

    private int historySize = DEFAULT_HISTORY_SIZE;
    private int moveDistance = DEFAULT_MOVE_DISTANCE;
    private boolean oldDataConverted = false;

    @Override
    public void onEnable() {
        // Config must be read first because historySize and moveDistance are copied into every
        // ExtendTeleportPlayer created later.
        loadConfig();
        
        historyTeleport = new HistoryTeleport(this);
        HistoryTeleportCommand htc = new HistoryTeleportCommand(historyTeleport);
        
        namedTeleport = new NamedTeleport(this);
        NamedTeleportCommand ntc = new NamedTeleportCommand(namedTeleport);

        // tpb and tpn share one executor instance, and ptp and home share another.
        getCommand("tpb").setExecutor(htc);
        getCommand("tpn").setExecutor(htc);
        getCommand("ptp").setExecutor(ntc);
        getCommand("home").setExecutor(ntc);

        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
    }
    
    public void prevTeleportHistory(UUID uuid) {
        // Without an entry there is nothing to step through, so only a message is sent.
        if (historys.containsKey(uuid))
            historys.get(uuid).prevTeleportHistory();
        else {
            Bukkit.getPlayer(uuid).sendMessage(ChatColor.RED + "テレポート履歴がありません");
        }
    }
    
    public void nextTeleportHistory(UUID uuid) {
        if (historys.containsKey(uuid))
            historys.get(uuid).nextTeleportHistory();
        else {
            Bukkit.getPlayer(uuid).sendMessage(ChatColor.RED + "テレポート履歴がありません");
        }
    }
    
    public boolean convertedOldData() {
        return oldDataConverted;
    }
    
    public void convertingOldData() {
        // Persists the flag at once so that loadConfig reads it back as true on the next start.
        oldDataConverted = true;
        getConfig().set("converted", oldDataConverted);
        saveConfig();
    }
    
    public void namedTeleporting(Player tped) {
        UUID uuid = tped.getUniqueId();
        // The entry must exist before the flag is set, since an entry created later by the
        // teleport event starts with the flag off and would skip the named teleport as a plain
        // plugin teleport.
        if(!historys.containsKey(tped.getUniqueId())) {
            historys.put(uuid, new ExtendTeleportPlayer(historySize, moveDistance, tped));
        }
        historys.get(uuid).namedTeleporting();
    }
    
    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        if (historys.containsKey(uuid)) {
            // The entry keeps the Player object it was built with, so after a rejoin it is
            // replaced before any message or teleport uses it.
            historys.get(uuid).setPlayer(e.getPlayer());
        }
    }
    
    /**
     * Only command and plugin teleports are considered; the player entry then decides whether the
     * teleport is actually recorded. Runs last and skips teleports that another plugin cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerTeleportEvent(PlayerTeleportEvent e) {
        if (e.getCause() == TeleportCause.COMMAND || e.getCause() == TeleportCause.PLUGIN) {
            UUID uuid = e.getPlayer().getUniqueId();
            if(!historys.containsKey(uuid)) {
                historys.put(uuid, new ExtendTeleportPlayer(historySize, moveDistance, e.getPlayer()));
            }
            historys.get(uuid).addTeleportHistory(e.getFrom(), e.getTo(), e.getCause() == TeleportCause.PLUGIN);
        }
    }
    
    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent e) {
        if (e.getClickedBlock() != null) {
            Material cb = e.getClickedBlock().getType();
            // The cast to Sign below relies on this block type check.
            if (cb == Material.SIGN_POST || cb == Material.WALL_SIGN) {
                if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                    Player p = e.getPlayer();
                    if (!p.hasPermission("extendteleport.namedteleport")) {
                        p.sendMessage(ChatColor.RED + "<!> 権限がないため利用できません");
                    } else {
                        Sign sign = (Sign) e.getClickedBlock().getState();
                        String[] texts = sign.getLines();
                        // For example, a sign reading [TP] on line one and spawn on line two sends
                        // the player to the named location spawn.
                        if (texts.length >= 2 && texts[0].equals("[TP]")) {
                            namedTeleport.teleport(p, texts[1]);
                        }
                    }
                }
            }
        }
    }
    
    @EventHandler
    public void onPlayerMoveEvent(PlayerMoveEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        // Only players that already have an entry are tracked for movement.
        if (historys.containsKey(uuid)) {
            historys.get(uuid).moveEvent(e.getTo());
        }
    }

    private void loadConfig() {
        saveDefaultConfig();
        cfg = getConfig();
        // A non-numeric or missing value logs a warning and leaves the field at its default,
        // because Integer.parseInt throws NumberFormatException for both.
        try {
            historySize = Integer.parseInt(cfg.getString("historySize"));
        } catch(NumberFormatException ex) {
            getLogger().log(Level.WARNING, "履歴サイズに整数値以外が指定されています。1以上の整数値を指定してください。");
        }
        try {
            moveDistance = Integer.parseInt(cfg.getString("moveDistance"));
        } catch(NumberFormatException ex) {
            getLogger().log(Level.WARNING, "移動判定距離に整数値以外が指定されています。1以上の整数値を指定してください。");
        }
        
        // Parsed values below 1 are rejected too; for example, a historySize of 0 or -3 falls back
        // to 10.
        if (historySize < 1) {
            getLogger().log(Level.WARNING, "履歴サイズが不正です。1以上の整数値を指定してください。");
            historySize = DEFAULT_HISTORY_SIZE;
        }
        if (moveDistance < 1) {
            getLogger().log(Level.WARNING, "移動判定距離が不正です。1以上の整数値を指定してください。");
            moveDistance = DEFAULT_MOVE_DISTANCE;
        }
        
        oldDataConverted = cfg.getBoolean("converted");
        
        getLogger().log(Level.INFO, "履歴サイズ：" + String.valueOf(historySize));
        getLogger().log(Level.INFO, "移動判定距離：" + String.valueOf(moveDistance));
    }

}
