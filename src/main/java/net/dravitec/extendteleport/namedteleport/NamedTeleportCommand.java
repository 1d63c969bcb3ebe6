/*
 * Handles the /home and /ptp commands and their tab completion, split across two permission
 * levels: extendteleport.namedteleport for listing, help and sending oneself to a named point, and
 * extendteleport.namedteleport_op for adding, editing, removing, clearing, reloading and sending
 * other players. Argument parsing and permission checks happen here, while every stored point
 * operation goes to the shared NamedTeleport instance, which also supplies the point names offered
 * in completion. Each handled case sends its own feedback and returns true; unmatched input falls
 * through to false so the server shows the command's usage.
 */
package net.dravitec.extendteleport.namedteleport;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public class NamedTeleportCommand implements TabExecutor {

    /**
     * Flags any holder of the basic permission may use; completion offers them only once the first
     * argument starts with a dash. onCommand compares against literal strings rather than this
     * array, so a renamed flag must be changed in both places.
     */
    private final String[] COMMANDS = new String[] { "-list","-help" };
    /**
     * Flags limited to the op permission; like COMMANDS, onCommand matches them as literals, so
     * this array only drives completion.
     */
    private final String[] OP_COMMANDS = new String[] { "-add", "-edit", "-remove", "-clear", "-reload" };
    /**
     * Options for the second /ptp -edit argument, offered at argument index 1 so that the point
     * name follows at index 2, the order onCommand expects.
     */
    private final String[] EDIT_OPTIONS = new String[] { "location", "description" };

    private final NamedTeleport namedTeleport;

    /**
     * All point data and its persistence go through the given NamedTeleport; this class keeps no
     * state of its own beyond the fixed flag arrays.
     */
    public NamedTeleportCommand(NamedTeleport namedTeleport) {
        this.namedTeleport = namedTeleport;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Stays null when the sender has neither permission or no case matches, and Bukkit then
        // falls back to its default completion of online player names.
        ArrayList<String> candidates = null;

        // The op block runs first so op flags appear before the basic ones; the basic block below
        // appends to the same list instead of replacing it.
        if (sender.hasPermission("extendteleport.namedteleport_op")){
            if (args.length == 1){
                String pre = args[0];
                candidates = new ArrayList<String>();

                // Op flags are suggested only after a dash is typed, e.g. "-r" yields -remove and
                // -reload, while a lone "-" yields all five.
                if (pre.startsWith("-")){
                    for (String cmd : OP_COMMANDS){
                        if (cmd.startsWith(pre)){
                            candidates.add(cmd);
                        }
                    }
                }
            }
            else if (args.length == 2){
                String subCmd = args[0];

                if (subCmd.equals("-remove")){
                    String pre = args[1];
                    candidates = new ArrayList<String>();

                    // An empty prefix offers every stored point name.
                    for (String n : namedTeleport.getNamedLocationNameList()){
                        if(pre.equals("") || n.startsWith(pre)){
                            candidates.add(n);
                        }
                    }
                }
                else if (subCmd.equals("-edit")){
                    String pre = args[1];

                    candidates = new ArrayList<String>();
                    for (String o : EDIT_OPTIONS){
                        if (pre.equals("") || o.startsWith(pre)){
                            candidates.add(o);
                        }
                    }
                }
            }
            else if (args.length == 3){
                String subCmd = args[0];

                // For -edit the point name is the third argument, after the option chosen at index
                // 1.
                if (subCmd.equals("-edit")){
                    String pre = args[2];

                    candidates = new ArrayList<String>();
                    for (String n : namedTeleport.getNamedLocationNameList()){
                        if(pre.equals("") || n.startsWith(pre)){
                            candidates.add(n);
                        }
                    }
                }
            }
        }

        if (sender.hasPermission("extendteleport.namedteleport")){
            if (args.length == 1){
                String pre = args[0];
                // An op sender already has a list here, possibly empty when the prefix had no
                // dash; reusing it keeps the op suggestions in front.
                if (candidates == null){
                    candidates = new ArrayList<String>();
                }

                if (pre.startsWith("-")){
                    for (String cmd : COMMANDS){
                        if (cmd.startsWith(pre)){
                            candidates.add(cmd);
                        }
                    }
                }
                else {
                    // Without a dash the argument is taken as a point name, so an empty argument
                    // lists every point.
                    for (String n : namedTeleport.getNamedLocationNameList()){
                        if(n.startsWith(pre)){
                            candidates.add(n);
                        }
                    }
                }
            }
        }

        return candidates;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (command.getName().equals("home")){
            if (sender.hasPermission("extendteleport.home")){
                if (sender instanceof Player){
                    Player p = (Player)sender;

                    // Starts at the spawn location of the world the player is currently in.
                    Location loc = p.getWorld().getSpawnLocation();
                    // Move up until there are two free air blocks or the world height is reached
                    while (!(loc.getBlock().getType() == Material.AIR
                            && loc.getBlock().getRelative(BlockFace.UP).getType() == Material.AIR)){
                        
                        // Climbing stops one block below the world's max height so the check on
                        // the block above stays inside the world; if no gap is found the player is
                        // sent to that top position anyway. Example: spawn at y=64 inside grass
                        // with air at y=65 and y=66, so the loop moves once and the teleport goes
                        // to y=65.
                        if((loc.getBlockY() + 1) < loc.getWorld().getMaxHeight()){
                            loc.add(0,1,0);
                        }
                        else{
                            break;
                        }
                    }
                    // The message reports the final block coordinates and is sent before the
                    // teleport itself.
                    p.sendMessage(ChatColor.GREEN + "リスポーンポイント" + ChatColor.GRAY
                                + " [" + loc.getWorld().getName()
                                + ", " + String.valueOf(loc.getBlockX())
                                + ", " + String.valueOf(loc.getBlockY())
                                + ", " + String.valueOf(loc.getBlockZ()) + "]"
                                + ChatColor.RESET + " へテレポートしました");

                    p.teleport(loc);
                    return true;
                }
                else{
                    sender.sendMessage(ChatColor.RED + "<!> このコマンドはプレイヤーのみが実行できます");
                    return true;
                }
            }
        }
        else if (command.getName().equals("ptp")){
            // Basic-permission cases are tried first; any input not handled here, including other
            // dash flags, falls through to the op checks below, so a sender with only the op
            // permission cannot send themselves to a point by name.
            if (sender.hasPermission("extendteleport.namedteleport")){
                if(args.length == 1){
                    String c = args[0];
                    if (c.equals("-list")){
                        namedTeleport.showNamedLocationList(sender);
                        return true;
                    }
                    else if (c.equals("-help")){
                        showHelp(sender);
                        return true;
                    }
                    else if (!c.startsWith("-")){
                        if (sender instanceof Player){
                            namedTeleport.teleport((Player)sender, c);
                        }
                        else{
                            sender.sendMessage(ChatColor.RED + "<!> ポイント名によるテレポートはプレイヤーのみが実行できます");
                        }
                        return true;
                    }
                }
            }

            if (sender.hasPermission("extendteleport.namedteleport_op")){
                // A flag given alone gets a prompt for its missing argument instead of being run;
                // -clear needs an explicit yes so one bare word cannot wipe every point.
                if (args.length == 1){
                    String c = args[0];
                    if (c.equals("-reload")){
                        namedTeleport.reload(sender);
                        return true;
                    }
                    else if (c.equals("-clear")){
                        sender.sendMessage(ChatColor.RED + "<!> 登録されているポイントをすべて削除する場合は /ptp -clear yes と入力してください");
                        return true;
                    }
                    else if (c.equals("-add")){
                        sender.sendMessage(ChatColor.RED + "<!> 登録するポイントの名前を指定してください");
                        return true;
                    }
                    else if (c.equals("-edit")){
                        sender.sendMessage(ChatColor.RED + "<!> オプション location または description を指定してください");
                        return true;
                    }
                    else if (c.equals("-remove")){
                        sender.sendMessage(ChatColor.RED + "<!> 削除するポイント名を指定してください");
                        return true;
                    }
                }
                else if (args.length == 2){
                    String c = args[0];
                    if (c.equals("-clear")){
                        // Any second word other than exactly yes, compared case-sensitively,
                        // cancels the clear and repeats the prompt.
                        if (args[1].equals("yes")){
                            namedTeleport.clear(sender);
                        }
                        else{
                            sender.sendMessage(ChatColor.RED + "<!> 登録されているポイントをすべて削除する場合は /ptp -clear yes と入力してください");
                        }
                        return true;
                    }
                    else if (c.equals("-add")){
                        if (sender instanceof Player){
                            namedTeleport.add((Player)sender, args[1]);
                        }
                        else{
                            sender.sendMessage(ChatColor.RED + "<!> ポイント追加はプレイヤーのみが実行できます");
                        }
                        return true;
                    }
                    else if (c.equals("-remove")){
                        namedTeleport.remove(sender, args[1]);
                        return true;
                    }
                    else if (c.equals("-edit")){
                        // With two arguments -edit has the option but no point name, so a valid
                        // option gets a request for the name and anything else an option error.
                        if (args[1].equals("location") || args[1].equals("description")){
                            sender.sendMessage(ChatColor.RED + "<!> ポイント名を指定してください");
                        }
                        else{
                            sender.sendMessage(ChatColor.RED + "<!> オプションが間違っています。location または description を指定してください");
                        }
                        return true;
                    }
                    else if (!c.startsWith("-")){
                        Player p = null;
                        for (Player op : Bukkit.getOnlinePlayers()){
                            if (op.getName().equals(args[1])){
                                p = op;
                            }
                        }
                        if (p != null){
                            namedTeleport.teleport(sender, p, c);
                        }
                        else{
                            sender.sendMessage(ChatColor.RED + "<!> " + args[1] + " というプレイヤーが見つかりません");
                        }
                        return true;
                    }
                }
                else if (args.length == 3){
                    String c = args[0];
                    // With three arguments the third is stored as the new point's description; the
                    // two-argument form above omits it.
                    if (c.equals("-add")){
                        if (sender instanceof Player){
                            namedTeleport.add((Player)sender, args[1], args[2]);
                        }
                        else{
                            sender.sendMessage(ChatColor.RED + "<!> ポイント追加はプレイヤーのみが実行できます");
                        }
                        return true;
                    }
                    else if (c.equals("-edit")){
                        // Only location needs a player, since the point is moved to the sender's
                        // current position; description edits work from any sender.
                        if (args[1].equals("location")){
                            if (sender instanceof Player){
                                namedTeleport.edit((Player)sender, args[2]);
                            }
                            else{
                                sender.sendMessage(ChatColor.RED + "<!> ポイントのロケーション編集はプレイヤーのみが実行できます");
                            }
                        }
                        else if (args[1].equals("description")){
                            // Without a fourth argument the description is set to an empty string.
                            namedTeleport.edit(sender, args[2], "");
                        }
                        else{
                            sender.sendMessage(ChatColor.RED + "<!> オプションが間違っています。location または description を指定してください。");
                        }
                        return true;
                    }
                }
                else if (args.length == 4){
                    String c = args[0];
                    if (c.equals("-edit")){
                        if (args[1].equals("description")){
                            namedTeleport.edit(sender, args[2], args[3]);
                        }
                        else{
                            sender.sendMessage(ChatColor.RED + "<!> オプションが間違っています。location または description を指定してください。");
                        }
                        return true;
                    }
                }
            }
        }

        // Reached when a sender lacks permission or the arguments fit none of the cases, including
        // /home without extendteleport.home.
        return false;
    }

    /**
     * Shows only the lines the sender's permissions allow but keeps fixed numbering, so an op-only
     * sender sees entries starting at 3.
     */
    private void showHelp(CommandSender sender){
        sender.sendMessage("------->>ExtendTeleport コマンド");

        if (sender.hasPermission("extendteleport.namedteleport")){
            sender.sendMessage("1. /ptp <ポイント名>   指定したポイントへテレポート");
            sender.sendMessage("2. /ptp -list   登録されているポイントの一覧を表示");
        }
        if (sender.hasPermission("extendteleport.namedteleport_op")){
            sender.sendMessage("3. /ptp -add <ポイント名> [説明]   現在位置を指定したポイント名で登録");
            sender.sendMessage("4. /ptp -edit <編集オプション> <ポイント名> [説明]   指定したポイントを編集");
            sender.sendMessage(">>編集オプション");
            sender.sendMessage("  location   指定したポイントの登録されている位置を、現在位置に変更");
            sender.sendMessage("  description   指定したポイントの説明を変更");
            sender.sendMessage("5. /ptp -remove <ポイント名>   指定したポイントを削除");
            sender.sendMessage("6. /ptp -clear yes   登録されているポイントをすべて削除 *コマンドの最後に yes を入力しないと削除は実行されない");
            sender.sendMessage("7. /ptp -reload   ポイントリストデータを再読み込み");
        }
        sender.sendMessage("-------");
    }

}
