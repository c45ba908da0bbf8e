// Stand-in for Bukkit's ItemStack: a type and an amount, serialized by Java serialization.
package org.bukkit.inventory;

import java.io.Serializable;

import org.bukkit.Material;

public class ItemStack implements Serializable {
	private final Material type;
	private int amount;

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public boolean isSimilar(ItemStack stack) {
		// Only type is compared; Bukkit also compares durability and item meta.
		return stack != null && stack.type == type;
	}

	@Override
	public ItemStack clone() {
		return new ItemStack(type, amount);
	}

	@Override
	public String toString() {
		return type + " x " + amount;
	}
}
