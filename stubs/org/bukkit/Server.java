// Stand-in for the Minecraft server, Vault and an economy kept in memory; main is the console of ../shared/DESIGN.md.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.calrovik.bannerboard.api.BannerBoardAPI;
import me.calrovik.bannerboard.api.BannerBoardManager;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final ConsoleCommandSender console = message -> System.out.println("[CONSOLE] " + message);
	private final World world = new World();
	private final Player player = new Player("Alex", new Location(world, 0.5, 64, 0.5, 0, 0));
	private final Map<?, ?> commands;
	private final JavaPlugin plugin;

	public Server(boolean vault) throws ReflectiveOperationException {
		BannerBoardManager.enable(world);
		pluginManager.enable("BannerBoard");
		if (vault) {
			pluginManager.enable("Vault");
			servicesManager.register(Economy.class, new Economy() {
				private final Map<Player, Double> balances = new HashMap<>();

				@Override
				public double getBalance(Player player) {
					return balances.getOrDefault(player, 0.0);
				}

				@Override
				public void withdrawPlayer(Player player, double amount) {
					depositPlayer(player, -amount);
				}

				@Override
				public void depositPlayer(Player player, double amount) {
					balances.put(player, getBalance(player) + amount);
				}
			});
		}
		Map<?, ?> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		commands = (Map<?, ?>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, (String) description.get("name"));
		plugin.setEnabled(true);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		if (commandLine.equals("bb reload")) {
			BannerBoardManager.getAPI().reload();
		} else if (words[0].equals("say")) {
			// Bukkit's say broadcasts to every player and to the console; here it reaches only the
			// one player, printed as [Alex] [Server] text.
			player.sendMessage("[Server]" + commandLine.substring(3));
		} else if (commands.containsKey(words[0]) && plugin.isEnabled()) {
			plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
		} else {
			sender.sendMessage("Unknown command.");
			return false;
		}
		return true;
	}

	public void handle(String line) throws Exception {
		String[] words = line.split(" ");
		BannerBoardAPI bannerBoard = BannerBoardManager.getAPI();
		switch (words[0]) {
		case "banner":
			bannerBoard.createBanner(number(words[1]), words[2], number(words[3]), number(words[4]), number(words[5]), number(words[6]), number(words[7]));
			break;
		case "frame":
			world.getEntities().add(new ItemFrame(new Location(world, number(words[1]), number(words[2]), number(words[3]), 0, 0)));
			break;
		case "tp":
			player.teleport(new Location(world, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
					Float.parseFloat(words[4]), Float.parseFloat(words[5])));
			break;
		case "give":
			player.getInventory().addItem(new ItemStack(Material.valueOf(words[1].toUpperCase()), number(words[2])));
			break;
		case "click":
			bannerBoard.click(player, number(words[1]), number(words[2]), words[3].equals("left"));
			break;
		case "render":
			bannerBoard.render(player, number(words[1]), new File(words[2]));
			break;
		case "money":
			Economy economy = servicesManager.getRegistration(Economy.class).getProvider();
			if (words.length > 1) {
				economy.depositPlayer(player, Double.parseDouble(words[1]) - economy.getBalance(player));
			}
			System.out.println("Balance: " + economy.getBalance(player));
			break;
		case "inv":
			System.out.println(player.getInventory());
			break;
		case "op":
		case "deop":
			player.setOp(words[0].equals("op"));
			break;
		default:
			dispatchCommand(line.startsWith("/") ? player : console, line.replaceFirst("^/", ""));
		}
	}

	private static int number(String text) {
		return Integer.parseInt(text);
	}

	public void stop() {
		plugin.setEnabled(false);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(!Arrays.asList(args).contains("no-vault"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
			try {
				server.handle(line);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		server.stop();
	}
}
