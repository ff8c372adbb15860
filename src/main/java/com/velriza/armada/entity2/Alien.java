package com.velriza.armada.entity2;

import com.engine.render.ay;

public final class Alien extends Entity {

	private double health;
	private ay spin = new ay();
	private ay drift = new ay();

	public Alien() {
		super("objects/alien.3ds", "objects/alien.png");
		setSize(0.75f);
	}

	@Override
	public final void update(double delta) {
		super.update(delta);

		transform.a(spin);
		transform.c((float) (delta / 1000));
		setPose(transform);

		transform.a(drift);
		transform.c((float) (delta / 100));

		ay v = transform;
		model.a(v.b);
		model.b(v.c);
		model.c(v.d);

		model.b((int) health);
		// Health falls by a random amount of up to 100 per second, so from 100 it can fall below
		// 25 in under a second, and never sooner than 0.75 s.
		health -= Math.random() * 100 * delta / 1000;
		if (health < 25)
			destroy();
	}

	/**
	 * Starts the alien 20 units out along the position vector of p, with full health and a random
	 * drift.
	 */
	public final void spawnNear(Entity p) {
		super.reset();
		model.a(p.model.y(), p.model.x());
		setOrientation(p.orientation);
		transform.a(p.position);
		transform.c(20);
		setPose(transform);

		// Health starts at 100 and the alien is destroyed once it drops below 25.
		health = 100;
		spin.a(p.position);
		spin.c((float) p.mass);
		transform.b((float) (Math.random() * 50 - 25),
				(float) (Math.random() * 50 - 25),
				(float) (Math.random() * 50 - 25));
		spin.h(transform);
		drift.b((float) (Math.random() * 0.5 - 0.25),
				(float) (Math.random() * 0.5 - 0.25),
				(float) (Math.random() * 0.5 - 0.25));
	}

}
