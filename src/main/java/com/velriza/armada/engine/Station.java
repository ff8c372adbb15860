package com.velriza.armada.engine;

import com.velriza.armada.entity2.Entity;

/**
 * Station whose only hitbox comes from an invisible child model.
 */
public final class Station extends CombatShip {
	private Entity[] parts;

	public Station() {
		super(16, (byte) 0);

		this.subtype = 40;
		this.displayName = "Station";

		this.model.a(1);
		this.model.e();

		this.boundingBoxes = new float[1][];
		this.parts = new Entity[1];
		for (int part = 0; part < 1; part++) {
			this.parts[part] = new Entity("objects/station_bb.3ds", null);
			this.parts[part].model.b("invisible");
			this.parts[part].model.b(0);
			addChild(this.parts[part]);
		}
	}

	@Override
	public final void update(double timeDelta) {
		super.update(timeDelta);
	}

	/**
	 * part must be 0.
	 */
	public final float[] getHitbox(int part) {
		return this.parts[part].computeBounds();
	}
}
