package com.velriza.armada.entity2;

import com.engine.render.Polygon;
import com.engine.render.Primitives;
import com.engine.render.Color;
import com.engine.render.Vec3;
import com.velriza.armada.main.SpaceGame;

/**
 * Cluster of small planes drifting against the player's motion; it is put
 * back ahead of the player once it has fallen behind.
 */
public final class Fleet extends Entity {

	private Vec3 anchor = new Vec3();

	public Fleet() {
		
		game = SpaceGame.getInstance();
		Polygon[] polys = new Polygon[5];
		for (int i = 0; i < 5; i++) {
			// The five triangles are scattered within plus or minus 350 on each axis.
			polys[i] = Primitives.b(3, 0.9f);
			polys[i].m();
			polys[i].a(Color.b);
			polys[i].a((float) (Math.random() * 700.0D - 350.0D),
					(float) (Math.random() * 700.0D - 350.0D),
					(float) (Math.random() * 700.0D - 350.0D));
			polys[i].v();
		}

		model = Polygon.a(polys);
		model.b(75);
		model.g();
		game.getWorld().b(model);
	}


	@Override
	public final void update(double delta) {
		model.b(location);

		if (game.player.isInPlay()) {
			tempVec.a(game.player.useCachedVelocity ? game.player.cachedVelocity : game.player.heading);
			// Moves against the player's cached velocity, or against its heading when no cached
			// velocity is in use.
			tempVec.c((float) -(game.player.speed * delta / 300.0));
			moveBy(tempVec);
			// The fleet is placed again only when it is more than 800 from the player and the
			// angle exceeds the shown threshold, which marks it as behind.
			if (location.f(game.player.location) > 800.0f) {
				anchor.a(location);
				anchor.i(game.player.location);
				if (anchor.g(game.player.useCachedVelocity ? game.player.cachedVelocity : game.player.heading) > 2.362099739541198D) {
					anchor.a(game.player.useCachedVelocity ? game.player.cachedVelocity : game.player.heading);
					// The new place is 1000 ahead of the player, with plus or minus 500 jitter on
					// each axis.
					anchor.c(1000.0F);
					anchor.h(game.player.location);
					anchor.x = (float) (anchor.x + (Math.random()*1000.0f-500.0f));
					anchor.y = (float) (anchor.y + (Math.random()*1000.0f-500.0f));
					anchor.z = (float) (anchor.z + (Math.random()*1000.0f-500.0f));
					model.B();
					model.a(anchor);
				}
			}
		}
	}

}
