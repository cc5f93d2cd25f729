/*
 * Runs the shop-search plug-in end to end. Each test loads it into a StandInServer from the test
 * class path, using a fresh temporary plugins folder, and can point it at a ShopBackend HTTP
 * server on a free local port. Console lines go through one sender whose output lands in a queue,
 * and assertAnswer checks that output in order. Messages logged to the ShopSearch logger are kept
 * in a static list, which is cleared after each test when the backend is also stopped.
 */
package net.fg83.icharishops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import backend.ShopBackend;
import com.sun.net.httpserver.HttpServer;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopSearchTest {
    static final Logger log = Logger.getLogger("ShopSearch");
    /**
     * The list is thread-safe because records can be logged from threads other than the test's. It
     * is static like the logger, so cleanUp has to empty it.
     */
    static final List<String> logged = new CopyOnWriteArrayList<>();

    static {
        // The filter only records the message. add on this list returns true, so every record is
        // still published as usual.
        log.setFilter(record -> logged.add(record.getMessage()));
    }

    @TempDir
    File plugins;
    final StandInServer server = new StandInServer();
    final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    final CommandSender sender = StandInServer.sender(messages::add);
    HttpServer backend;

    @AfterEach
    void cleanUp() {
        logged.clear();
        if (backend != null) {
            backend.stop(0);
        }
    }

    JavaPlugin start(boolean backendUp) throws Exception {
        // Port 0 lets the system choose a free port. The server is started even when it should be
        // down, so the config gets a real port that then has nothing listening on it.
        backend = ShopBackend.start(0, "secret");
        int port = backend.getAddress().getPort();
        if (!backendUp) {
            backend.stop(0);
        }
        File config = new File(plugins, "ShopSearch/config.yml");
        config.getParentFile().mkdirs();
        // The config is written before load, so the plug-in finds a filled-in config instead of
        // the default one.
        Files.writeString(config.toPath(), "ichari-address: http://127.0.0.1:" + port + "\napi-key: secret\n");
        return server.load(getClass().getClassLoader(), plugins);
    }

    void assertAnswer(String line, String... expected) throws InterruptedException {
        server.dispatch(sender, line);
        for (String message : expected) {
            // poll gives null after five seconds, so a missing answer fails as a mismatch instead
            // of hanging, while answers that arrive after dispatch returns are still caught.
            assertEquals(message, messages.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void firstStartWritesConfigAndLeavesCommandUnhandled() throws Exception {
        server.load(getClass().getClassLoader(), plugins);
        String config = Files.readString(new File(plugins, "ShopSearch/config.yml").toPath());
        // The default config lists both keys with no value.
        assertTrue(config.contains("\nichari-address:\n") && config.contains("\napi-key:\n"), config);
        assertTrue(logged.contains("Please fill out the config file."));
        assertAnswer("shopsearch item DIAMOND", "/shopsearch <item|owner|shop> <target>");
    }

    @Test
    void stopCallsOnDisable() throws Exception {
        server.load(getClass().getClassLoader(), plugins);
        server.stop();
        assertTrue(logged.contains("onDisable is called!"));
    }

    @Test
    void startFetchesListsForTabCompletion() throws Exception {
        start(true);
        // A trailing tab asks for completions. The first word lists all three methods even with
        // "sh". Targets use case-insensitive prefixes, and shop names show underscores for spaces.
        // An unknown method gives null, and a word after the target gives an empty list.
        assertAnswer("shopsearch sh\t", "[item, owner, shop]");
        assertAnswer("shopsearch item dIa\t", "[DIAMOND, DIAMOND_PICKAXE, DIAMOND_SWORD]");
        assertAnswer("shopsearch owner a\t", "[Alex]");
        assertAnswer("shopsearch shop d\t", "[Deep_Mine, Diamond_Depot]");
        assertAnswer("shopsearch price d\t", "null");
        assertAnswer("shopsearch item DIAMOND \t", "[]");
    }

    @Test
    void startWithBackendDownLeavesCommandUnhandled() throws Exception {
        start(false);
        assertAnswer("shopsearch item DIAMOND", "/shopsearch <item|owner|shop> <target>");
    }

    @Test
    void searchPrintsShopsColouredByStatus() throws Exception {
        JavaPlugin plugin = start(true);
        // Headers echo the target as typed. Each shop line repeats its colour code before every
        // coordinate, and a shop with two coordinates prints only two.
        assertAnswer("shopsearch item diamond", "§f§ldiamond:",
                "§a● \"Diamond Depot\"§a§o (120, §a§o64, §a§o-340)", "§6● \"Deep Mine\"§6§o (-15, §6§o88)");
        assertAnswer("shopsearch owner Alex", "§f§lAlex:",
                "§c● \"Alex's Ores\"§c§o (300, §c§o70, §c§o12)", "§7● \"Timber\"§7§o (-500, §7§o63, §7§o250)");
        assertAnswer("shopsearch shop Deep_Mine extra", "§f§lDeep Mine:", "§6● \"Deep Mine\"§6§o (-15, §6§o88)");
        assertAnswer("shopsearch item EMERALD", "§f§lEMERALD:", "§7§oNo Results");
        assertAnswer("shopsearch item", "Incomplete query");
        // The config map is read once and cached, so this change reaches the running plug-in, and
        // the backend answers 403 to the wrong key.
        plugin.getConfig().put("api-key", "wrong");
        assertAnswer("shopsearch item STONE", "HTTP Error: Contact your administrator.");
    }
}
