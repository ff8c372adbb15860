package com.velriza.armada.engine;

import com.velriza.armada.entity.Catalog;
import com.velriza.armada.entity2.Entity;

/**
 * Mission station with two invisible child parts that act as its hitboxes. It gains its shield and
 * its shield mesh above difficulty 3, and its missile launcher above difficulty 2.
 */
public final class AlienStation extends CombatShip {
	private int frame;
	private Entity[] parts;

	public AlienStation() {
		super(21, (byte) 0);

		this.subtype = 25;
		this.displayName = "Station";
		this.group = 1;
		if (this.game.difficulty > 3) {
			this.setShield(Catalog.getInstance().getShield(5));
			this.buildShield(this.radius * 1.2D, this.radius / 1.25D, this.radius / 1.25D);
		}

		if (this.game.difficulty > 2) {
			this.setWeapon(0, Catalog.getInstance().getWeapon(23));
			this.initWeaponMounts();
		}

		this.model.a(1);
		this.model.e();

		this.boundingBoxes = new float[2][];
		this.parts = new Entity[2];
		for (int part = 0; part < 2; part++) {
			this.parts[part] = new Entity(
					"objects/alienstation_bb" + (part + 1) + ".3ds", null);
			this.parts[part].model.b("invisible");
			this.parts[part].model.b(0);
			addChild(this.parts[part]);
		}

		this.model.a((int) (Math.random() * 255.0), (int) (Math.random() * 255.0),
				(int) (Math.random() * 255.0));
	}

	@Override
	public final void reset() {
		super.reset();
		this.setSize(1.0F);

		if (this.game.difficulty > 2) {
			this.weapons[0].cooldown = 2;
			// Integer interval: 40000 * (11 - difficulty) / cooldown. For example, difficulty 5
			// with cooldown 2 gives 120000. A higher difficulty fires more often.
			this.reloadTimers[0] = 40000 * (11 - this.game.difficulty) / this.weapons[0].cooldown;
		}
	}

	@Override
	public final void update(double timeDelta) {
		super.update(timeDelta);

		// When it fires, it targets entity slot 1 half of the time if that entity is active, and
		// otherwise the player.
		if (this.game.difficulty > 2 && this.reloadTimers[0] == 0) {
			if (this.game.getEntities()[1].isActive() && Math.random() < 0.5D) {
				this.target = this.game.getEntities()[1];
			} else {
				this.target = this.game.player;
			}
			this.fireMissile(4);
			this.reloadTimers[0] = 40000 * (11 - this.game.difficulty) / this.weapons[0].cooldown;
		}

		// frame cycles 0 to 99.
		if (++this.frame == 100) {
			this.frame = 0;
		}
	}

	/**
	 * part must be 0 or 1.
	 */
	public final float[] getHitbox(int part) {
		return this.parts[part].computeBounds();
	}
}
