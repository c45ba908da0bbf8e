/*
 * Represents a shop entry that carries a command string instead of an item stack, with its sell
 * price fixed at -1.
 */
package me.calrovik.bannerboard.shops;

import java.awt.image.BufferedImage;

public class CommandItem extends ShopItem {

	private final String command;

	public CommandItem(String name, int amount, int totalBuyPrice, BufferedImage texture, String command) {
		super(name, amount, totalBuyPrice, -1, texture, null);
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

}
