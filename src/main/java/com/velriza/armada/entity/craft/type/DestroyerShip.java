/*
 * Builds a large ship in one of two setups: six copies of catalog weapon 9, or two turret children
 * and no weapons of its own. Four invisible child meshes serve as hitbox parts, which getHitbox
 * reads back. Each update, a destroyer without turrets recharges the player's shield and power
 * while the player is within 750 units.
 */
package com.velriza.armada.entity.craft.type;

import com.engine.render.Vec3;
import com.velriza.armada.entity2.Entity;
import com.velriza.armada.engine.Carrier;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Catalog;

public final class DestroyerShip extends CombatShip {
	public Carrier[] turrets;
	private Entity[] hitboxParts;

	@Override
	public final void reset() {
		super.reset();
	}

	public DestroyerShip() {
		this(false);
	}

	/**
	 * When withTurrets is true, turrets is non-null and no weapons are set here; update relies on
	 * turrets being null to enable recharging.
	 */
	public DestroyerShip(boolean withTurrets) {
		super(11, (byte) 0);
		this.buildShield(this.radius * 1.25D, this.radius / 1.25D, this.radius / 1.5D);
		this.subtype = 8;
		this.displayName = "Destroyer";
		this.model.setCollisionMode(1);
		this.model.calcBoundingBox();

		if (withTurrets) {
			this.turrets = new Carrier[2];
			this.turrets[0] = new Carrier();
			// The two turrets are mirrored across the ship's centre line, at y -245 and y 245.
			this.turrets[0].moveTo(new Vec3(-170.0F, -245.0F, -30.0F));
			this.addChild(this.turrets[0]);

			this.turrets[1] = new Carrier();
			this.turrets[1].moveTo(new Vec3(-170.0F, 245.0F, -30.0F));
			this.addChild(this.turrets[1]);
		} else {
			this.setWeapon(0, Catalog.getInstance().getWeapon(9));
			this.setWeapon(1, Catalog.getInstance().getWeapon(9));
			this.setWeapon(2, Catalog.getInstance().getWeapon(9));
			this.setWeapon(3, Catalog.getInstance().getWeapon(9));
			this.setWeapon(4, Catalog.getInstance().getWeapon(9));
			this.setWeapon(5, Catalog.getInstance().getWeapon(9));
		}

		this.setShield(Catalog.getInstance().getShield(8));
		// One slot per hitbox part; this constructor only sizes the array.
		this.boundingBoxes = new float[4][];

		this.hitboxParts = new Entity[4];

		for (int i = 0; i < 4; i++) {
			this.hitboxParts[i] = new Entity("ships/h/bb" + (i + 1) + ".3ds", null);
			// The "invisible" texture with transparency 0 keeps the hitbox meshes from being
			// drawn.
			this.hitboxParts[i].model.setTexture("invisible");
			this.hitboxParts[i].model.setTransparency(0);
			this.addChild(this.hitboxParts[i]);
		}

		this.initWeaponMounts();
	}

	@Override
	public final void update(double dt) {
		super.update(dt);

		// Close to the player: recharge the player's shield and power
		if (this.turrets == null && this.game.player.location.distance(this.location) < 750.0F) {
			this.game.ui.blueFlash = true;
			// Each gain is dt/10, capped at the gap to the maximum. With dt 16 the shield rises by
			// 1.6 until it lands exactly on max. A value already above max gives a negative gap,
			// so it is pulled down to max.
			this.game.player.shield += Math.min(dt / 10.0D, this.game.player.getMaxShield() - this.game.player.shield);
			this.game.player.power += Math.min(dt / 10.0D, this.game.player.getMaxPower() - this.game.player.power);
		}
	}

	/**
	 * part indexes hitboxParts, so it must be 0 to 3.
	 */
	public final float[] getHitbox(int part) {
		return this.hitboxParts[part].computeBounds();
	}
}
