/*
 * Holds one player's bounded teleport history and a cursor into it. Stepping back and forward
 * moves the cursor, and a newly recorded teleport drops everything after the cursor.
 * addTeleportHistory uses two flags to decide whether an event is recorded, and moveEvent sets
 * moved once the player walks far from the last teleport point. moved then decides whether the
 * departure point is stored and whether the first step back stays on the current entry.
 */
package net.dravitec.extendteleport;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class ExtendTeleportPlayer {

    private final int HISTORY_SIZE;
    private final int MOVE_DISTANCE;

    private final List<Location> historyLocations;

    private Player player = null;
    /**
     * Cursor into historyLocations: -1 means nothing has been recorded yet, otherwise it stays
     * within 0..size-1.
     */
    private int index = -1;
    private boolean historyTeleporting = false;
    private boolean namedTeleporting = false;
    private boolean moved = false;

    private Location lastLocation = null;
    
    public ExtendTeleportPlayer(int size, int moveDistance, Player player)
    {
        HISTORY_SIZE = size;
        MOVE_DISTANCE = moveDistance;
        
        // Sized to HISTORY_SIZE+2 because up to two entries are added before the oldest are
        // trimmed.
        historyLocations = new ArrayList<>(HISTORY_SIZE+2);
        this.player = player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
    
    public void namedTeleporting() {
        namedTeleporting = true;
    }
    
    public void addTeleportHistory(Location from, Location to, boolean pluginEvent) {
        // Every COMMAND teleport is recorded, but a PLUGIN teleport only when flagged as named and
        // not caused by a history step. A skipped event clears historyTeleporting so the next one
        // is judged afresh.
        if ((namedTeleporting && !historyTeleporting) || !pluginEvent) { 
            // After stepping back, entries ahead of the cursor are discarded; for example, [A,B,C]
            // with index 0 becomes [A].
            if (index != -1 && historyLocations.size() - 1 != index) {
                historyLocations.subList(index + 1, historyLocations.size()).clear();
            }

            // The departure point is stored only on the first record or after the player walked
            // away; otherwise they still stand near the last stored target.
            if (moved || lastLocation == null) {
                historyLocations.add(from);
                historyLocations.add(to);
                moved = false;
            } else {
                historyLocations.add(to);
            }

            // With HISTORY_SIZE 10 and 12 entries, d is 2 and the two oldest are removed.
            int d = historyLocations.size() - HISTORY_SIZE;
            for (int i = 0; i < d; ++i) {
                historyLocations.remove(0);
            }

            index = historyLocations.size() - 1;
            lastLocation = to;
            namedTeleporting = false;
        } else {
            historyTeleporting = false;
        }
    }
    
    public void prevTeleportHistory() {
        if (index == -1) {
            player.sendMessage(ChatColor.RED + "<!> テレポート履歴がありません");
        } else {
            // after moving away, the first step back returns to the current entry
            if (!moved) {
                --index;
            } else {
                moved = false;
            }
            
            if (index < 0) {
                player.sendMessage(ChatColor.RED + "<!> これ以上戻れません");
                index = 0;
            } else {
                Location loc = historyLocations.get(index);
                // Makes addTeleportHistory skip the PLUGIN-cause event that player.teleport
                // raises, so a history step is not recorded as a new entry.
                historyTeleporting = true;
                player.teleport(loc);
                player.sendMessage(
                        "[" + loc.getWorld().getName() + ", "
                        + loc.getBlockX() + ", "
                        + loc.getBlockY() + ", "
                        + loc.getBlockZ() + "]"
                        + "へテレポートしました"
                );
                // Movement is measured from where the player actually landed.
                lastLocation = player.getLocation();
            }
        }
    }
    
    public void nextTeleportHistory() {
        if (index == -1) {
            player.sendMessage(ChatColor.RED + "<!> テレポート履歴がありません");
        } else {
            ++index;
            moved = false;
            
            // Stepping past the newest entry clamps the cursor back onto it.
            if (index > historyLocations.size() - 1) {
                player.sendMessage(ChatColor.RED + "<!> これ以上進めません");
                index = historyLocations.size() - 1;
            } else {
                Location loc = historyLocations.get(index);
                historyTeleporting = true;
                player.teleport(loc);
                player.sendMessage(
                        "[" + loc.getWorld().getName() + ", "
                        + loc.getBlockX() + ", "
                        + loc.getBlockY() + ", "
                        + loc.getBlockZ() + "]"
                        + "へテレポートしました"
                );
                lastLocation = player.getLocation();
            }
        }
    }
    
    public void moveEvent(Location nowlocation) {
        // Once set, moved stays set until a recorded teleport or a history step clears it. With
        // MOVE_DISTANCE 5 and a last block X of 100, X 106 sets it but X 105 does not.
        if (!moved && lastLocation != null) {
            if (
                   Math.abs(nowlocation.getBlockX() - lastLocation.getBlockX()) > MOVE_DISTANCE
                || Math.abs(nowlocation.getBlockY() - lastLocation.getBlockY()) > MOVE_DISTANCE
                || Math.abs(nowlocation.getBlockZ() - lastLocation.getBlockZ()) > MOVE_DISTANCE
            ) {
                moved = true;
            }
        }
    }

}
