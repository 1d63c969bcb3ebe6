package net.dravitec.extendteleport.historyteleport;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * Command process class for history teleport
 *
 */
public class HistoryTeleportCommand implements TabExecutor {

    /**
     * Instance of history teleport class
     */
    private final HistoryTeleport historyTeleport;

    /**
     * Constructor
     *
     * @param historyTeleport Instance of HistoryTeleport class
     */
    public HistoryTeleportCommand(HistoryTeleport historyTeleport) {
        this.historyTeleport = historyTeleport; // Register HistoryTeleport class
    }

    /**
     * TAB補完時の結果を表示するメソッド。<br>
     * history teleport コマンドに対しては表示する候補はないので、返値は null とする。
     *
     * @param sender コマンドを実行したプレイヤー
     * @param command コマンド
     * @param label 実行されたラベル
     * @param args 引数
     * @return null
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // In Bukkit a null result means "use the default completion", not "no candidates"; return
        // an empty list to offer nothing.
        return null; // No candidates
    }

    /**
     * history teleport コマンドを処理するメソッド。
     *
     * @param sender コマンドを実行したプレイヤー
     * @param command コマンド
     * @param label 実行されたラベル
     * @param args 引数
     * @return 処理実行後の true or false
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false without a message makes Bukkit show the command's usage text, so a
        // missing permission looks like wrong usage.
        if (sender.hasPermission("extendteleport.historyteleport")) { // Check permission
            if (sender instanceof Player) { // Check sender is Player
                // Call HistoryTeleport's method each
                if (command.getName().equals("tpb")) { // previous
                    // getName() is the registered command name, not the typed label, so aliases of
                    // tpb and tpn still match here.
                    historyTeleport.prevTeleport(((Player) sender).getUniqueId());
                } else if (command.getName().equals("tpn")) { // next
                    historyTeleport.nextTeleport(((Player) sender).getUniqueId());
                }
                // Reached even when the name is neither tpb nor tpn, which then does nothing and
                // reports success.
                return true;
            } else { // if sender isn't Player
                sender.sendMessage("<!> このコマンドはプレイヤー専用です");
            }
        }
        return false; // Failed process
    }

}
