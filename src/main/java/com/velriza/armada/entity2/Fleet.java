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
			polys[i] = Primitives.sphere(3, 0.9f);
			polys[i].m();
			polys[i].setColor(Color.DEFAULT);
			polys[i].translate((float) (Math.random() * 700.0D - 350.0D),
					(float) (Math.random() * 700.0D - 350.0D),
					(float) (Math.random() * 700.0D - 350.0D));
			polys[i].bake();
		}

		model = Polygon.merge(polys);
		model.setTransparency(75);
		model.build();
		game.getWorld().addObject(model);
	}


	@Override
	public final void update(double delta) {
		model.fillTranslation(location);

		if (game.player.isInPlay()) {
			tempVec.set(game.player.useCachedVelocity ? game.player.cachedVelocity : game.player.heading);
			// Moves against the player's cached velocity, or against its heading when no cached
			// velocity is in use.
			tempVec.scale((float) -(game.player.speed * delta / 300.0));
			moveBy(tempVec);
			// The fleet is placed again only when it is more than 800 from the player and the
			// angle exceeds the shown threshold, which marks it as behind.
			if (location.distance(game.player.location) > 800.0f) {
				anchor.set(location);
				anchor.sub(game.player.location);
				if (anchor.angle(game.player.useCachedVelocity ? game.player.cachedVelocity : game.player.heading) > 2.362099739541198D) {
					anchor.set(game.player.useCachedVelocity ? game.player.cachedVelocity : game.player.heading);
					// The new place is 1000 ahead of the player, with plus or minus 500 jitter on
					// each axis.
					anchor.scale(1000.0F);
					anchor.add(game.player.location);
					anchor.x = (float) (anchor.x + (Math.random()*1000.0f-500.0f));
					anchor.y = (float) (anchor.y + (Math.random()*1000.0f-500.0f));
					anchor.z = (float) (anchor.z + (Math.random()*1000.0f-500.0f));
					model.clearTranslation();
					model.translate(anchor);
				}
			}
		}
	}

}
