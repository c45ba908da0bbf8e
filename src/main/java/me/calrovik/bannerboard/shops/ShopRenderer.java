/*
 * Runs one banner's shop from the plug-in's config. load fills items from the
 * shoplists.banner_ID_<id> section, render paints each entry into its own 128-pixel frame tile,
 * and onClick turns clicks into purchases and sales through Main's economy. An entry with a
 * command key becomes a CommandItem, which on purchase runs a console command instead of handing
 * over an item. The constructor adds the renderer to Main's rendererInstances before loading, and
 * onDrop takes it out again. Player-facing text comes from Main's messageManager, with
 * placeholders filled in here.
 */
package me.calrovik.bannerboard.shops;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.calrovik.bannerboard.api.BannerBoardManager;
import me.calrovik.bannerboard.api.CustomRenderer;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

/**
 * A shop banner: a right click buys a frame's item, a left click sells it.
 */
public class ShopRenderer extends CustomRenderer {

	/**
	 * Maps a frame index to its shop entry. Frames with no entry are absent, and clicks on them
	 * are ignored.
	 */
	private final Map<Integer, ShopItem> items = new HashMap<>();

	public ShopRenderer(int bannerId, int width, int height) {
		super(bannerId, width, height);
		Main.getInstance().rendererInstances.add(this);
		load();
	}

	@Override
	public void onDrop() {
		Main.getInstance().rendererInstances.remove(this);
	}

	public void load() {
		// Cleared first so that calling load again drops entries no longer in the config instead
		// of keeping them.
		items.clear();
		ConfigurationSection section = Main.getInstance().getConfig().getConfigurationSection("shoplists.banner_ID_" + getBannerId());
		// With no section for this banner the shop stays empty: nothing is drawn and every click
		// is ignored.
		if (section == null) {
			return;
		}
		for (String key : section.getKeys(false)) {
			// The first 12 characters, the length of frame_index_, are cut off without being
			// checked, so frame_index_3 gives frame 3.
			int index = Integer.parseInt(key.substring("frame_index_".length()));
			String name = section.getString(key + ".name");
			int amount = section.getInt(key + ".amount");
			int buyprice = section.getInt(key + ".totalBuyPrice");
			BufferedImage texture = BannerBoardManager.getAPI().getLoadedImage(section.getString(key + ".texture"));
			// Command entries never read a sell price or a serialized item stack.
			if (section.contains(key + ".command")) {
				items.put(index, new CommandItem(name, amount, buyprice, texture, section.getString(key + ".command")));
				continue;
			}
			// itemstack holds Base64 text of a stack written by Bukkit's object stream. If reading
			// it fails, the trace is printed and only this frame is left out; the other entries
			// still load.
			try (BukkitObjectInputStream objectIn = new BukkitObjectInputStream(new ByteArrayInputStream(Base64Coder.decodeLines(section.getString(key + ".itemstack"))))) {
				items.put(index, new ShopItem(name, amount, buyprice, section.getInt(key + ".totalSellPrice"), texture, (ItemStack) objectIn.readObject()));
			} catch (IOException | ClassNotFoundException exception) {
				exception.printStackTrace();
			}
		}
	}

	@Override
	public void render(Player player, BufferedImage image, Graphics2D graphics) {
		for (Map.Entry<Integer, ShopItem> entry : items.entrySet()) {
			// The column is index modulo width and the row is index divided by width, 128 pixels
			// each. On a banner 2 frames wide, index 3 sits at x 128, y 128.
			int x = entry.getKey() % getWidth() * 128;
			int y = entry.getKey() / getWidth() * 128;
			ShopItem item = entry.getValue();
			graphics.setColor(Color.DARK_GRAY);
			graphics.fillRect(x, y, 128, 128);
			// The texture is scaled into a 64-pixel square, 32 pixels in from each side and 4 from
			// the top.
			graphics.drawImage(item.getTexture(), x + 32, y + 4, 64, 64, null);
			graphics.setColor(Color.WHITE);
			// The text baselines at 86, 104 and 122 keep the name, buy and sell lines in separate
			// bands below the texture.
			graphics.drawString(item.getName(), x + 4, y + 86);
			drawPrice(graphics, "BUY", item.getTotalBuyPrice(), x + 4, y + 104);
			drawPrice(graphics, "SELL", item.getTotalSellPrice(), x + 4, y + 122);
		}
	}

