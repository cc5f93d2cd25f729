/*
 * Sets up the plugin from its config: when both the backend address and API key are set, it
 * fetches the owner and shop name lists from the backend, then registers the shopsearch command's
 * tab completer and executor. If either key is missing, it writes the default config and registers
 * nothing. Each list is read from the first response line as a JSON array of strings. The three
 * lists are package-visible fields that methodTabCompleter reads for second-argument suggestions.
 */
package net.fg83.icharishops;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    /**
     * Owner names from the backend, filled once during enable and offered for "owner" completions.
     */
    List<String> owners = new ArrayList<>();
    /**
     * Shop names with spaces replaced by underscores so each one fits in a single command
     * argument, e.g. "Iron Shop" becomes "Iron_Shop"; shopsearch turns underscores back into
     * spaces in its heading.
     */
    List<String> shops = new ArrayList<>();
    /**
     * Name of every Material constant, e.g. DIAMOND_SWORD, built once when the plugin object is
     * constructed.
     */
    List<String> items = Arrays.stream(Material.values()).map(Enum::name).collect(Collectors.toList());

//    Fires when plugin is enabled

    @Override
    public void onEnable() {

        if (getConfig().get("ichari-address") == null || getConfig().get("api-key") == null) {
            saveDefaultConfig();
            getLogger().info("Please fill out the config file.");
        } else {

            String backend = getConfig().get("ichari-address").toString();
            String apiKey = getConfig().get("api-key").toString();

            // Initialize owner list
            try {
                URL fetchOwners = new URL(backend + "/api/fetch/owners?key=" + apiKey);
                String output;
                try (BufferedReader in = new BufferedReader(new InputStreamReader(fetchOwners.openStream()))) {
                    // Only the first line is read, so the backend must return the whole array on
                    // one line.
                    output = in.readLine();
                }
                if (output != null) {
                    JsonParser parser = new JsonParser();
                    JsonArray json = parser.parse(output).getAsJsonArray();
                    for(int i=0; i < json.size(); i++){
                        // toString on a JSON string keeps its quotes, so they are stripped here,
                        // e.g. "\"Steve\"" becomes Steve.
                        owners.add(json.get(i).toString().replace("\"", ""));
                    }
                }
            } catch (MalformedURLException e) {
                // Rethrowing ends onEnable here, so a failed owner fetch also skips the shop fetch
                // and command registration.
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // Initialize shops list
            try {
                URL fetchShops = new URL(backend + "/api/fetch/shops?key=" + apiKey);
                String output;
                try (BufferedReader in = new BufferedReader(new InputStreamReader(fetchShops.openStream()))) {
                    output = in.readLine();
                }
                if (output != null) {
                    JsonParser parser = new JsonParser();
                    JsonArray json = parser.parse(output).getAsJsonArray();
                    for(int i=0; i < json.size(); i++){
                        shops.add(json.get(i).toString().replace("\"", "").replace(" ", "_"));
                    }
                }
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // getCommand returns null unless shopsearch is declared in plugin.yml.
            getCommand("shopsearch").setTabCompleter(new methodTabCompleter(this));
            getCommand("shopsearch").setExecutor(new shopsearch(this));
        }
    }

//    Fires when plugin is disabled

    @Override
    public void onDisable() {
        getLogger().info("onDisable is called!");
    }
}
