/* Stand-in for the 3D engine (a renderer is not rebuilt): the textures by name; ids count from 0 in the order added. */
package com.engine.render;

import java.util.ArrayList;
import java.util.HashMap;

public class TextureManager {

	private static final TextureManager instance = new TextureManager();
	private final HashMap<String, Texture> textures = new HashMap<String, Texture>();
	final ArrayList<Texture> list = new ArrayList<Texture>();

	public static TextureManager a() {
		return instance;
	}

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

	public synchronized boolean b(String name) {
		return textures.containsKey(name);
	}

	public boolean contains(String name) {
		return b(name);
	}

	/** The texture added under the name, or null. */
	public synchronized Texture d(String name) {
		return textures.get(name);
	}

	public Texture getTexture(String name) {
		return d(name);
	}

	public Texture get(String name) {
		return d(name);
	}

	public Texture getSprite(String name) {
		return d(name);
	}

	public synchronized Texture getTextureById(int id) {
		return list.get(id);
	}

	public synchronized int b() {
		return textures.size();
	}

	/** Uploads the textures to the frame buffer: no effect here. */
	public void a(Graphics g) {
	}
}
