/*
 * Builds a bomber whose third weapon is picked at random, with the last two weapon slots left
 * empty. When killed, it clears the game's bomberAlive flag after the base kill runs.
 */
package com.velriza.armada.entity.craft.type;

import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Weapon;

public final class BomberShip extends CombatShip {
	public BomberShip() {
		super(2, (byte) 0);
		this.buildShield(this.radius * 1.25D, this.radius * 1.25D, this.radius / 1.25D);
		this.subtype = 5;
		this.displayName = "Bomber";

		// A fair coin picks catalog weapon 24 or weapon 3 for the third slot.
		if ((int) (Math.random() * 2.0D) == 0) {
			this.setWeapons(new Weapon[] { this.catalog.getWeapon(1), this.catalog.getWeapon(1),
					this.catalog.getWeapon(24), null, null });
		} else {
			this.setWeapons(new Weapon[] { this.catalog.getWeapon(1), this.catalog.getWeapon(1),
					this.catalog.getWeapon(3), null, null });
		}

		this.setShield(this.catalog.getShield(0));
		this.setBooster(this.catalog.getBooster(0));

		// Aggression lands in the range [40, 55).
		this.aggression = (float) (40.0D + Math.random() * 15.0D);
	}

	@Override
	public final void kill() {
		super.kill();
		this.game.bomberAlive = false;
	}
}
