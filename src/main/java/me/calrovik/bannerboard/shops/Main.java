/*
 * Plugin entry point that adds a "shop" renderer type to BannerBoard, looks up a Vault economy
 * provider and loads chat messages on enable. onCommand handles four commands. Three of them find
 * the item frame the player is looking at, map it to a banner id and frame index, and then write
 * or remove a section under "shoplists" in the config. After saving, they run "bb reload" from the
 * console. The fourth reloads the config and calls load on every renderer held in
 * rendererInstances. The static instance is set in onEnable and cleared in onDisable, so
 * getInstance returns null outside that window.
 */
package me.calrovik.bannerboard.shops;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import me.calrovik.bannerboard.api.BannerBoardAPI;
import me.calrovik.bannerboard.api.BannerBoardManager;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

public class Main extends JavaPlugin {

	/**
	 * Assigned at the start of onEnable and reset to null in onDisable.
	 */
	private static Main instance;

	/**
	 * Stays null when Vault is absent or no Economy provider is registered, because onEnable
	 * returns before assigning it.
	 */
	public Economy economy;

	/**
	 * Starts with built-in default texts; these are only merged with the config when onEnable
	 * reaches its last step.
	 */
	public MessageManager messageManager = new MessageManager();

	/**
	 * The renderers that /reloadbbshop asks to load again; the wrapper synchronizes each single
	 * call on the set.
	 */
	public final Set<ShopRenderer> rendererInstances = Collections.synchronizedSet(new HashSet<>());

	@Override
	public void onEnable() {
		instance = this;

		BannerBoardAPI api = BannerBoardManager.getAPI();
		// Registration happens before the Vault check, so the "shop" renderer type is already
		// registered even when the plugin disables itself just below.
		api.registerCustomRenderer("shop", this, false, ShopRenderer.class);

		if (!getServer().getPluginManager().isPluginEnabled("Vault")) {
			this.setEnabled(false);
			getServer().getConsoleSender().sendMessage(ChatColor.RED + "BannerBoard shop implementation disabled, Vault was not installed.");
			return;
		}

		// Asks Bukkit's services manager for whichever plugin registered the Economy service; a
		// null result means Vault is running but nothing provides an economy.
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			getServer().getConsoleSender().sendMessage(ChatColor.RED + "BannerBoard shop implementation disabled, Vault occured an error.");
			return;
		}
		economy = rsp.getProvider();

