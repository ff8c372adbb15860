/*
 * Particle spark shown where a shot or missile hits a combat ship: emitAt positions and tints it
 * and gives it the victim's motion plus a random spread. Update moves it, grows it with distance
 * from the player and fades it until it destroys itself.
 */
package com.velriza.armada.entity2;

import com.engine.render.Matrix;
import com.engine.render.Primitives;
import com.engine.render.Color;
import com.engine.render.Vec3;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.engine.Missile;
import com.velriza.armada.main.GameRenderer;
import com.velriza.armada.main.SpaceGame;

public final class Sparks extends Entity {

	Vec3 velocity;
	Vec3 accel;
	Color color;
	private float intensity;
	double ttl;

	public Sparks() {

		velocity = new Vec3();
		accel = new Vec3();
		color = new Color();
		model = Primitives.plane(1, 2.0F);
		model.setTexture("particle");
		// A random scale of 1 to 5 is combined with a quarter turn about Y and frozen into the
		// model.
		Matrix scale = new Matrix();
		scale
				.scale((float) (Math.random() * 4D + 1.0D));
		Matrix rot = model.getRotationMatrix();
		rot.rotateY(1.5707964F);
		scale.multiplyInPlace(rot);
		model.setRotationMatrix(scale);
		model.freeze();
		model.resetRotation();
		game = SpaceGame.getInstance();
		model.m();
		hide();
		game.getWorld().addObject(model);
		type = 12;
	}

	@Override
	public final void update(double delta) {
		super.update(delta);
		// Grows with player distance: 2000 away at intensity 8 gives scale 1.85.
		float d = location.distance(game.player.location) * intensity
				/ 10000.0F;
		model.setScale(0.25F + d);
		tempVec.set(velocity);
		tempVec.scale((float) (delta / 1000.0));
		model.translate(tempVec);
		model.setTransparency((int) ttl);
		// ttl doubles as transparency and drops by 125 per 1000 delta on average, so a start of 75
		// lasts about 600.
		ttl -= Math.random() * 250.0 * delta / 1000.0;
		if (ttl <= 0.0)
			destroy();
	}

	public final void emitAt(Entity p, CombatShip victim) {

		if (victim.isActive()) {
			super.reset();
			if (p == null) {
				moveTo(victim.location);
				setRotation((float) (Math.random() * 20.0 - 10.0),
						(float) (Math.random() * 20.0 - 10.0),
						(float) (Math.random() * 20.0 - 10.0));
			} else {
				moveTo(p.model.getWorldCenter());
			}

			// Shot subtypes outside 0 to 4 keep the previous colour, and a null or other source
			// leaves intensity unchanged.
			if (p != null) {
				if (p.getClass() == Shot.class) {
					switch (p.subtype) {
					case 0:
						model.setColor(GameRenderer.yellowShades[1]);
						break;
					case 1:
						model.setColor(GameRenderer.blueShades[1]);
						break;
					case 2:
						model.clearColor();
						break;
					case 3:
						model.setColor(GameRenderer.magentaColor);
						break;
					case 4:
						model.setColor(GameRenderer.orangeColor);
					}
					intensity = (float) ((30 + Math.random() * 5) / 4);

				} else if (p.getClass() == Missile.class) {
					intensity = (float) ((30 + Math.random() * 5) / 4);
					model.setColor(GameRenderer.redShades[1]);

				}

			}

			velocity.set(Vec3.ZERO);
			velocity.add(victim.heading);
			velocity.scale((float) victim.speed);
			// Each spread component is a value in [-50, 50) plus one in [-r/10, r/10) for victim
			// radius r.
			tempVec.set(
					(float) ((Math.random() - 0.5) * 100 + Math.random()
							* victim.radius / 5.0 - victim.radius / 10.0F),
					(float) ((Math.random() - 0.5) * 100 + Math.random()
							* victim.radius / 5.0 - victim.radius / 10.0F),
					(float) ((Math.random() - 0.5) * 100 + Math.random()
							* victim.radius / 5.0 - victim.radius / 10.0F));
			model.setScale(1.0F);
			model.translate(tempVec.normalize());
			velocity.add(tempVec);
			ttl = 50.0 + Math.random() * 50.0;
		}

	}

}
