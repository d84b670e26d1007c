/*
 * Each test starts a fresh StandInServer in its own temporary folder, feeds it console lines
 * through run and server ticks through ticks, and checks the captured output and the plugin's YAML
 * files. The setup order matters: the VPN list path, the join-history reset and the profile-api
 * address must all be in place before the first join. Both helpers clear the output first, so each
 * assertion sees only the lines from that one call. The expected scores follow the PlayerCheck
 * formula with alt and join multipliers 1.0, VPN multiplier 5.0 and threshold 10.0, as the traced
 * comments show.
 */
package co.syterex.sleezy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.syterex.sleezy.API.ConfigAPI;
import co.syterex.sleezy.Checks.IPCheck;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Drives the plugin through the stand-in server, as its console would. */
class SleezyTest {
    private static final String ADMIN = "join Alice 10.0.0.1 sab.admin sleezy.notify";

    /**
     * JUnit gives each test a new folder, so the plugin files and vpn.txt never carry over between
     * tests.
     */
    @TempDir
    File dir;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final ConfigAPI config = new ConfigAPI();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        // The VPN check reads this file on each call. While the file does not exist, no address is
        // flagged.
        System.setProperty("antivpn.file", new File(dir, "vpn.txt").getPath());
        server = new StandInServer(dir, new PrintStream(output, true, StandardCharsets.UTF_8), 0);
        // the join history is static and outlives the previous test's server
        Main.getInstance().jc.reset();
        // names are looked up at the stand-in profile service
        config.set("config.yml", "profile-api", server.profileAddress());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Runs the console lines and returns what they printed. */
    private String run(String... lines) throws Exception {
        // Each line is handled in order, so later lines see the permissions and state set by
        // earlier ones.
        output.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    private String ticks(int count) {
        output.reset();
        for (int i = 0; i < count; i++) {
            server.tick();
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * This is the plugin's data folder under the test folder, where enable copies its files.
     */
    private File data(String name) {
        return new File(dir, "plugins/Sleezy/" + name);
    }

    @Test
    void enableCopiesTheFilesAndLeavesPresentOnesAlone() throws Exception {
        for (String name : new String[] {"PlaytimeData", "config.yml", "settings.yml", "lang.yml", "players.yml", "blacklist.yml"}) {
            assertTrue(data(name).exists(), name);
        }
        // Restarting after the edit shows that enable keeps a file that is already there instead
        // of copying the default over it.
        server.stop();
        Files.writeString(data("lang.yml").toPath(), Files.readString(data("lang.yml").toPath()).replace("&bSleezy", "&bMine"));
        start();
        // The edited prefix in lang.yml appears with its & codes turned into section signs.
        assertTrue(run(ADMIN, "as Alice sleezy reload").contains("[to Alice] §8[§bMine§8] §fYou have §asuccessfully"));
    }

    @Test
    void joinCheckReportsAccountsByNameToNotifyHoldersAndTheLog() throws Exception {
        String out = run(ADMIN, "join Bob 10.0.0.1");
        // Bob: 2 accounts, 2 recent joins, no playtime: 2 * 2 * 1.0 - 1 + (int) (1.0 * 2 * 2 / 1) = 7
        assertTrue(out.contains("[to Alice] §bPlayer §8» §fBob\n[to Alice] §bThreat §8» §f7.0/10.0\n[to Alice] §bVPN §8» §ffalse\n[to Alice] §bAccounts §8» §f2 [Alice, Bob]\n"), out);
        assertTrue(out.contains("[Sleezy] Threat » 7.0/10.0\n[Sleezy] VPN » false\n[Sleezy] Accounts » 2 [Alice, Bob]\n"), out);
        // Bob has no sleezy.notify, so he gets no report. No command is dispatched because 7 is
        // not above 10.
        assertFalse(out.contains("[to Bob]"), out);
        assertFalse(out.contains("[dispatch]"), out);
        // Dots in the address become dashes in the key. The file holds two entries, which
        // getAccounts turns into names only when it reads them.
        assertEquals(2, YamlConfiguration.loadConfiguration(data("players.yml")).getStringList("alts.10-0-0-1").size());
        // The profile service does not know a random UUID, so getName catches the failure and
        // returns "error".
        assertEquals("error", IPCheck.getName(UUID.randomUUID().toString()));
    }

    @Test
    void threatAboveThresholdDispatchesTheSwitchedOnCommands() throws Exception {
        config.set("config.yml", "ban-ip", true);
        config.set("config.yml", "ban", true);
        config.set("config.yml", "kick", false);
        // A scores 1 - 1 + 1 = 1 and B scores 4 - 1 + 4 = 7. Neither is above 10, so nothing is
        // dispatched.
        String out = run("join A 10.0.0.1", "join B 10.0.0.1");
        assertFalse(out.contains("[dispatch]"), out);
        // C: 3 * 3 * 1.0 - 1 + 3 * 3 = 17 > 10; the commands name the account, not the nickname
        out = run("nick C ~Cee", "join C 10.0.0.1");
        assertTrue(out.contains("[dispatch] ban-ip C\n[dispatch] ban C Alt account from 10.0.0.1\n"), out);
        // kick is switched off, so only the two ban commands appear.
        assertFalse(out.contains("[dispatch] kick"), out);
    }

    @Test
    void vpnIsBannedByIpWhateverTheThreat() throws Exception {
        Files.writeString(new File(dir, "vpn.txt").toPath(), "10.0.0.9\n");
        config.set("config.yml", "ban-ip", true);
        // 1 * 1 * 1.0 + 1.0 * 5.0 - 1 + 1 = 6, under the threshold
        String out = run("join Dave 10.0.0.9");
        assertTrue(out.contains("[Sleezy] Threat » 6.0/10.0\n"), out);
        assertTrue(out.contains("VPN » true\n"), out);
        // The VPN ban-ip is the last output line, after the report, even though the score of 6 is
        // under the threshold.
        assertTrue(out.endsWith("[dispatch] ban-ip Dave\n"), out);
    }

    @Test
    void overTheAccountLimitLocksDownAndRefusesLogins() throws Exception {
        run(ADMIN, "join B 10.0.0.1", "join C 10.0.0.1");
        String out = run("join D 10.0.0.1");
        // 4 accounts are over the limit of 3: 1000, and 4 recent joins add 4 * 4
        assertTrue(out.contains("Threat » 1016.0/10.0"), out);
        assertTrue(out.contains("[broadcast] §8[§bSleezy§8] §cThe server is locked down for 60 seconds.\n"), out);
        // Once the lockdown has started, the recent-join count is expected to be 0.
        assertEquals(0, Main.getInstance().jc.getPlayers());
        out = run("join Eve 10.0.0.5");
        assertTrue(out.contains("[refused Eve] The server is locked down. Try again later.\n"), out);
        assertFalse(out.contains("Player » Eve"), out);
        // A refused login gets no threat report, but the log still shows the player's offline
        // UUID.
        assertTrue(out.contains("[Sleezy] " + StandInServer.offlineUuid("Eve")), out);
    }

    @Test
    void lockdownByHandCountsDownAndStops() throws Exception {
        String out = run(ADMIN, "as Alice sleezy lockdown 3");
        assertTrue(out.contains("[broadcast] §8[§bSleezy§8] §cThe server is locked down for 3 seconds.\n[to Alice] §a[Success] You have started a lockdown.\n"), out);
        // one pass a second, 3 -> 0, then the next pass ends it
        assertFalse(ticks(60).contains("lockdown is over"));
        assertEquals("[broadcast] §8[§bSleezy§8] §aThe lockdown is over.\n", ticks(1));
        assertFalse(run("join Bob 10.0.0.2").contains("refused"));

        // stop ends a 30-second lockdown at once and broadcasts the end before confirming to the
        // sender.
        out = run("as Alice sleezy lockdown 30", "as Alice sleezy lockdown stop");
        assertTrue(out.endsWith("[broadcast] §8[§bSleezy§8] §aThe lockdown is over.\n[to Alice] §a[Success] You have stopped the lockdown.\n"), out);
    }

    @Test
    void lockdownRefusesBadNumbersWithTheUsage() throws Exception {
        run(ADMIN);
        // After each error message the usage line follows, because a false return from the command
        // makes the server send it.
        String usage = "[to Alice] /sleezy [reload | check <player> | lockdown <seconds|stop>]\n";
        assertEquals("[to Alice] §c[Error] You must specify a valid integer.\n" + usage, run("as Alice sleezy lockdown soon"));
        assertEquals("[to Alice] §c[Error] You must specify a positive integer.\n" + usage, run("as Alice sleezy lockdown -5"));
    }

    @Test
    void joinsStopCountingAfterThePlayerCache() throws Exception {
        run(ADMIN);
        // Alice's join counts for 200 ticks and drops out on the 201st.
        ticks(200);
        assertEquals(1, Main.getInstance().jc.getPlayers());
        ticks(1);
        assertEquals(0, Main.getInstance().jc.getPlayers());
    }

    @Test
    void quitStoresThePlaytimeThatTheNextCheckCounts() throws Exception {
        File file = data("PlaytimeData/" + StandInServer.offlineUuid("Bob") + ".yml");
        // Playtime is stored in milliseconds, so 120000 is 2 minutes.
        Files.writeString(file.toPath(), "playtime: 120000\n");
        // 2 minutes played: 1.0 * 1 * 1 / (2 + 1) counts as 0
        assertTrue(run("join Bob 10.0.0.2").contains("Threat » 0.0/10.0"));
        // The short wait makes the session time above zero, so quit must store more than the
        // starting 120000.
        Thread.sleep(5);
        run("quit Bob");
        // The value is read as a Number because SnakeYAML loads it as Integer or Long depending on
        // its size.
        long playtime = ((Number) YamlConfiguration.loadConfiguration(file).get("playtime")).longValue();
        assertTrue(playtime > 120000, "" + playtime);
    }

    @Test
    void helpOnlyForAdmins() throws Exception {
        run(ADMIN, "join Bob 10.0.0.2");
        String out = run("as Alice sleezy");
        assertTrue(out.contains("[to Alice] §b/sleezy reload\n[to Alice] §b/sleezy check <player>\n[to Alice] §b/sleezy lockdown <seconds/stop>\n"), out);
        // Without sab.admin, Bob gets nothing even for lockdown. The bare console command prints
        // nothing either.
        assertEquals("", run("as Bob sleezy", "as Bob sleezy lockdown 5", "sleezy lockdown 5"));
    }

    @Test
    void checkReportsToTheSenderAlone() throws Exception {
        run(ADMIN, "join Bob 10.0.0.1", "join Carol 10.0.0.3 sleezy.notify");
        String out = run("as Alice sleezy check Bob");
        assertTrue(out.contains("[to Alice] §bPlayer §8» §fBob\n"), out);
        assertTrue(out.contains("[to Alice] §bAccounts §8» §f2 [Alice, Bob]\n"), out);
        // Carol holds sleezy.notify, but a check answers only the player who sent it.
        assertFalse(out.contains("[to Carol]"), out);
        assertEquals("[to Alice] §c[Error] You must specify an online user!\n", run("as Alice sleezy check Zed"));
        assertEquals("[to Alice] §c[Error] Please do /sleezy check <player>\n", run("as Alice sleezy check"));
    }

    @Test
    void disableWritesPlayersAndBlacklistBack() throws Exception {
        config.setList("blacklist.yml", "addresses", "10.0.0.7");
        config.set("players.yml", "note", "kept");
        // The values were set only through ConfigAPI, so stopping the server is what writes them
        // to the files.
        server.stop();
        assertEquals("[10.0.0.7]", YamlConfiguration.loadConfiguration(data("blacklist.yml")).getStringList("addresses").toString());
        assertEquals("kept", YamlConfiguration.loadConfiguration(data("players.yml")).get("note"));
        // The server is started again so that the stop in AfterEach has a running server.
        start();
    }
}
