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
		model = Primitives.a(1, 2.0F);
		model.b("particle");
		Matrix scale = new Matrix();
		scale
				.e((float) (Math.random() * 4D + 1.0D));
		Matrix rot = model.z();
		rot.b(1.5707964F);
		scale.a(rot);
		model.a(scale);
		model.C();
		model.A();
		game = SpaceGame.getInstance();
		model.m();
		hide();
		game.getWorld().b(model);
		type = 12;
	}

	@Override
	public final void update(double delta) {
		super.update(delta);
		// The particle is drawn bigger the farther it is from the player.
		float d = location.f(game.player.location) * intensity
				/ 10000.0F;
		model.e(0.25F + d);
		tempVec.a(velocity);
		tempVec.c((float) (delta / 1000.0));
		model.a(tempVec);
		model.b((int) ttl);
		// ttl starts at 50 to 100 and falls by up to 250 per second, so a spark lasts at least
		// about 0.2 to 0.4 s.
		ttl -= Math.random() * 250.0 * delta / 1000.0;
		if (ttl <= 0.0)
			destroy();
	}

	public final void emitAt(Entity p, CombatShip victim) {

		// Nothing is emitted for a victim that is not active.
		if (victim.isActive()) {
			super.reset();
			if (p == null) {
				moveTo(victim.location);
				setRotation((float) (Math.random() * 20.0 - 10.0),
						(float) (Math.random() * 20.0 - 10.0),
						(float) (Math.random() * 20.0 - 10.0));
			} else {
				moveTo(p.model.H());
			}

			if (p != null) {
				if (p.getClass() == Shot.class) {
					switch (p.subtype) {
					case 0:
						model.a(GameRenderer.yellowShades[1]);
						break;
					case 1:
						model.a(GameRenderer.blueShades[1]);
						break;
					case 2:
						model.t();
						break;
					case 3:
						model.a(GameRenderer.magentaColor);
						break;
					case 4:
						model.a(GameRenderer.orangeColor);
					}
					// Intensity is 7.5 to 8.75.
					intensity = (float) ((30 + Math.random() * 5) / 4);

				} else if (p.getClass() == Missile.class) {
					intensity = (float) ((30 + Math.random() * 5) / 4);
					model.a(GameRenderer.redShades[1]);

				}

			}

			velocity.a(Vec3.a);
			velocity.h(victim.heading);
			velocity.c((float) victim.speed);
			// Each axis gets a spread of plus or minus 50, plus an offset of plus or minus
			// radius/10; a radius of 100 adds up to plus or minus 10.
			tempVec.b(
					(float) ((Math.random() - 0.5) * 100 + Math.random()
							* victim.radius / 5.0 - victim.radius / 10.0F),
					(float) ((Math.random() - 0.5) * 100 + Math.random()
							* victim.radius / 5.0 - victim.radius / 10.0F),
					(float) ((Math.random() - 0.5) * 100 + Math.random()
							* victim.radius / 5.0 - victim.radius / 10.0F));
			model.e(1.0F);
			model.a(tempVec.d());
			velocity.h(tempVec);
			ttl = 50.0 + Math.random() * 50.0;
		}

	}

}