		// Both early returns above skip this, so in those cases messageManager keeps its hardcoded
		// defaults and never touches the config.
		messageManager.load(this);
	}

	@Override
	public void onDisable() {
		instance = null;
	}

	public static Main getInstance() {
		return instance;
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (command.getName().equalsIgnoreCase("setcommand")) {
			// At least five arguments are needed: amount, buy price, image name, item name, and
			// one or more words of the command.
			if (args.length <= 4) {
				sender.sendMessage(ChatColor.RED + "Correct usage: /setcommand <amount> <buyprice> <image name> <name> <command>");
				sender.sendMessage(ChatColor.RED + "If you wish to use spaces in the name, use an underscore \"_\" instead.");
				return false;
			}
			int amount;
			try {
				amount = Integer.parseInt(args[0]);
			} catch (NumberFormatException exception) {
				sender.sendMessage(ChatColor.RED + "Failed, " + args[0] + " was not a number.");
				return false;
			}
			int buyprice;
			try {
				buyprice = Integer.parseInt(args[1]);
			} catch (NumberFormatException exception) {
				sender.sendMessage(ChatColor.RED + "Failed, " + args[1] + " was not a number.");
				return false;
			}
			String iconName = args[2];
			// Only the suffix is checked here; whether the image actually exists is checked later
			// with hasLoadedImage.
			if (!iconName.endsWith(".png")) {
				sender.sendMessage(ChatColor.RED + "Failed, file name (" + iconName + ") should end with .png.");
				return false;
			}
			// Underscores become spaces so a one-argument name can hold spaces, e.g.
			// "Diamond_Sword" becomes "Diamond Sword".
			String itemName = args[3].replace("_", " ");
			String commandName = "";
			// Every word from args[4] onward is appended with a trailing space, which the
			// substring below strips, e.g. {"give","@p","diamond"} gives "give @p diamond ", then
			// "give @p diamond". The guard above ensures at least one word, so the string is never
			// empty here.
			for (int i = 4; i < args.length; i++) {
				commandName += args[i] + " ";
			}
			commandName = commandName.substring(0, commandName.length() - 1);
			// A leading slash is dropped so the stored command never starts with "/", e.g. "/give
			// @p diamond" is stored as "give @p diamond".
			if (commandName.startsWith("/")) {
				commandName = commandName.substring(1);
			}
			// Arguments are parsed before the operator and player checks, so a non-operator who
			// gives bad arguments sees the parse error instead of the permission message.
			if (!sender.isOp()) {
				sender.sendMessage(ChatColor.RED + "Insufficient permissions.");
				return false;
			}

			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "This is a player command only.");
				return false;
			}

			Player player = (Player) sender;
			ItemFrame frame = null;

			// Walks the blocks along the player's line of sight for up to 6 blocks. For each block
			// it scans every entity in the world and takes the first item frame whose block
			// coordinates equal that block's. The first frame reached along the ray therefore
			// wins.
			BlockIterator blockIterator = new BlockIterator(player, 6);
			searchLoop: while (blockIterator.hasNext()) {
				Block block = blockIterator.next();
				Location loc = block.getLocation();
				for (Entity entity : loc.getWorld().getEntities()) {
					if (entity instanceof ItemFrame) {
						if (entity.getLocation().getBlockX() == loc.getBlockX()) {
							if (entity.getLocation().getBlockY() == loc.getBlockY()) {
								if (entity.getLocation().getBlockZ() == loc.getBlockZ()) {
									frame = (ItemFrame) entity;
									break searchLoop;
								}
							}
						}
					}
				}
			}

			if (frame == null) {
				sender.sendMessage(ChatColor.RED + "You were not looking at a banner, please try again.");
				return false;
			}

			// The check below treats -1 from either lookup as a frame outside any BannerBoard
			// banner.
			int index = BannerBoardManager.getAPI().getFrameIndex(frame);
			int bannerId = BannerBoardManager.getAPI().getBannerBoardId(frame);

			if (index == -1 || bannerId == -1) {
				player.sendMessage(ChatColor.RED + "The itemframe you were looking at is not part of a BannerBoard banner, please try again.");
				return false;
			}

			if (!BannerBoardManager.getAPI().hasLoadedImage(iconName)) {
				player.sendMessage(ChatColor.RED + "Image with name " + iconName + " was not found.");
				return false;
			}

			// Builds the config path, e.g. banner 3 and frame index 2 give
			// "shoplists.banner_ID_3.frame_index_2.name". Existing keys at that path are
			// overwritten.
			String preSection = "banner_ID_" + bannerId;
			String section = "frame_index_" + index;
			this.getConfig().set("shoplists." + preSection + "." + section + ".name", itemName);
			this.getConfig().set("shoplists." + preSection + "." + section + ".amount", amount);
			this.getConfig().set("shoplists." + preSection + "." + section + ".totalBuyPrice", buyprice);
			// Command items always store -1 as the sell price, the same value CommandItem passes
			// to ShopItem.
			this.getConfig().set("shoplists." + preSection + "." + section + ".totalSellPrice", -1);
			this.getConfig().set("shoplists." + preSection + "." + section + ".texture", iconName);
			this.getConfig().set("shoplists." + preSection + "." + section + ".command", commandName);

			// The config must be saved before "bb reload" is dispatched as the console, so
			// BannerBoard rebuilds its banners from the updated file.
			this.saveConfig();
			getServer().dispatchCommand(getServer().getConsoleSender(), "bb reload");
			player.sendMessage(ChatColor.RED + "New command item has successfully been added to BannerBoard shop with ID " + bannerId + ".");
		}
		if (command.getName().equalsIgnoreCase("setitem")) {
			// At least five arguments are needed: amount, buy price, sell price, image name, and a
			// name of one or more words.
			if (args.length <= 4) {
				sender.sendMessage(ChatColor.RED + "Correct usage: /setitem <amount> <buyprice> <sellprice> <image name> <name>");
				return false;
			}
			int amount;
			try {
				amount = Integer.parseInt(args[0]);
			} catch (NumberFormatException exception) {
				sender.sendMessage(ChatColor.RED + "Failed, " + args[0] + " was not a number.");
				return false;
			}
			int buyprice;
			try {
				buyprice = Integer.parseInt(args[1]);
			} catch (NumberFormatException exception) {
				sender.sendMessage(ChatColor.RED + "Failed, " + args[1] + " was not a number.");
				return false;
			}
			int sellprice;
			try {
				sellprice = Integer.parseInt(args[2]);
			} catch (NumberFormatException exception) {
				sender.sendMessage(ChatColor.RED + "Failed, " + args[2] + " was not a number.");
				return false;
			}
			String iconName = args[3];
			if (!iconName.endsWith(".png")) {
				sender.sendMessage(ChatColor.RED + "Failed, file name (" + iconName + ") should end with .png.");
				return false;
			}
			String name = "";
			for (int i = 4; i < args.length; i++) {
				name += args[i] + " ";
			}
			// The name is joined from args[4] onward with spaces and the trailing space is
			// trimmed; unlike /setcommand, underscores are kept as they are.
			name = name.substring(0, name.length() - 1);

			if (!sender.isOp()) {
				sender.sendMessage(ChatColor.RED + "Insufficient permissions.");
				return false;
			}

			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "This is a player command only.");
				return false;
			}

			Player player = (Player) sender;
			// The deprecated getItemInHand (hence the annotation on the method) returns the
			// main-hand stack; an empty hand or air is rejected.
			if (player.getInventory().getItemInHand() == null || player.getInventory().getItemInHand().getType() == Material.AIR) {
				player.sendMessage(ChatColor.RED + "Please execute this command with the desired item in your hand.");
				return false;
			}

			ItemStack heldItem = player.getInventory().getItemInHand();
			byte[] encodedItemStack = null;
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			// Java serialization of the held ItemStack through Bukkit's object stream;
			// try-with-resources closes the stream, and an IOException aborts the command after
			// printing the stack trace.
			try (BukkitObjectOutputStream objectOut = new BukkitObjectOutputStream(byteStream)) {
				objectOut.writeObject(heldItem);
				encodedItemStack = byteStream.toByteArray();
			} catch (IOException exception) {
				exception.printStackTrace();
				player.sendMessage(ChatColor.RED + "Something went wrong while serializing the itemstack, see the console for the full stacktrace.");
				return false;
			}

			ItemFrame frame = null;

			BlockIterator blockIterator = new BlockIterator(player, 6);
			searchLoop: while (blockIterator.hasNext()) {
				Block block = blockIterator.next();
				Location loc = block.getLocation();
				for (Entity entity : loc.getWorld().getEntities()) {
					if (entity instanceof ItemFrame) {
						if (entity.getLocation().getBlockX() == loc.getBlockX()) {
							if (entity.getLocation().getBlockY() == loc.getBlockY()) {
								if (entity.getLocation().getBlockZ() == loc.getBlockZ()) {
									frame = (ItemFrame) entity;
									break searchLoop;
								}
							}
						}
					}
				}
			}

			if (frame == null) {
				sender.sendMessage(ChatColor.RED + "You were not looking at a banner, please try again.");
				return false;
			}

			int index = BannerBoardManager.getAPI().getFrameIndex(frame);
			int bannerId = BannerBoardManager.getAPI().getBannerBoardId(frame);

			if (index == -1 || bannerId == -1) {
				player.sendMessage(ChatColor.RED + "The itemframe you were looking at is not part of a BannerBoard banner, please try again.");
				return false;
			}

			if (!BannerBoardManager.getAPI().hasLoadedImage(iconName)) {
				player.sendMessage(ChatColor.RED + "Image with name " + iconName + " was not found.");
				return false;
			}

			String preSection = "banner_ID_" + bannerId;
			String section = "frame_index_" + index;
			this.getConfig().set("shoplists." + preSection + "." + section + ".name", name);
			this.getConfig().set("shoplists." + preSection + "." + section + ".amount", amount);
			this.getConfig().set("shoplists." + preSection + "." + section + ".totalBuyPrice", buyprice);
			this.getConfig().set("shoplists." + preSection + "." + section + ".totalSellPrice", sellprice);
			this.getConfig().set("shoplists." + preSection + "." + section + ".texture", iconName);
			// Base64Coder.encodeLines turns the serialized bytes into Base64 text broken into
			// lines, so the YAML stores a plain string.
			this.getConfig().set("shoplists." + preSection + "." + section + ".itemstack", Base64Coder.encodeLines(encodedItemStack));

			this.saveConfig();
			getServer().dispatchCommand(getServer().getConsoleSender(), "bb reload");
			player.sendMessage(ChatColor.RED + "New item has successfully been added to BannerBoard shop with ID " + bannerId + ".");
		}
		if (command.getName().equalsIgnoreCase("clearframe")) {
			if (!sender.isOp()) {
				sender.sendMessage(ChatColor.RED + "Insufficient permissions.");
				return false;
			}

			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "This is a player command only.");
				return false;
			}

			Player player = (Player) sender;
			ItemFrame frame = null;

			BlockIterator blockIterator = new BlockIterator(player, 6);
			searchLoop: while (blockIterator.hasNext()) {
				Block block = blockIterator.next();
				Location loc = block.getLocation();
				for (Entity entity : loc.getWorld().getEntities()) {
					if (entity instanceof ItemFrame) {
						if (entity.getLocation().getBlockX() == loc.getBlockX()) {
							if (entity.getLocation().getBlockY() == loc.getBlockY()) {
								if (entity.getLocation().getBlockZ() == loc.getBlockZ()) {
									frame = (ItemFrame) entity;
									break searchLoop;
								}
							}
						}
					}
				}
			}

			if (frame == null) {
				sender.sendMessage(ChatColor.RED + "You were not looking at a banner, please try again.");
				return false;
			}

			int index = BannerBoardManager.getAPI().getFrameIndex(frame);
			int bannerId = BannerBoardManager.getAPI().getBannerBoardId(frame);

			if (index == -1 || bannerId == -1) {
				player.sendMessage(ChatColor.RED + "The itemframe you were looking at is not part of a BannerBoard banner, please try again.");
				return false;
			}

			String preSection = "banner_ID_" + bannerId;
			String section = "frame_index_" + index;
			// Setting the frame section itself to null removes the whole entry, including every
			// key that /setitem or /setcommand wrote under it.
			this.getConfig().set("shoplists." + preSection + "." + section, null);
			this.saveConfig();
			getServer().dispatchCommand(getServer().getConsoleSender(), "bb reload");
			player.sendMessage(ChatColor.RED + "Frame successfully cleared.");
		}
		if (command.getName().equalsIgnoreCase("reloadbbshop")) {
			if (!sender.isOp()) {
				sender.sendMessage(ChatColor.RED + "Not allowed, this is an operator command only.");
				return false;
			}
			// The config is reread from disk before each renderer in rendererInstances is told to
			// load again.
			this.reloadConfig();
			for (ShopRenderer renderer : this.rendererInstances) {
				renderer.load();
			}
			sender.sendMessage(ChatColor.RED + "Successfully reloaded the BannerBoard shops configuration.");
		}
		return true;
	}
}
