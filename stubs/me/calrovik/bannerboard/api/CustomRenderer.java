// Stand-in for BannerBoard's renderer base class: BannerBoard creates one for each banner of its type.
package me.calrovik.bannerboard.api;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.bukkit.entity.Player;

public abstract class CustomRenderer {
	private final int bannerId;
	private final int width;
	private final int height;

	public CustomRenderer(int bannerId, int width, int height) {
		this.bannerId = bannerId;
		this.width = width;
		this.height = height;
	}

	public int getBannerId() {
		return bannerId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	// 128 x 128 pixels a frame
	public abstract void render(Player player, BufferedImage image, Graphics2D graphics);

	public abstract void onClick(Player player, int frameIndex, boolean leftClick);

	public abstract void onDrop();
}
