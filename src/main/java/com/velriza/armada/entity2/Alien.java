package com.velriza.armada.entity2;

import com.engine.render.Vec3;

public final class Alien extends Entity {

	private double health;
	private Vec3 spin = new Vec3();
	private Vec3 drift = new Vec3();

	public Alien() {
		super("objects/alien.3ds", "objects/alien.png");
		setSize(0.75f);
	}

	@Override
	public final void update(double delta) {
		super.update(delta);

		tempVec.a(spin);
		tempVec.c((float) (delta / 1000));
		moveBy(tempVec);

		tempVec.a(drift);
		tempVec.c((float) (delta / 100));

		model.a(tempVec.x);
		model.b(tempVec.y);
		model.c(tempVec.z);

		model.b((int) health);
		// Health falls by a random amount of up to 100 per second, so from 100 it can fall below
		// 25 in under a second, and never sooner than 0.75 s.
		health -= Math.random() * 100 * delta / 1000;
		if (health < 25)
			destroy();
	}

	/**
	 * Starts the alien 20 units out along the heading of p, with full health and a random
	 * drift.
	 */
	public final void spawnNear(Entity p) {
		super.reset();
		model.a(p.model.y(), p.model.x());
		moveTo(p.location);
		tempVec.a(p.heading);
		tempVec.c(20);
		moveBy(tempVec);

		// Health starts at 100 and the alien is destroyed once it drops below 25.
		health = 100;
		spin.a(p.heading);
		spin.c((float) p.speed);
		tempVec.b((float) (Math.random() * 50 - 25),
				(float) (Math.random() * 50 - 25),
				(float) (Math.random() * 50 - 25));
		spin.h(tempVec);
		drift.b((float) (Math.random() * 0.5 - 0.25),
				(float) (Math.random() * 0.5 - 0.25),
				(float) (Math.random() * 0.5 - 0.25));
	}

}
