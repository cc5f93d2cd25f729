/*
 * Runs the shopsearch command by sending the method and target to the backend's search endpoint on
 * an async task. The JSON array of shops that comes back is shown to the sender as a bold heading
 * followed by one colored line per shop. Each line gives the shop's name and coordinates, and its
 * color reflects the shop's status. Any response that is not a JSON array, such as the error text
 * from search, is sent back unchanged.
 */
package net.fg83.icharishops;

import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class shopsearch implements CommandExecutor{

    private Main plugin;

    public shopsearch(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns the first response line, an empty string if there is none, or fixed error text on an
     * IOException. An empty string parses to JsonNull, so getAsJsonArray later throws
     * IllegalStateException and the caller's catch sends that empty text back.
     */
    public String search(String method, String target) {
        String response = "";
        String baseUrl = plugin.getConfig().get("ichari-address").toString();
        String apiKey = plugin.getConfig().get("api-key").toString();
        try {
            // User input is encoded so it stays within its own path segment
            URL url = new URL(baseUrl + "/api/search/" + encodeSegment(method) + "/" + encodeSegment(target) + "?key=" + apiKey);
            String out;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                out = in.readLine();
            }
            if (out != null) {
                response = out;
            }
        } catch (IOException ignored) {
            response = "HTTP Error: Contact your administrator.";
        }
        return response;
    }

    private static String encodeSegment(String value) throws IOException {
        // URLEncoder turns a space into "+", which a path segment would not read as a space, so it
        // becomes %20 instead, e.g. "Iron Shop" becomes "Iron%20Shop" and "/" becomes %2F.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Arguments after the second are ignored.
        if (args.length < 2) {
            sender.sendMessage("Incomplete query");
        } else {
            // The HTTP call and reply run off the main server thread so the lookup does not stall
            // it.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
                public void run() {
                    String response = search(args[0],args[1]);
                    JsonParser parser = new JsonParser();
                    JsonArray json;
                    try {
                        json = parser.parse(response).getAsJsonArray();
                    } catch (JsonParseException | IllegalStateException e) {
                        // Not a result list, e.g. the HTTP error message
                        sender.sendMessage(response);
                        return;
                    }
                    // Undoes the underscore substitution made for tab completion, e.g. Iron_Shop
                    // gives the heading "Iron Shop:".
                    TextComponent result = new TextComponent(args[1].replace("_", " ") + ":");
                    result.setBold(true);
                    result.setColor(ChatColor.WHITE);
                    sender.spigot().sendMessage(result);
                    if (json.size() > 0) {
                        for(int i=0; i < json.size(); i++){
                            // toString keeps the JSON quotes, so names are shown quoted and status
                            // values keep their quotes for the switch below.
                            String name = json.get(i).getAsJsonObject().get("name").toString();
                            int loc_x = json.get(i).getAsJsonObject().get("location").getAsJsonObject().get("x").getAsInt();
                            int loc_y = json.get(i).getAsJsonObject().get("location").getAsJsonObject().get("y").getAsInt();
                            int loc_z = json.get(i).getAsJsonObject().get("location").getAsJsonObject().get("z").getAsInt();
                            String status = json.get(i).getAsJsonObject().get("status").toString();
                            TextComponent message = new TextComponent("\u25cf " + name);
                            TextComponent coords = new TextComponent(" (" + loc_x + ", ");
                            // The y value is left out at -65 or lower, e.g. x=10, y=-70, z=-5
                            // gives " (10, -5)", while y=64 gives " (10, 64, -5)".
                            if (loc_y > -65) {
                                coords.addExtra(loc_y + ", ");
                            }
                            coords.addExtra(loc_z + ")");
                            coords.setItalic(true);
                            message.addExtra(coords);
                            // Cases match the quoted literals because status came from toString,
                            // and any other status is shown gray.
                            switch (status) {
                                case "\"open\"":
                                    message.setColor(ChatColor.GREEN);
                                    break;
                                case "\"pending\"":
                                    message.setColor(ChatColor.GOLD);
                                    break;
                                case "\"closed\"":
                                    message.setColor(ChatColor.RED);
                                    break;
                                default:
                                    message.setColor(ChatColor.GRAY);
                                    break;
                            }
                            sender.spigot().sendMessage(message);
                        }
                    } else {
                        TextComponent noresult = new TextComponent("No Results");
                        noresult.setItalic(true);
                        noresult.setColor(ChatColor.GRAY);
                        sender.spigot().sendMessage(noresult);
                    }
                }
            });
        }

        // Returning true stops Bukkit from printing the usage text, even after "Incomplete query".
        return true;
    }
}
