// Stand-in for BannerBoard: banners made of item frames, their renderers, and the images in plugins/BannerBoard/images/.
package me.calrovik.bannerboard.api;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps banners in memory for one world: createBanner builds a renderer by reflection and hangs
 * width times height frames, filling each row left to right and rows downward. reload drops every
 * renderer, rereads the PNG images and rebuilds each renderer, and click and render reach a
 * renderer by its banner id.
 */
public class BannerBoardAPI {
	private final World world;
	private final Map<String, Class<? extends CustomRenderer>> rendererTypes = new HashMap<>();
	private final Map<String, BufferedImage> images = new HashMap<>();
	private final Map<Integer, CustomRenderer> renderers = new HashMap<>();
	private final Map<ItemFrame, int[]> framePlaces = new HashMap<>();

	BannerBoardAPI(World world) {
		this.world = world;
	}

	public void registerCustomRenderer(String name, JavaPlugin plugin, boolean flag, Class<? extends CustomRenderer> renderer) {
		rendererTypes.put(name, renderer);
	}

	public int getFrameIndex(ItemFrame frame) {
		return framePlaces.getOrDefault(frame, new int[] { -1, -1 })[1];
	}

	public int getBannerBoardId(ItemFrame frame) {
		return framePlaces.getOrDefault(frame, new int[] { -1, -1 })[0];
	}

	public boolean hasLoadedImage(String name) {
		return images.containsKey(name);
	}

	public BufferedImage getLoadedImage(String name) {
		return images.get(name);
	}

	public void createBanner(int id, String type, int width, int height, int x, int y, int z) throws ReflectiveOperationException {
		create(id, rendererTypes.get(type), width, height);
		for (int i = 0; i < width * height; i++) {
			ItemFrame frame = new ItemFrame(new Location(world, x + i % width, y - i / width, z, 0, 0));
			world.getEntities().add(frame);
			framePlaces.put(frame, new int[] { id, i });
		}
	}

	// bb reload
	public void reload() {
		for (CustomRenderer renderer : renderers.values()) {
			renderer.onDrop();
		}
		images.clear();
		File[] files = new File("plugins/BannerBoard/images").listFiles((folder, name) -> name.endsWith(".png"));
		try {
			for (int i = 0; files != null && i < files.length; i++) {
				images.put(files[i].getName(), ImageIO.read(files[i]));
			}
			for (CustomRenderer old : renderers.values().toArray(new CustomRenderer[0])) {
				create(old.getBannerId(), old.getClass(), old.getWidth(), old.getHeight());
			}
		} catch (IOException | ReflectiveOperationException exception) {
			throw new IllegalStateException(exception);
		}
	}

	private void create(int id, Class<? extends CustomRenderer> type, int width, int height) throws ReflectiveOperationException {
		renderers.put(id, type.getConstructor(int.class, int.class, int.class).newInstance(id, width, height));
	}

	public void click(Player player, int id, int frameIndex, boolean leftClick) {
		renderers.get(id).onClick(player, frameIndex, leftClick);
	}

	public void render(Player player, int id, File file) throws IOException {
		CustomRenderer renderer = renderers.get(id);
		BufferedImage image = new BufferedImage(renderer.getWidth() * 128, renderer.getHeight() * 128, BufferedImage.TYPE_INT_ARGB);
		renderer.render(player, image, image.createGraphics());
		ImageIO.write(image, "png", file);
	}
}
