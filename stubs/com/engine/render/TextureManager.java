/* Stand-in for the 3D engine (a renderer is not rebuilt): the textures by name; ids count from 0 in the order added. */
package com.engine.render;

import java.util.ArrayList;
import java.util.HashMap;

public class TextureManager {

	private static final TextureManager instance = new TextureManager();
	private final HashMap<String, Texture> textures = new HashMap<String, Texture>();
	final ArrayList<Texture> list = new ArrayList<Texture>();

	public static TextureManager getInstance() {
		return instance;
	}

	public synchronized void put(String name, Texture t) {
		Texture old = textures.put(name, t);
		if (old == null) {
			list.add(t);
		} else {
			list.set(list.indexOf(old), t);
		}
	}

	public synchronized boolean contains(String name) {
		return textures.containsKey(name);
	}

	/** The texture added under the name, or null. */
	public synchronized Texture getTexture(String name) {
		return textures.get(name);
	}

	public synchronized Texture getTextureById(int id) {
		return list.get(id);
	}

	public synchronized int getTextureCount() {
		return textures.size();
	}

	/** Uploads the textures to the frame buffer: no effect here. */
	public void uploadTextures(Graphics g) {
	}
}
