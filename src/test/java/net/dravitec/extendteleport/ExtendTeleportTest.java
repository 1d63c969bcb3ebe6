/*
 * Runs the plugin end to end: each test gets a new temporary folder, a server from the stubs that
 * prints into an in-memory buffer, and the plugin loaded from plugin.yml on the test class path.
 * Tests then feed console lines and check the printed text, files on disk and players' block
 * positions. run() drains the buffer after each batch, so an assertion sees only the output of its
 * own lines. restart() sends stop first so the plugin's onDisable runs on the old server before a
 * new server reads the same folder.
 */
package net.dravitec.extendteleport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plugin with the stand-in server's own loader in a temporary folder and drives it with
 * console lines, as a user would.
 */
class ExtendTeleportTest {

    /**
     * JUnit gives each test a new empty folder as the server's root, so config.yml and
     * pointlist.yml never carry over from one test to the next.
     */
    @TempDir
    File dir;
    private Server server;
    /**
     * Everything the server prints lands here, and run() empties it after each call.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void start() throws Exception {
        // Autoflush pushes each println into out at once; building a Server also makes it the
        // target of the static Bukkit calls, so a new one replaces the old.
        server = new Server(dir, new PrintStream(out, true, "UTF-8"));
        // Enabling writes the default config and logs the settings; that log stays in out until
        // the first run(), which is why some assertions use endsWith or contains.
        server.load(getClass().getClassLoader());
    }

    private void restart() throws Exception {
        // Players and ops live only in the Server object, so after restart only what the plugin
        // wrote to disk remains.
        run("stop");
        start();
    }

    /** Runs console lines and returns all printed since the last call. */
    private String run(String... lines) {
        // With no lines this only drains, returning what enable or a restart printed.
        for (String line : lines) {
            server.run(line);
        }
        String printed = new String(out.toByteArray(), StandardCharsets.UTF_8);
        // Reset so the next call returns only its own lines' output.
        out.reset();
        return printed;
    }

    /** Block coordinates where the player stands. */
    private String at(String name) {
        // Gives null for a player who is not online, so a failed assertion shows null instead of
        // throwing.
        for (Player p : server.getOnlinePlayers()) {
            if (p.getName().equals(name)) {
                Location l = p.getLocation();
                // Block coordinates floor, so 5.5 gives 5 and -2.5 gives -3 (see
                // pointsSurviveRestart).
                return l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ();
            }
        }
        return null;
    }

    private File file(String path) {
        return new File(dir, path);
    }

