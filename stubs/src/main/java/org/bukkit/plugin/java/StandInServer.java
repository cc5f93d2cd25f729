// Stand-in for the server that loads Bukkit plug-ins: it loads each jar in plugins/ through its
// plugin.yml, enables it, and runs console lines as commands until "stop".
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    public static final CommandSender CONSOLE = sender(System.out::println);

    /** A sender that hands each message to out, components as legacy text. */
    public static CommandSender sender(Consumer<String> out) {
        return new CommandSender() {
            public void sendMessage(String message) {
                out.accept(message);
            }

            public Spigot spigot() {
                return new Spigot() {
                    public void sendMessage(BaseComponent component) {
                        out.accept(component.toLegacyText());
                    }
                };
            }
        };
    }

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> enabled = new ArrayList<>();

    /** Loads and enables the plug-in whose plugin.yml the loader holds. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.name = (String) description.get("name");
        plugin.dataFolder = new File(pluginsFolder, plugin.name);
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((name, values) -> {
            PluginCommand command = new PluginCommand((String) values.get("usage"));
            plugin.commands.put(name, command);
            commands.put(name, command);
        });
        try {
            // Bukkit calls onLoad on every plug-in first and enables them in a later pass. This
            // stub has no onLoad and enables each plug-in as soon as it is loaded.
            plugin.onEnable();
            enabled.add(plugin);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return plugin;
    }

    /** Runs a console line; one that ends in a tab sends back the completions of what stands before it. */
    public void dispatch(CommandSender sender, String line) {
        boolean tab = line.endsWith("\t");
        String[] words = tab ? line.substring(0, line.length() - 1).split(" ", -1) : line.split(" ");
        String label = words[0];
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command: " + label);
        } else if (tab) {
            sender.sendMessage(String.valueOf(command.tabComplete(sender, label, args)));
        } else if (!command.execute(sender, label, args)) {
            sender.sendMessage(command.getUsage().replace("<command>", label));
        }
    }

    public void stop() {
        // Bukkit disables plug-ins in reverse load order, while this stub goes in load order.
        enabled.forEach(JavaPlugin::onDisable);
        enabled.clear();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        StandInServer server = new StandInServer();
        File plugins = new File("plugins");
        File[] jars = plugins.listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandInServer.class.getClassLoader()), plugins);
        }
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null && !line.equals("stop")) {
            if (!line.isEmpty()) {
                server.dispatch(CONSOLE, line);
            }
        }
        server.stop();
    }
}
