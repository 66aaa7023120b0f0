// The stand-in server's start and console: loads each plugin jar in ./plugins/ by its plugin.yml and
// reads console lines that act as players (see the README); every line a player or the log would
// show is printed in order.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import net.kyori.adventure.text.Component;

public final class Console {
    private final File root;
    private final Server server;
    private final World world;
    private final CommandSender consoleSender;

    public Console(File root, boolean placeholderApi, Consumer<String> out) {
        this.root = root;
        this.server = new Server(out);
        this.world = server.getWorld();
        Bukkit.setServer(server);
        if (placeholderApi) server.getPluginManager().addPlugin(new PlaceholderAPIPlugin());
        consoleSender = new CommandSender() {
            @Override public String getName() { return "CONSOLE"; }
            @Override public void sendMessage(String message) { server.print("[CONSOLE] " + message); }
            @Override public void sendMessage(Component message) { sendMessage(Server.plain(message)); }
            @Override public boolean hasPermission(String permission) { return true; }
        };
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(new File("."), !Arrays.asList(args).contains("--no-placeholderapi"),
                System.out::println);
        console.loadPlugins();
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (echo) System.out.println("> " + line);
            if (!console.exec(line)) return;
        }
        console.stop();
    }

    /** Loads every jar in ./plugins/. */
    public void loadPlugins() throws IOException {
        File[] jars = new File(root, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        // Plugins load in jar-name order and each is enabled right after it loads; unlike Bukkit,
        // depend and softdepend are not read and there is no onLoad step.
        Arrays.sort(jars);
        for (File jar : jars) loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader()));
    }

    /** Loads and enables the plugin whose plugin.yml the loader holds, with ./plugins/NAME/ as data folder. */
    public void loadPlugin(ClassLoader loader) throws IOException {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("no plugin.yml");
            description = new PluginDescriptionFile(in);
        }
        description.getCommands().forEach((name, props) -> {
            List<String> labels = new ArrayList<>(List.of(name));
            Object aliases = props == null ? null : props.get("aliases");
            if (aliases instanceof List<?> list) list.forEach(a -> labels.add(String.valueOf(a)));
            else if (aliases != null) labels.add(String.valueOf(aliases));
            server.register(new PluginCommand(), labels);
        });
        description.getPermissions().forEach((name, props) -> {
            // Only default true is read and children are not expanded, so a non-op here lacks a
            // permission whose default is not op, which Bukkit grants.
            if (props != null && "true".equals(String.valueOf(props.get("default")))) {
                server.getPluginManager().addDefaultPermission(name);
            }
        });
        try {
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                    .getDeclaredConstructor().newInstance();
            plugin.init(server, description, new File(root, "plugins/" + description.getName()));
            server.getPluginManager().addPlugin(plugin);
            plugin.getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
            plugin.onEnable();
        } catch (ReflectiveOperationException | RuntimeException e) {
            server.print("ERROR Could not enable " + description.getName() + ": " + e);
            e.printStackTrace();
        }
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean exec(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return true;
        try {
            switch (w[0]) {
                case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
                case "leave" -> leave(player(w[1]));
                case "tab" -> tab(w[1], line.substring(line.indexOf('/') + 1));
                case "move" -> move(player(w[1]), num(w[2]), num(w[3]), num(w[4]), w.length > 5 ? (float) num(w[5]) : null);
                case "click" -> click(player(w[1]), w[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
                        world.getBlockAt((int) num(w[3]), (int) num(w[4]), (int) num(w[5])));
                case "use" -> click(player(w[1]), Action.RIGHT_CLICK_AIR, null);
                case "hold" -> player(w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                case "give" -> player(w[1]).getInventory().addItem(new ItemStack(material(w[2])));
                case "dismount" -> dismount(player(w[1]));
                case "board" -> board(player(w[1]), player(w[2]));
                case "hurt" -> report("damage to " + w[1], call(new EntityDamageEvent(player(w[1]))).isCancelled());
                case "hurtboat" -> hurtBoat(player(w[1]));
                case "set" -> fill(w, 1, 1, material(w[4]));
                case "fill" -> fill(w, 1, 4, material(w[7]));
                case "inv" -> inventory(player(w[1]));
                case "where" -> where(player(w[1]));
                case "wait" -> waitTicks(Integer.parseInt(w[1]));
                case "papi" -> server.print("[papi] " + PlaceholderAPI.setPlaceholders(player(w[1]),
                        line.trim().substring(line.trim().indexOf(w[1]) + w[1].length()).trim()));
                case "stop" -> {
                    stop();
                    return false;
                }
                default -> command(w[0], line.trim().substring(w[0].length()).trim());
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            server.print("* cannot run '" + line.trim() + "': " + e.getMessage());
        }
        return true;
    }

    /** Disables the plugins, last loaded first. */
    public void stop() {
        List<Plugin> plugins = server.getPluginManager().getPlugins();
        Collections.reverse(plugins);
        for (Plugin p : plugins) {
            if (!(p instanceof JavaPlugin plugin)) continue;
            plugin.getLogger().info("Disabling " + plugin.getName());
            try {
                // Listeners stay registered and scheduled tasks keep running here, unlike Bukkit's
                // disable, which unregisters the plugin's listeners and cancels its tasks.
                plugin.onDisable();
            } catch (RuntimeException e) {
                server.print("ERROR Could not disable " + plugin.getName() + ": " + e);
                e.printStackTrace();
            }
        }
        server.print("* server stopped");
    }

    private void join(String name, boolean op) {
        if (server.getPlayer(name) != null) throw new IllegalArgumentException(name + " is online already");
        Player p = server.join(name, op);
        // The join line is fixed and printed before the event, unlike Bukkit, which broadcasts the
        // event's join message after the handlers have run.
        server.print("* " + name + " joined the game" + (op ? " (op)" : ""));
        call(new PlayerJoinEvent(p));
    }

    private void leave(Player p) {
        call(new PlayerQuitEvent(p));
        if (p.getVehicle() != null) p.getVehicle().removePassenger(p);
        p.setOnline(false);
        world.removeEntity(p);
        server.print("* " + p.getName() + " left the game");
    }

    private void command(String who, String typed) {
        CommandSender sender = who.equals("console") ? consoleSender : player(who);
        if (!typed.startsWith("/")) throw new IllegalArgumentException("a command starts with /");
        String[] parts = typed.substring(1).split("\\s+");
        PluginCommand command = server.getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            server.print("ERROR Command '" + typed + "' failed: " + e);
            e.printStackTrace();
        }
    }

    /** A trailing space completes an empty word. */
    private void tab(String who, String typed) {
        CommandSender sender = who.equals("console") ? consoleSender : player(who);
        String[] parts = typed.split(" ", -1);
        PluginCommand command = server.getPluginCommand(parts[0]);
        if (command == null) throw new IllegalArgumentException("unknown command /" + parts[0]);
        List<String> found = command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        server.print("[" + sender.getName() + "] tab: " + String.join(", ", found == null ? List.of() : found));
    }

    /** On foot the player walks (PlayerMoveEvent); riding, the vehicle carries them (VehicleMoveEvent). */
    private void move(Player p, double x, double y, double z, Float yaw) {
        Location from = p.getLocation();
        Location to = new Location(world, x, y, z, yaw != null ? yaw : from.getYaw(), from.getPitch());
        if (p.getVehicle() instanceof Vehicle vehicle) {
            vehicle.moveTo(to);
            p.moveTo(to);
            call(new VehicleMoveEvent(vehicle, to));
            return;
        }
        PlayerMoveEvent event = call(new PlayerMoveEvent(p, from, to));
        if (event.isCancelled()) server.print("* " + p.getName() + " stays at " + Server.coords(from));
        else p.moveTo(event.getTo());
    }

    private void click(Player p, Action action, org.bukkit.block.Block block) {
        PlayerInventory inv = p.getInventory();
        call(new PlayerInteractEvent(p, action, inv.getItem(inv.getHeldItemSlot()), block));
    }

    private void dismount(Player p) {
        if (!(p.getVehicle() instanceof Vehicle vehicle)) throw new IllegalArgumentException(p.getName() + " is not riding");
        if (!call(new VehicleExitEvent(vehicle, p)).isCancelled()) vehicle.removePassenger(p);
        where(p);
    }

    private void board(Player p, Player other) {
        if (!(other.getVehicle() instanceof Vehicle vehicle)) throw new IllegalArgumentException(other.getName() + " is not riding");
        boolean cancelled = call(new VehicleEnterEvent(vehicle, p)).isCancelled();
        if (!cancelled) vehicle.addPassenger(p);
        report(p.getName() + " boarding " + vehicle.getType() + " " + vehicle.getEntityId(), cancelled);
    }

    private void hurtBoat(Player p) {
        if (!(p.getVehicle() instanceof Vehicle vehicle)) throw new IllegalArgumentException(p.getName() + " is not riding");
        report("damage to " + vehicle.getType() + " " + vehicle.getEntityId(), call(new VehicleDamageEvent(vehicle)).isCancelled());
    }

    private void report(String what, boolean cancelled) {
        server.print("* " + what + (cancelled ? " cancelled" : " went through"));
    }

    private void fill(String[] w, int a, int b, Material type) {
        int[] c = new int[6];
        for (int i = 0; i < 3; i++) {
            c[i] = (int) Math.floor(num(w[a + i]));
            c[i + 3] = (int) Math.floor(num(w[b + i]));
        }
        for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++)
            for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++)
                for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++)
                    world.setType(x, y, z, type);
    }

    private void inventory(Player p) {
        PlayerInventory inv = p.getInventory();
        boolean empty = true;
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack item = inv.getItem(slot);
            if (item == null) continue;
            empty = false;
            Component name = item.getItemMeta().displayName();
            server.print("* " + p.getName() + " slot " + slot + ": " + item.getType() + (name != null ? " " + Server.plain(name) : ""));
        }
        if (empty) server.print("* " + p.getName() + " has an empty inventory");
    }

    private void where(Player p) {
        Entity v = p.getVehicle();
        server.print("* " + p.getName() + " at " + Server.coords(p.getLocation()) + " yaw " + Server.num(p.getLocation().getYaw())
                + (v != null ? ", riding " + v.getType() + " " + v.getEntityId() : ", on foot"));
    }

    private void waitTicks(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.getScheduler().tick();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private Player player(String name) {
        Player p = server.getPlayer(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static Material material(String name) { return Material.valueOf(name.toUpperCase()); }

    private static double num(String s) { return Double.parseDouble(s); }
}
