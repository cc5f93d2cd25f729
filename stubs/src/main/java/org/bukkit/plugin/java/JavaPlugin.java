// Stand-in for the Bukkit API: a plug-in, given its name, data folder and commands by StandInServer.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    String name;
    File dataFolder;
    final Map<String, PluginCommand> commands = new HashMap<>();
    private Map<String, Object> config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** config.yml of the data folder, read once; a key that is missing or has no value gives null. */
    public Map<String, Object> getConfig() {
        if (config == null) {
            config = new HashMap<>();
            File file = new File(dataFolder, "config.yml");
            if (file.exists()) {
                try (Reader in = new FileReader(file)) {
                    Map<String, Object> values = new Yaml().load(in);
                    if (values != null) {
                        config.putAll(values);
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return config;
    }

    /** Copies the jar's config.yml to the data folder, unless a file is there already. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            dataFolder.mkdirs();
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }
}