    private void write(String path, String text) throws IOException {
        // Creates plugins/<name>/ first, since a test may write a file before the plugin ever made
        // that folder, such as plugins/PointTeleport.
        file(path).getParentFile().mkdirs();
        Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Joins alice as op and registers point NAME where she stands at X Y Z. */
    private void addPoint(String name, String xyz) {
        // Alice is made op because plain players are refused -add (see permissionsAndUsage); the
        // point takes her position after the /tp.
        run("join alice", "/op alice", "alice /tp " + xyz, "alice /ptp -add " + name);
    }

    // --- enable and config (job 1)

    @Test
    void enableWritesDefaultConfigAndLogsSettings() throws IOException {
        assertEquals("historySize: 10\nmoveDistance: 5\nconverted: false\n", read("plugins/ExtendTeleport/config.yml"));
        // The level and plugin name come from the log handler the server installs at load.
        assertEquals("[INFO] [ExtendTeleport] 履歴サイズ：10\n[INFO] [ExtendTeleport] 移動判定距離：5\n", run());
    }

    @Test
    void badConfigValuesWarnAndKeepDefaults() throws Exception {
        // historySize is not an integer and moveDistance 0 is refused; both warn and fall back to
        // 10 and 5.
        write("plugins/ExtendTeleport/config.yml", "historySize: many\nmoveDistance: 0\n");
        restart();
        String log = run();
        assertTrue(log.contains("[WARNING] [ExtendTeleport] 履歴サイズに整数値以外が指定されています。"), log);
        assertTrue(log.contains("[WARNING] [ExtendTeleport] 移動判定距離が不正です。"), log);
        assertTrue(log.contains("履歴サイズ：10\n") && log.contains("移動判定距離：5\n"), log);
        // The user's file text is kept as written, not replaced by the defaults.
        assertEquals("historySize: many\nmoveDistance: 0\n", read("plugins/ExtendTeleport/config.yml"));
    }

    // --- history (jobs 2 to 5)

    @Test
    void commandTeleportsAreRecordedFromSpawn() {
        // History is spawn 0 64 0, then 10 64 10, then 20 64 20; the first /tpb lands on 10, and
        // the second reaches spawn.
        run("join alice", "alice /tp 10 64 10", "alice /tp 20 64 20", "alice /tpb");
        assertEquals("10 64 10", at("alice"));
        assertEquals("[alice] [world, 0, 64, 0]へテレポートしました\n", run("alice /tpb"));
        assertEquals("0 64 0", at("alice"));
    }

    @Test
    void namedTeleportsAreRecordedButHomeIsNot() {
        addPoint("p", "30 64 30");
        // The /tp to 30 64 30 inside addPoint, then 10 64 10 and point p add entries, but /home
        // adds none, so one /tpb steps from the p entry back to 10 64 10.
        run("alice /tp 10 64 10", "alice /ptp p", "alice /home", "alice /tpb");
        assertEquals("10 64 10", at("alice"));
    }

    @Test
    void tpbAnswersNoHistoryAndStopsAtOldest() {
        run("join alice");
        // With no teleport yet there is no history at all, which has its own message, unlike being
        // at the oldest entry below.
        assertEquals("[alice] " + ChatColor.RED + "テレポート履歴がありません\n", run("alice /tpb"));
        run("alice /tp 10 64 10", "alice /tpb");
        assertEquals("[alice] " + ChatColor.RED + "<!> これ以上戻れません\n", run("alice /tpb"));
        assertEquals("0 64 0", at("alice"));
    }

    @Test
    void tpnStepsForwardUntilNewest() {
        // Two /tpb reach spawn, and each /tpn then steps one entry forward.
        run("join alice", "alice /tp 10 64 10", "alice /tp 20 64 20", "alice /tpb", "alice /tpb", "alice /tpn");
        assertEquals("10 64 10", at("alice"));
        run("alice /tpn");
        assertEquals("20 64 20", at("alice"));
        // At the newest entry /tpn refuses and leaves her where she is.
        assertEquals("[alice] " + ChatColor.RED + "<!> これ以上進めません\n", run("alice /tpn"));
        assertEquals("20 64 20", at("alice"));
    }

    @Test
    void walkingPastMoveDistanceSavesDeparturePoint() {
        // Walking from x 10 to 15 is 5 blocks, not past moveDistance 5, so the /tp to 50 saves no
        // departure point and /tpb returns to 10 64 10.
        run("join alice", "alice /tp 10 64 10", "alice move 15 64 10", "alice /tp 50 64 50", "alice /tpb");
        assertEquals("10 64 10", at("alice")); // 5 blocks is not past moveDistance
        // After /tpn back to 50 64 50, walking 6 blocks to 56 is past the distance, so the /tp to
        // 80 first records 56 64 50; two /tpb give 56, then 50.
        run("alice /tpn", "alice move 56 64 50", "alice /tp 80 64 80", "alice /tpb");
        assertEquals("56 64 50", at("alice"));
        run("alice /tpb");
        assertEquals("50 64 50", at("alice"));
    }

    @Test
    void newTeleportAfterSteppingBackDropsNewerEntries() {
        // From spawn, 10 and 20, /tpb goes to 10; the new /tp to 30 drops the 20 entry, so /tpn is
        // already at the newest and /tpb goes back to 10.
        run("join alice", "alice /tp 10 64 10", "alice /tp 20 64 20", "alice /tpb", "alice /tp 30 64 30");
        assertTrue(run("alice /tpn").contains("これ以上進めません"));
        run("alice /tpb");
        assertEquals("10 64 10", at("alice"));
    }

    @Test
    void historySizeTrimsOldestEntries() throws Exception {
        // With historySize 2, only the two newest of the entries spawn, 10, 20 and 30 are kept, so
        // one /tpb reaches 20 and the next refuses.
        write("plugins/ExtendTeleport/config.yml", "historySize: 2\nmoveDistance: 5\n");
        restart();
        run("join alice", "alice /tp 10 64 10", "alice /tp 20 64 20", "alice /tp 30 64 30", "alice /tpb");
        assertEquals("20 64 20", at("alice"));
        assertTrue(run("alice /tpb").contains("これ以上戻れません"));
    }

    @Test
    void rejoiningPlayerKeepsHistory() {
        // Rejoining puts alice at spawn, yet /tpb still steps back from the 20 entry to 10 64 10.
        run("join alice", "alice /tp 10 64 10", "alice /tp 20 64 20", "quit alice", "join alice", "alice /tpb");
        assertEquals("10 64 10", at("alice"));
    }

    // --- /home (job 6)

    @Test
    void homeRisesToFirstTwoBlockGapAboveSpawn() {
        // Stone at 64, 65 and 67 above spawn column 0 0: 66 is a one-block gap, so the first two
        // free blocks in a row start at 68.
        run("join alice", "/setblock 0 64 0 STONE", "/setblock 0 65 0 STONE", "/setblock 0 67 0 STONE", "alice /tp 9 70 9");
        assertEquals("[alice] " + ChatColor.GREEN + "リスポーンポイント" + ChatColor.GRAY + " [world, 0, 68, 0]"
                + ChatColor.RESET + " へテレポートしました\n", run("alice /home"));
        assertEquals("0 68 0", at("alice"));
        // The console has no position to go home from, so it is refused.
        assertEquals(ChatColor.RED + "<!> このコマンドはプレイヤーのみが実行できます\n", run("/home"));
    }

    // --- /ptp (jobs 7 to 16)

    @Test
    void ptpTeleportsToNamedPoint() {
        addPoint("spot", "30 70 -5");
        run("join bob");
        // Bob needs no op to use a point, and the reply shows the point's block coordinates.
        assertEquals("[bob] " + ChatColor.GREEN + "spot" + ChatColor.GRAY + " [world, 30, 70, -5]" + ChatColor.RESET
                + " へテレポートしました\n", run("bob /ptp spot"));
        assertEquals("30 70 -5", at("bob"));
        assertEquals("[bob] " + ChatColor.RED + "<!> nowhere というポイント名が見つかりません\n", run("bob /ptp nowhere"));
        assertTrue(run("/ptp spot").contains("プレイヤーのみが実行できます"));
    }

    @Test
    void listShowsTextToConsoleAndTellrawLinesToPlayers() {
        // The enable log is still in the buffer on this first run, hence endsWith; an empty list
        // prints なし.
        assertTrue(run("/ptp -list").endsWith("------->>ポイントリスト\nなし\n-------\n"));
        // The quote in the description makes getInfoRaw escape it for the tellraw JSON to still
        // parse.
        run("join alice", "/op alice", "alice /ptp -add spot a\"b");
        // The console gets getInfo's coloured text line.
        assertEquals("------->>ポイントリスト\n1. " + ChatColor.GREEN + "spot" + ChatColor.GRAY + " [world, 0, 64, 0]"
                + ChatColor.RESET + " a\"b\n-------\n", run("/ptp -list"));
        // Players get tellraw JSON, which the server reduces to its text, so colours are gone and
        // the escaped quote comes back as a plain quote.
        assertEquals("[alice] ------->>ポイントリスト\n[alice] 1. spot [world, 0, 64, 0] a\"b\n[alice] -------\n",
                run("alice /ptp -list"));
    }

    @Test
    void helpIsFilteredByPermission() {
        run("join bob");
        String help = run("bob /ptp -help");
        // Help entries keep their full-list numbers: plain bob sees 2 (-list) but not 3 (-add),
        // and once op he sees 7 (-reload).
        assertTrue(help.contains("2. /ptp -list") && !help.contains("3. /ptp -add"), help);
        assertTrue(run("/op bob", "bob /ptp -help").contains("7. /ptp -reload"));
    }

    @Test
    void addRefusesDuplicateAndLeadingHyphen() throws IOException {
        addPoint("spot", "5 64 5");
        assertTrue(read("plugins/ExtendTeleport/pointlist.yml").contains("spot:"));
        assertEquals("[alice] " + ChatColor.RED + "<!> ポイント名 spot は既に登録済みです\n", run("alice /ptp -add spot"));
        assertEquals("[alice] " + ChatColor.RED + "<!> ポイント名の先頭に - は使用できません\n", run("alice /ptp -add -x"));
    }

    @Test
    void permissionsAndUsage() {
        run("join bob");
        // Without op, -add answers with the command's usage instead of adding.
        assertEquals("[bob] /ptp <ポイント名> [プレイヤー名] | /ptp -help\n", run("bob /ptp -add spot"));
        assertTrue(run("/op bob", "bob /ptp -add spot").contains("を spot として登録しました"));
        // /tpb from the console prints a refusal, then the usage line.
        assertEquals("<!> このコマンドはプレイヤー専用です\n/tpb\n", run("/tpb"));
    }

    @Test
    void editChangesLocationAndDescription() {
        addPoint("spot", "5 64 5");
        run("alice /tp 7 80 7", "alice /ptp -edit location spot", "alice /ptp -edit description spot 塔");
        assertTrue(run("/ptp -list").contains(" [world, 7, 80, 7]" + ChatColor.RESET + " 塔\n"));
        // Leaving out the text makes the reply name the description as なし.
        assertEquals("[alice] " + ChatColor.GREEN + "spot の説明文を なし に変更しました\n", run("alice /ptp -edit description spot"));
        assertTrue(run("alice /ptp -edit wrong spot").contains("オプションが間違っています"));
    }

    @Test
    void removeDeletesPoint() {
        addPoint("spot", "5 64 5");
        assertEquals("[alice] " + ChatColor.GOLD + "ポイント名 spot を削除しました\n", run("alice /ptp -remove spot"));
        assertTrue(run("alice /ptp -remove spot").contains("spot というポイント名が見つかりません"));
    }

    @Test
    void clearNeedsYes() throws IOException {
        addPoint("spot", "5 64 5");
        // Without yes, the reply asks for /ptp -clear yes, and the point is still listed.
        assertTrue(run("/ptp -clear").contains("/ptp -clear yes と入力してください"));
        assertTrue(run("/ptp -list").contains("spot"));
        assertEquals(ChatColor.GOLD + "登録されているすべてのポイントを削除しました\n", run("/ptp -clear yes"));
        // After clearing, the file holds an empty list.
        assertEquals("pointlist: []\n", read("plugins/ExtendTeleport/pointlist.yml"));
    }

    @Test
    void reloadRereadsPointListSkippingBadEntries() throws IOException {
        addPoint("spot", "5 64 5");
        // Entry a is valid, -b has the refused leading hyphen, and c has a non-numeric x.
        write("plugins/ExtendTeleport/pointlist.yml", "pointlist: [a, -b, c]\n"
                + "a: {description: '', world: world, x: 1, y: 2, z: 3, yaw: 0, pitch: 0}\n"
                + "-b: {description: '', world: world, x: 1, y: 2, z: 3, yaw: 0, pitch: 0}\n"
                + "c: {description: '', world: world, x: one, y: 2, z: 3, yaw: 0, pitch: 0}\n");
        assertTrue(run("/ptp -reload").contains("ポイント名 c の座標値が不正です。"));
        String list = run("/ptp -list");
        // Only a is loaded; -b is dropped without the message c gets.
        assertTrue(list.contains("1. " + ChatColor.GREEN + "a") && !list.contains("2. "), list);
        // An unclosed list is not valid YAML, so the reload fails, and a later -add refuses to
        // save.
        write("plugins/ExtendTeleport/pointlist.yml", "pointlist: [a\n");
        assertTrue(run("/ptp -reload", "alice /ptp -add b").contains("データの保存を中止します。"));
        assertEquals("pointlist: [a\n", read("plugins/ExtendTeleport/pointlist.yml")); // a broken file is not overwritten
    }

    @Test
    void teleportWorldIsFoundByUuidElseByNameElseAnswered() throws IOException {
        addPoint("spot", "5 64 5");
        // Both points lie at 1 2 3; lost names world nether, which this server lacks.
        write("plugins/ExtendTeleport/pointlist.yml", "pointlist: [byname, lost]\n"
                + "byname: {description: '', world: world, uuid: 00000000-0000-0000-0000-000000000000, x: 1, y: 2, z: 3, yaw: 0, pitch: 0}\n"
                + "lost: {description: '', world: nether, x: 1, y: 2, z: 3, yaw: 0, pitch: 0}\n");
        run("/ptp -reload", "alice /ptp byname");
        assertEquals("1 2 3", at("alice"));
        // An unknown world is answered, and alice stays where byname put her.
        assertEquals("[alice] " + ChatColor.RED + "<!> ワールド nether が見つかりません\n", run("alice /ptp lost"));
        assertEquals("1 2 3", at("alice"));
    }

    @Test
    void ptpMovesAnotherPlayer() {
        addPoint("spot", "5 64 5");
        run("join bob");
        // The console may move another player with a second argument.
        assertTrue(run("/ptp spot bob").endsWith("bob を spot へテレポートさせました\n"));
        assertEquals("5 64 5", at("bob"));
        assertEquals(ChatColor.RED + "<!> carol というプレイヤーが見つかりません\n", run("/ptp spot carol"));
    }

    @Test
    void pointsSurviveRestart() throws Exception {
        // 5.5 and -2.5 floor to 5 and -3, and the point being found after restart shows it was
        // written to disk and read back.
        addPoint("spot", "5.5 64 -2.5");
        restart();
        run("join bob", "bob /ptp spot");
        assertEquals("5 64 -3", at("bob"));
    }

    // --- [TP] sign (job 17)

    @Test
    void rightClickedTpSignTeleports() {
        addPoint("spot", "5 64 5");
        // Only a sign whose first line is [TP] teleports, to the point named on the next line; the
        // hello sign leaves bob at spawn.
        run("join bob", "/setblock 2 64 2 SIGN_POST [TP] spot", "/setblock 3 64 3 WALL_SIGN hello spot");
        run("bob click 3 64 3");
        assertEquals("0 64 0", at("bob"));
        run("bob click 2 64 2");
        assertEquals("5 64 5", at("bob"));
    }

    // --- tab completion (job 18)

    @Test
    void tabCompletesByPermission() {
        addPoint("spot", "5 64 5");
        run("join bob");
        // Bob, not op, gets only the two options he may use; an empty argument lists points, and a
        // third word lists online players.
        assertEquals("[bob] tab [-list, -help]\n", run("bob tab /ptp -"));
        assertEquals("[bob] tab [spot]\n", run("bob tab /ptp "));
        assertEquals("[bob] tab [alice, bob]\n", run("bob tab /ptp spot "));
        // Alice is op from addPoint, so she gets all options in this order.
        assertEquals("[alice] tab [-add, -edit, -remove, -clear, -reload, -list, -help]\n", run("alice tab /ptp -"));
        assertEquals("[alice] tab [location, description]\n", run("alice tab /ptp -edit "));
        // The prefix s narrows the point names after -edit location.
        assertEquals("[alice] tab [spot]\n", run("alice tab /ptp -edit location s"));
        assertEquals("[alice] tab [spot]\n", run("alice tab /ptp -remove "));
    }

    // --- old PointTeleport data (job 19)

    @Test
    void oldPointTeleportDataIsConvertedOnce() throws Exception {
        String classPath = System.getProperty("java.class.path");
        try {
            // Points java.class.path at server.jar in the temporary folder, which holds the
            // plugins folder written below; finally restores it, since system properties are
            // shared by every test in the JVM.
            System.setProperty("java.class.path", file("server.jar").getPath());
            // old one has a space and -dash a leading hyphen; after conversion they are reached as
            // old_one and listed containing dash.
            write("plugins/PointTeleport/config.yml", "pointlist: [old one, -dash]\n"
                    + "old one: {description: 古い, world: world, x: 1, y: 65, z: 2}\n"
                    + "-dash: {description: '', world: world, x: 3, y: 65, z: 4}\n");
            restart();
            assertTrue(run().contains("PointTeleportのポイントリストデータの変換が完了しました。"));
            // converted: true is saved, so the second restart below converts nothing and logs no
            // PointTeleport line.
            assertTrue(read("plugins/ExtendTeleport/config.yml").contains("converted: true"));
            run("join alice", "alice /ptp old_one");
            assertEquals("1 65 2", at("alice"));
            assertTrue(run("/ptp -list").contains("dash"));
            restart();
            assertFalse(run().contains("PointTeleport"));
        } finally {
            System.setProperty("java.class.path", classPath);
        }
    }
}
