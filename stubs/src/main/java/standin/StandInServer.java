// Stand-in for the host server that loads the plugin: it reads plugin.yml from the classpath, creates
// its main class with plugins/<name>/ as data folder and enables it, delivers events to the
// @EventHandler methods of registered listeners, runs scheduled tasks at 20 ticks a second, routes
// commands, and prints what players are sent, what is broadcast, what the plugin logs and each
// command the plugin dispatches as the console (it carries out no ban or kick). Console lines are
// listed in the README; tests drive handle() and tick() directly.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPreLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, ConsoleCommandSender, PluginManager, BukkitScheduler {
    private record Task(Runnable run, long first, long period) {
    }

    private record OnlinePlayer(String name, String displayName, UUID uuid, InetSocketAddress address, List<String> permissions, PrintStream out) implements Player {
        public UUID getUniqueId() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return displayName;
        }

        public InetSocketAddress getAddress() {
            return address;
        }

        /**
         * Only the listed permissions count here; Bukkit also grants them through operator status
         * and permission defaults.
         */
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        public void sendMessage(String message) {
            out.println("[to " + name + "] " + message);
        }
    }

    private final PrintStream out;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, String> nicknames = new HashMap<>();
    private final ProfileService profiles;
    private final JavaPlugin plugin;
    private long tick;

    /** Loads and enables the plugin with root/plugins/<name>/ as its data folder. */
    @SuppressWarnings("unchecked")
    public StandInServer(File root, PrintStream out, int profilePort) throws Exception {
        this.out = out;
        Bukkit.setServer(this);
        profiles = new ProfileService(profilePort);
        out.println("Profile service on " + profiles.address());
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = description.get("name").toString();
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((command, settings) -> commands.put(command, new PluginCommand(String.valueOf(settings.get("usage")))));
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                out.println("[" + name + "] " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        plugin = (JavaPlugin) Class.forName(description.get("main").toString()).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + name), logger);
        plugin.onEnable();
    }

    public String profileAddress() {
        return profiles.address();
    }

    /** One console line: join, quit, as, nick, or a command run by the console. */
    public void handle(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "join" -> join(words[1], words[2], List.of(words).subList(3, words.length));
            case "quit" -> {
                fire(new PlayerQuitEvent(player(words[1])));
                online.remove(words[1]);
            }
            case "as" -> run(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
            case "nick" -> nicknames.put(words[1], words[2]);
            default -> run(this, words);
        }
    }

    /** One tick: runs the scheduled tasks that are due. */
    public void tick() {
        for (Task task : new ArrayList<>(tasks)) {
            if (tick >= task.first && (tick - task.first) % task.period == 0) {
                task.run.run();
            }
        }
        tick++;
    }

    public void stop() {
        plugin.onDisable();
        profiles.stop();
    }

    private void join(String name, String address, List<String> permissions) throws Exception {
        UUID uuid = offlineUuid(name);
        PlayerPreLoginEvent login = new PlayerPreLoginEvent(uuid);
        fire(login);
        if (login.getResult() != PlayerPreLoginEvent.Result.ALLOWED) {
            out.println("[refused " + name + "] " + login.getKickMessage());
            return;
        }
        profiles.names.put(uuid.toString().replace("-", ""), name);
        Player player = new OnlinePlayer(name, nicknames.getOrDefault(name, name), uuid, new InetSocketAddress(InetAddress.getByName(address), 50000), permissions, out);
        online.put(name, player);
        fire(new PlayerJoinEvent(player));
    }

    /** The UUID a player of that name gets, as on a server in offline mode. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private Player player(String name) {
        Player player = online.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return player;
    }

    private void run(CommandSender sender, String[] words) {
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command " + words[0]);
        } else if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage());
        }
    }

    private void fire(Object event) throws Exception {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Handlers run in registration order with no event priority, unlike Bukkit, which
                // orders them by priority.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    public Collection<Player> getOnlinePlayers() {
        return online.values();
    }

    public Player getPlayer(String name) {
        // This matches exact names only; Bukkit's getPlayer also matches a name prefix.
        return online.get(name);
    }

    public int broadcastMessage(String message) {
        out.println("[broadcast] " + message);
        // This returns the online count, where Bukkit returns how many recipients got the message,
        // chosen by the broadcast permission.
        return online.size();
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // This only prints the line and reports success; Bukkit runs the command and returns
        // whether it was handled.
        out.println("[dispatch] " + commandLine);
        return true;
    }

    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public void sendMessage(String message) {
        out.println("[console] " + message);
    }

    public void registerEvents(Listener listener, JavaPlugin owner) {
        // The owner is ignored here; Bukkit refuses a plugin that is not enabled.
        listeners.add(listener);
    }

    public void runTaskTimer(JavaPlugin owner, Runnable task, long delay, long period) {
        // Unlike Bukkit, this returns no BukkitTask, and the owner is ignored.
        tasks.add(new Task(task, tick + delay, period));
    }

    /**
     * Starts in the working directory and reads console lines until "stop" or the end of the input;
     * one thread runs the ticks and the lines in turn, as a server's main thread does.
     */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
        StandInServer server = mainThread.submit(() -> new StandInServer(new File("."), out, Integer.getInteger("profile.port", 8737))).get();
        mainThread.scheduleAtFixedRate(server::tick, 0, 50, TimeUnit.MILLISECONDS);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop");) {
            String command = line;
            if (!command.isBlank()) {
                mainThread.submit(() -> {
                    try {
                        server.handle(command);
                    } catch (Exception e) {
                        e.printStackTrace(out);
                    }
                }).get();
            }
        }
        mainThread.submit(server::stop).get();
        mainThread.shutdownNow();
    }
}
