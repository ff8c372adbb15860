package com.velriza.armada.entity2;

import com.engine.render.Vec3;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.main.GameRenderer;
import com.velriza.armada.main.SpaceGame;

public final class Drifter extends CombatShip {

	public double scale;
	public Vec3 velocity;
	private int lifetime;
	private float spinSpeed;

	public Drifter() {
		super(24, (byte) 0);
		model.K();
		type = 2;
		group = 1;
		subtype = 50;
		velocity = new Vec3();
		model.a(1);
		model.e();
	}

	@Override
	public final void reset() {
		super.reset();
		for (int i = 0; i < 3; i++) {
			explosionFx[i].a(GameRenderer.greyShades[1]);
		}

		setSize((float) scale);
		boundingBoxes[0] = computeBounds();
		radius = (boundingBoxes[0][1] - boundingBoxes[0][0]);
		// Hull grows with scale; a scale of 1.5 gives a hull of 30.
		hull = (int) (scale * 20.0);

		// The spin rate is random in [-5, 5] divided by scale, so a drifter of scale 2 turns at
		// most 2.5 per second.
		spinSpeed = (float) ((Math.random() * 2.0 - 1.0) * 5.0 / scale);
		setEuler((float) (Math.random() * Math.PI),
				(float) (Math.random() * Math.PI),
				(float) (Math.random() * Math.PI));
		// Lifetime is counted in the same units as delta and only runs down while the drifter is
		// active.
		lifetime = 30000;
	}

	@Override
	public final void update(double delta) {

		super.update(delta);

		tempVec.a(velocity);
		tempVec.c((float) delta);
		moveBy(tempVec);

		model.a(velocity, (float) (spinSpeed * delta / 1000.0));

		if (isActive()) {

			// Only active entities of type 1 are tested, and damage is applied on every update for
			// as long as the boxes overlap.
			for (Entity e : game.getEntities()) {
				if (e != null && e.type == 1 && e.isActive()) {

					// overlap test of each own box against the other entity's box
					float[] bb = e.boundingBoxes[0];
					boolean collision = false;
					for(int i=0 ; i<boundingBoxes.length; i++){
						// Boxes are stored as {minX, maxX, minY, maxY, minZ, maxZ}, so this is a
						// strict overlap on all three axes; boxes that only touch do not collide.
						if (boundingBoxes[i][0] < bb[1] && boundingBoxes[i][1] > bb[0]
								&& boundingBoxes[i][2] < bb[3]
								&& boundingBoxes[i][3] > bb[2]
								&& boundingBoxes[i][4] < bb[5]
								&& boundingBoxes[i][5] > bb[4]) {
							collision=true;
							break;
						}
					}
					if (collision)
						SpaceGame.applyCollisionDamage((CombatShip) e, this);

				}

			}

			lifetime -= delta;
			// An expired drifter is destroyed only when it is more than 4000 away from the player.
			if (lifetime <= 0
					&& location.f(game.player.location) > 4000) {
				destroy();
			}

		}
	}

}
