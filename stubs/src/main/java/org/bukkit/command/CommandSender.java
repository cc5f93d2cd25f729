// Stand-in for the Bukkit API.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;

/**
 * Bukkit's interface has many more members than these two, such as getName.
 */
public interface CommandSender {
    void sendMessage(String message);

    Spigot spigot();

    abstract class Spigot {
        public abstract void sendMessage(BaseComponent component);
    }
}