	private void drawPrice(Graphics2D graphics, String word, int price, int x, int y) {
		// A price of -1 is not offered.
		if (price != -1) {
			// This uses the uppercase placeholders %CURRENCY% and %PRICE%, unlike the lowercase
			// ones that fillIn replaces.
			graphics.drawString(message(word) + " " + message("ORDER").replace("%CURRENCY%", message("CURRENCY")).replace("%PRICE%", "" + price), x, y);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onClick(Player player, int frameIndex, boolean leftClick) {
		ShopItem item = items.get(frameIndex);
		Main main = Main.getInstance();
		if (item == null) {
			return;
		}
		// A right click buys. The checks run in this order: buying disabled, too little money, no
		// free slot. Money is taken only after all of them pass.
		if (!leftClick) {
			double balance = main.economy.getBalance(player);
			if (item.getTotalBuyPrice() == -1) {
				player.sendMessage(message("PURCHASE_NOT_ALLOWED"));
			} else if (balance < item.getTotalBuyPrice()) {
				// The shortfall is a double, so a price of 50 with a balance of 40.0 reads 10.0.
				player.sendMessage(message("NOT_ENOUGH_MONEY").replace("%short%", "" + (item.getTotalBuyPrice() - balance)).replace("%currency%", message("CURRENCY")));
			} else if (!(item instanceof CommandItem) && player.getInventory().firstEmpty() == -1) {
				player.sendMessage(message("INVENTORY_FULL"));
			} else {
				main.economy.withdrawPlayer(player, item.getTotalBuyPrice());
				if (item instanceof CommandItem) {
					// Runs as the console with %player% replaced by the buyer's name, so say hi
					// %player% becomes say hi Alex.
					main.getServer().dispatchCommand(main.getServer().getConsoleSender(), ((CommandItem) item).getCommand().replace("%player%", player.getName()));
				} else {
					player.getInventory().addItem(stackOf(item));
				}
				player.sendMessage(fillIn("PURCHASE_SUCCES", item));
			}
			return;
		}
		// A left click sells. The held item only decides the type; the amount is counted over the
		// whole inventory and removed from the matching stacks.
		ItemStack heldItem = player.getInventory().getItemInHand();
		if (item.getTotalSellPrice() == -1) {
			player.sendMessage(message("SALE_NOT_ALLOWED"));
		} else if (heldItem == null || heldItem.getType() == Material.AIR) {
			player.sendMessage(message("NOT_HOLDING_ITEM"));
		} else if (!heldItem.isSimilar(item.getItem())) {
			player.sendMessage(message("INVALID_ITEM"));
		} else if (!player.getInventory().containsAtLeast(item.getItem(), item.getAmount())) {
			player.sendMessage(message("NOT_ENOUGH_ITEMS"));
		} else {
			player.getInventory().removeItem(stackOf(item));
			main.economy.depositPlayer(player, item.getTotalSellPrice());
			player.sendMessage(fillIn("SOLD_SUCCES", item));
		}
	}

	private ItemStack stackOf(ShopItem item) {
		// The stack is copied so that setting the amount leaves the shop's own stack untouched.
		ItemStack stack = item.getItem().clone();
		stack.setAmount(item.getAmount());
		return stack;
	}

	private String message(String key) {
		return Main.getInstance().messageManager.getMessage(key);
	}

	private String fillIn(String key, ShopItem item) {
		// Replaces only %amount%, %item%, %buyprice%, %sellprice% and %currency%. Any other
		// placeholder in the message stays as written.
		return message(key).replace("%amount%", "" + item.getAmount()).replace("%item%", item.getName()).replace("%buyprice%", "" + item.getTotalBuyPrice())
				.replace("%sellprice%", "" + item.getTotalSellPrice()).replace("%currency%", message("CURRENCY"));
	}

}
