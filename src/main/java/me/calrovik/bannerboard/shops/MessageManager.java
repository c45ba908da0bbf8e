/*
 * Holds chat messages keyed by name, starting from built-in defaults. load merges those defaults
 * into the plugin config and then replaces every value with the config's text, so edits in the
 * config take effect. getMessage looks up a key at runtime.
 */
package me.calrovik.bannerboard.shops;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;

public class MessageManager {

	/**
	 * Defaults are filled in by an instance initializer of an anonymous HashMap subclass; the
	 * serialVersionUID is there because HashMap is Serializable.
	 */
	private final Map<String, String> messages = new HashMap<String, String>() {
		private static final long serialVersionUID = 7152137624543637488L;

		{
			this.put("SALE_NOT_ALLOWED", ChatColor.RED + "This frame does not allow the sale of items.");
			this.put("PURCHASE_NOT_ALLOWED", ChatColor.RED + "This frame does not allow the purchase of items.");
			this.put("NOT_HOLDING_ITEM", ChatColor.RED + "Please hold the item in your hand you wish to sell.");
			this.put("INVALID_ITEM", ChatColor.RED + "The item you were holding in your hand could not be sold at this frame.");
			this.put("NOT_ENOUGH_ITEMS", ChatColor.RED + "You did not have enough of the item you were trying to sell.");
			// The %...% markers stay in the text as written; nothing in this class replaces them.
			this.put("SOLD_SUCCES", ChatColor.GREEN + "Successfully sold %amount%x %item% for %sellprice%%currency%.");
			this.put("INVENTORY_FULL", ChatColor.RED + "Your inventory is full, please try again later.");
			this.put("NOT_ENOUGH_MONEY", ChatColor.RED + "Not enough money, you are %short%%currency% short.");
			this.put("PURCHASE_SUCCES", ChatColor.GREEN + "You successfully purchased %amount%x %item% for %buyprice%%currency%. The item(s) have been added to your inventory.");
			this.put("CURRENCY", "$");
			this.put("BUY", "Buy");
			this.put("SELL", "Sell");
			this.put("ORDER", "%CURRENCY%%PRICE%");
		}
	};

	/**
	 * Writes each default that is missing from the config under "messages.<key>", swapping § for &
	 * so the file holds & codes, e.g. ChatColor.RED's "§c" is saved as "&c". After saving, it
	 * reads every key back and turns & codes into § colours. Only keys present in the defaults are
	 * read, and extra keys in the config are ignored.
	 */
	public void load(Main plugin) {
		for (Map.Entry<String, String> entry : this.messages.entrySet()) {
			if (!plugin.getConfig().contains("messages." + entry.getKey())) {
				plugin.getConfig().set("messages." + entry.getKey(), entry.getValue().replace('§', '&'));
			}
		}
		plugin.saveConfig();
		// Calling put on keys that already exist does not structurally change the HashMap, so
		// updating values while iterating keySet is allowed.
		for (String key : this.messages.keySet()) {
			this.messages.put(key, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages." + key)));
		}
	}

	/**
	 * An unknown key throws a RuntimeException rather than returning null.
	 */
	public String getMessage(String key) {
		String value = this.messages.get(key);
		if (value == null) {
			throw new RuntimeException("Unknown key " + key);
		}
		return value;
	}

}
