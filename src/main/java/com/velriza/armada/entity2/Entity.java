package com.velriza.armada.entity2;

import android.util.Log;

import com.engine.render.Loader;
import com.engine.render.Matrix;
import com.engine.render.Mesh;
import com.engine.render.Polygon;
import com.engine.render.Vec3;
import com.velriza.armada.engine.AlienStation;
import com.velriza.armada.engine.Station;
import com.velriza.armada.entity.craft.type.DestroyerShip;
import com.velriza.armada.entity.craft.type.Mothership;
import com.velriza.armada.main.AssetOpener;
import com.velriza.armada.main.SpaceActivity;
import com.velriza.armada.main.SpaceGame;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class Entity {

	public static Vec3 scratch = new Vec3();
	public int type;
	public int group;
	public int subtype;
	public int state;
	public double speed;
	public Vec3 heading = new Vec3();
	public Vec3 pitchAxis = new Vec3();
	public Vec3 yawAxis = new Vec3();
	protected Vec3 tempVec = new Vec3();
	public Vec3 location = new Vec3();
	ArrayList children = new ArrayList();
	private Mesh bounds;
	private Vec3[] corners = { new Vec3(), new Vec3(), new Vec3(), new Vec3(),
			new Vec3(), new Vec3(), new Vec3(), new Vec3() };
	private Vec3 minCorner = new Vec3();
	private Vec3 maxCorner = new Vec3();
	private float[] boundsArray = new float[6];
	private Matrix tmpMatrix = new Matrix();
	private float[] localBounds;
	String modelName;
	public String textureName;
	protected SpaceGame game;
	public Polygon model;
	public float steadiness;
	public float[][] boundingBoxes;
	public float radius;
	public double blipOffsetX;
	public int pendingCount;

	public Entity() {

	}

	public Entity(Polygon model) {
		game = SpaceGame.getInstance();
		this.model = model;
		game.getWorld().b(this.model);
	}

	public Entity(String modelName, String textureName) {

		try {
			// Each load waits 50 ms before continuing.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		game = SpaceGame.getInstance();
		loadModel(modelName, textureName);
		bounds = model.D();
		game.getWorld().b(model);

		boundingBoxes = new float[1][];
		boundingBoxes[0] = computeBounds();
		model.g(location);
		// The radius starts out as the X extent of the first box and is scaled later by setSize.
		radius = boundingBoxes[0][1] - boundingBoxes[0][0];
	}

	private void loadModel(String modelName, String textureName) {
		this.modelName = modelName;
		
		if (textureName != null) {
			// Only the file name without folder or extension is kept; "planets/a_1.jpg" gives
			// "a_1".
			this.textureName = textureName.substring(textureName
					.lastIndexOf("/") + 1, textureName.lastIndexOf("."));
		}
		Polygon[] entityModel;

		// reuse the model of an already loaded entity with the same files
		Entity[] entities = game.getEntities();
		boolean loaded = false;
		for (Entity e : entities) {
			if (e != null && e.modelName != null
					&& e.modelName.equals(modelName)) {
				// A missing texture on either side counts as a match, so only the model file has
				// to be the same.
				if (this.textureName == null || e.textureName == null
						|| e.textureName.equals(this.textureName)) {
					loaded = true;
					this.model = e.model.F();
					e.model.a(this.model);
					e.model.f(this.model);
					break;
				}
			}
		}

		if (!loaded) {
			try {
				if (modelName.toLowerCase(Locale.US).endsWith(".ser")) {
					InputStream[] streams = { SpaceActivity.appContext.getAssets()
							.open(modelName) };
					entityModel = new Polygon[streams.length];
					// The loop runs once because only one stream is opened.
					for (int i = 0; i <= 0; i++) {
						entityModel[i] = Loader.b(streams[i]);
						entityModel[i].f(Vec3.a);
						entityModel[i].h(Vec3.a);
						entityModel[i].a(-1.5707964F);
						entityModel[i].C();
						entityModel[i].a(new Matrix());
					}
					model = entityModel[0];
					model.g();
					model.h(Vec3.a);
					model.f(Vec3.a);
				} else {
					try {
						Log.i("load", "loading enc " + modelName);
						entityModel = Loader.c(AssetOpener.openAsset(modelName));
						entityModel[0].a(-1.5707964F);
						entityModel[0].C();						
						model = entityModel[0];
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("model", e.getMessage());

					}

				}
			} catch (IOException e) {
				e.printStackTrace();
				// A read error on a .ser asset ends the process, while other formats only log the
				// error and leave model unset.
				System.exit(1);
			}

			if (this.textureName != null && model != null) {
				SpaceGame.preloadTexture(this.textureName, textureName);
				if (model == null) {
					Log.e("load", "model==null");
				}
				if (this.textureName == null) {
					Log.e("load", "tex==null");
				}
				model.b(this.textureName);
			}
		}
	}

	public void reset() {
		model.g(location);
		state = 1;
		model.a(true);
		model.f(Vec3.a);
		model.h(Vec3.a);
	}

	public void update(double delta) {
		model.c(heading);
		model.g(location);
	}

	public final void moveTo(double x, double y, double z) {
		setPosition((float) x, (float) y, (float) z);
	}

	public final void setSize(float k) {
		model.e(k);
		// The local box is taken again after scaling so that later bounds use the scaled size.
		if (bounds != null)
			localBounds = bounds.e();
		radius *= k;
	}

	public final void setRotation(float pitch, float yaw, float roll) {
		model.a(pitch, yaw, roll);
	}

	public final void moveBy(Vec3 step) {
		model.a(step);
	}

	public final void removeChild(Entity e, boolean removeFromList) {
		if (model.b(e.model))
			model.d(e.model);
		if (removeFromList)
			children.remove(e);

	}

	public final Entity addChild(Entity e) {
		model.c(e.model);
		children.add(e);
		return e;
	}

	public void refreshBounds() {

		// These ship kinds keep several boxes, one for each part; every other entity keeps one
		// box.
		if (type == 1 && subtype == 8) {
			for (int i = 0; i < boundingBoxes.length; i++) {
				boundingBoxes[i] = ((DestroyerShip) this).getHitbox(i);
			}
		} else if (type == 1 && (subtype == 20 || subtype==21)) {
			for (int i = 0; i < boundingBoxes.length; i++) {
				boundingBoxes[i] = ((Mothership) this).getHitbox(i);
			}
		} else if (type == 1 && subtype == 40) {
			for (int i = 0; i < boundingBoxes.length; i++) {
				boundingBoxes[i] = ((Station) this).getHitbox(i);
			}
		} else if (type == 1 && subtype == 25) {
			for (int i = 0; i < boundingBoxes.length; i++) {
				boundingBoxes[i] = ((AlienStation) this).getHitbox(i);
			}
		} else {
			boundingBoxes[0] = computeBounds();
		}
		
		
	}

	public final void setScale(float k) {
		model.d(k);
		localBounds = bounds.e();
	}

	public void setPosition(float x, float y, float z) {
		model.B();
		model.a(x, y, z);
		location.b(x, y, z);
	}

	public final void moveTo(Vec3 v) {
		model.B();
		model.a(v);
	}

	public final void setYaw(float value) {
		model.c(value);
	}

	public final void setEuler(float pitch, float yaw, float roll) {
		model.a(pitch);
		model.b(yaw);
		model.c(roll);
	}

	// transforms the eight corners of the local box and returns the extents
	// as {minX, maxX, minY, maxY, minZ, maxZ}
	public final float[] computeBounds() {
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE, minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

		// The box is cached on first use; setSize and setScale refresh it.
		if (localBounds == null) {
			localBounds = bounds.e();
		}
		minCorner.b(localBounds[0], localBounds[2], localBounds[4]);
		maxCorner.b(localBounds[1], localBounds[3], localBounds[5]);

		corners[0].b(minCorner.x, minCorner.y, maxCorner.z);
		corners[1].b(minCorner.x, minCorner.y, minCorner.z);
		corners[2].b(maxCorner.x, minCorner.y, minCorner.z);
		corners[3].b(maxCorner.x, minCorner.y, maxCorner.z);
		corners[4].b(maxCorner.x, maxCorner.y, minCorner.z);
		corners[5].b(maxCorner.x, maxCorner.y, maxCorner.z);
		corners[6].b(minCorner.x, maxCorner.y, minCorner.z);
		corners[7].b(minCorner.x, maxCorner.y, maxCorner.z);

		// The matrix is fetched again for every corner before that corner is transformed.
		for (int i = 0; i < 8; i++) {
			model.b(tmpMatrix);
			corners[i].a(tmpMatrix);
			if (corners[i].x < minX)
				minX = corners[i].x;
			if (corners[i].y < minY)
				minY = corners[i].y;
			if (corners[i].z < minZ)
				minZ = corners[i].z;
			if (corners[i].x > maxX)
				maxX = corners[i].x;
			if (corners[i].y > maxY)
				maxY = corners[i].y;
			if (corners[i].z > maxZ)
				maxZ = corners[i].z;
		}
		boundsArray[0] = minX;
		boundsArray[2] = minY;
		boundsArray[4] = minZ;
		boundsArray[1] = maxX;
		boundsArray[3] = maxY;
		boundsArray[5] = maxZ;
		// The same array is returned on every call, so callers that store it share it with later
		// calls.
		return boundsArray;
	}

	public void stop() {
		state = 0;
		hide();
		model.A();
		model.B();
	}

	public final void spinRoll(float delta) {
		model.c(heading);
		model.a(heading, delta);
	}

	public void destroy() {
		stop();
		if (game.player != null && game.player.target == this)
			game.player.lockTimer = 0;
		// Children are destroyed first and detached only from the model, and the list is cleared
		// afterwards so it is not changed while being iterated.
		if (children != null) {
			for (Entity i : (ArrayList<Entity>) children) {
				i.destroy();
				removeChild(i, false);
			}
			children.clear();
		}
		pendingCount = 0;
	}

	public final void spinPitch(float delta) {
		model.d(pitchAxis);
		model.a(pitchAxis, delta);
	}

	public final boolean isTargetable() {
		// Only the entity held in slot 1 of the entity array can pass this test.
		return group == 0 && type == 1 && subtype != 5 && radius < 100
				&& this == game.getEntities()[1];
	}

	public final void spinYaw(float delta) {
		model.e(yawAxis);
		model.a(yawAxis, delta);
	}

	/**
	 * State 1 is active, state 0 is stopped, and any positive state counts here.
	 */
	public final boolean isInPlay() {
		return (state > 0);
	}

	public final boolean isActive() {
		return (state == 1);
	}

	public final void hide() {
		model.a(false);
	}

	public final void orient() {
		model.A();
		model.a(2.3561945F);
		model.b(0.0F);
		model.c(-3.1415927F);
	}

	public void kill() {
		destroy();
	}

}
