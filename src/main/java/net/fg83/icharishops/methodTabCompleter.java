/*
 * Suggests arguments for the shopsearch command. For the first argument it offers the three search
 * methods. For the second it offers matching names from one of the plugin's lists, and for later
 * arguments it offers nothing.
 */
package net.fg83.icharishops;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;

public class methodTabCompleter implements TabCompleter {

    private Main plugin;

    public methodTabCompleter(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> methods = new ArrayList<>();
        methods.add("item");
        methods.add("owner");
        methods.add("shop");

        List<String> targets = new ArrayList<>();

        // While the first argument is typed, all three methods are returned unfiltered.
        if (args.length < 2) {
            return methods;
        } else if (args.length < 3) {
            switch (args[0]) {
                case "item":
                    // copyPartialMatches keeps entries that start with the typed text, ignoring
                    // case, e.g. "dia" keeps DIAMOND and DIAMOND_SWORD.
                    StringUtil.copyPartialMatches(args[1], plugin.items, targets);
                    Collections.sort(targets);
                    return targets;
                case "owner":
                    StringUtil.copyPartialMatches(args[1], plugin.owners, targets);
                    Collections.sort(targets);
                    return targets;
                case "shop":
                    StringUtil.copyPartialMatches(args[1], plugin.shops, targets);
                    Collections.sort(targets);
                    return targets;
                default:
                    // An unknown method returns null, which lets Bukkit fall back to its default
                    // completion.
                    return null;
            }
        } else {
            // An empty list suppresses suggestions for the third and later arguments.
            return new ArrayList<>();
        }
    }
}
