/*
 * Holds one shop entry: a name, an amount, total buy and sell prices, a texture and an optional
 * item stack, all fixed at construction. Each instance takes a sequence number from a static
 * counter, and equals and hashCode compare only that number.
 */
package me.calrovik.bannerboard.shops;

import java.awt.image.BufferedImage;

import org.bukkit.inventory.ItemStack;

public class ShopItem {

	/**
	 * Incremented once for each construction, CommandItem included, so the first item gets id 0.
	 */
	private static int counter = 0;

	private final int id = counter++;

	private final String name;
	private final int amount;
	private final int totalBuyPrice;
	private final int totalSellPrice;
	private final BufferedImage texture;

	/**
	 * CommandItem always passes null here.
	 */
	private final ItemStack item;

	public ShopItem(String name, int amount, int totalBuyPrice, int totalSellPrice, BufferedImage texture, ItemStack item) {
		this.name = name;
		this.amount = amount;
		this.totalBuyPrice = totalBuyPrice;
		this.totalSellPrice = totalSellPrice;
		this.texture = texture;
		this.item = item;
	}

	public String getName() {
		return name;
	}

	public int getAmount() {
		return amount;
	}

	public int getTotalBuyPrice() {
		return totalBuyPrice;
	}

	public int getTotalSellPrice() {
		return totalSellPrice;
	}

	public BufferedImage getTexture() {
		return texture;
	}

	public ItemStack getItem() {
		return item;
	}

	/**
	 * Depends only on id, e.g. id 0 gives 31 and id 5 gives 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ShopItem other = (ShopItem) obj;
		if (id != other.id)
			return false;
		return true;
	}

}
