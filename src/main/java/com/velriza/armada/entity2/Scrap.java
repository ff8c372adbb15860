package com.velriza.armada.entity2;

import com.engine.render.Color;
import com.engine.render.Vec3;

public final class Scrap extends Entity {

	public Vec3 velocity;
	public Vec3 step;
	public Vec3 spinRate;
	public Vec3 spinStep;
	private Color tint;
	private double timeLeft;

	public Scrap() {
		super("objects/scrap.ser", "objects/scrap.jpg");

		velocity = new Vec3();
		step = new Vec3();
		spinRate = new Vec3();
		spinStep = new Vec3();

		model.J();
		type = 7;
		model.m();

		// Alpha is random in the range 0 to 254.
		tint = new Color(255, 255, 255, (int) (Math.random() * 255));
		model.a(tint);
		
		ScrapJitter jitter = new ScrapJitter(this);
		model.D().a(jitter);
		model.D().a();		
	}

	@Override
	public final void update(double delta) {
		step.a(velocity);
		step.c((float) (delta / 1000.0));
		spinStep.a(spinRate);
		spinStep.c((float)(5*delta / 1000.0));
		moveBy(step);
		model.a(spinStep.x);
		model.b(spinStep.y);
		setYaw(spinStep.z);
		timeLeft -= delta;
		if (timeLeft <= 0)
			hide();
	}

	public final void spawnFrom(Entity p) {
		super.reset();
		// Size is radius/75 plus up to radius/5; a radius of 150 gives a size between 2 and 32.
		setSize((float) (Math.random() * p.radius / 5.0F + p.radius / 75.0F));
		setRotation((float) (Math.random() * p.radius / 1.5D - p.radius / 3.0F),
				(float) (Math.random() * p.radius / 1.5D - p.radius / 3.0F),
				(float) (Math.random() * p.radius / 1.5D - p.radius / 3.0F));
		// Each angle is random over a span of 1.75 pi, starting at the shown offset.
		setEuler((float) (Math.random() * Math.PI * 1.75 - 2.748893571891069D),
				(float) (Math.random() * Math.PI * 1.75 - 2.748893571891069D),
				(float) (Math.random() * Math.PI * 1.75 - 2.748893571891069D));
		velocity.x = (float) (Math.random() - 0.5D);
		velocity.y = (float) (Math.random() - 0.5D);
		velocity.z = (float) (Math.random() - 0.5D);
		velocity.c(p.radius * 4.0F);
		spinRate.x = (float) (Math.random() - 0.5D);
		spinRate.y = (float) (Math.random() - 0.5D);
		spinRate.z = (float) (Math.random() - 0.5D);
		// Lifetime is 200 to 700, or 500 to 1000 when the source radius is over 200; when it runs
		// out the scrap is hidden, not destroyed.
		timeLeft = Math.random() * 500.0D + (p.radius > 200.0F ? 500 : 200);
	}

}
