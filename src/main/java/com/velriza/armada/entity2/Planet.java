package com.velriza.armada.entity2;

import android.util.Log;

import com.engine.render.Polygon;
import com.engine.render.Primitives;
import com.engine.render.Vec3;
import com.velriza.armada.main.GameRenderer;
import com.velriza.armada.main.SpaceGame;

public final class Planet extends Entity {

	public float spinRate;
	private Polygon ring;
	private Vec3 centre;
	private Vec3 tmp = new Vec3();

	public Planet(int subtype, int size, int spinRate) {
		super("planets/planet_low_poly.ser",
				((size < 100) ? "planets/planet_tex" + subtype
						+ "_128x64.jpg" : "planets/planet_tex" + subtype
						+ "_1024x512.jpg"));
		type = 3;
		radius = size;
		this.subtype = subtype;
		this.spinRate = (float) spinRate;
		Log.d("planet", "size " + size);
		if (SpaceGame.isOneOf(subtype, new int[] { 1, 6, 10 })) {
			ring = Primitives.b(30, 5.1F);
			ring.a(GameRenderer.blueShades[0]);
			ring.b(10);
			ring.g();
			model.c(ring);
			game.getWorld().b(ring);
		}

		model.g();
	}

	@Override
	public final void update(double delta) {
		model.e(1F);
		// Large planets, with a radius over 100, turn ten times slower for the same spinRate.
		setYaw((float) (spinRate * delta
				/ (radius > 100 ? 400000.0 : 40000.0)));
		// far planets are drawn scaled down at a fixed distance from the camera
		float dist = centre.f(game.battleCamera.a());
		// Beyond 5000 the planet is placed 5000 from the camera along the same direction, scaled
		// by radius*5000/dist, which keeps its apparent size the same.
		if (game.screenState == 10 && dist > 5000.0F) {
			model.e(radius * 5000.0F / dist);
			tempVec.a(centre);
			tempVec.i(game.battleCamera.a());
			tempVec.c(tempVec);
			tempVec.c(5000.0F);
			game.battleCamera.a(tmp);
			tempVec.h(tmp);
			moveTo(tempVec);
		} else {
			model.e(radius);
			moveTo(centre);
		}
	}

	@Override
	public final void setPosition(float x, float y, float z) {
		super.setPosition(x, y, z);
		// centre is set only here, and update uses it, so setPosition has to run before the first
		// update.
		centre = new Vec3(x, y, z);
	}

}
