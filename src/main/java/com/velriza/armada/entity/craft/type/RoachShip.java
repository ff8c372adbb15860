package com.velriza.armada.entity.craft.type;

import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Catalog;

/**
 * Group 1 ship with one weapon and a booster; update adds nothing to the base class.
 */
public final class RoachShip extends CombatShip {
	public RoachShip() {
		super(5, (byte) 0);
		this.subtype = 12;
		this.displayName = "Roach";
		this.group = 1;
		this.setWeapon(0, Catalog.getInstance().getWeapon(12));
		this.setBooster(Catalog.getInstance().getBooster(4));
		this.initWeaponMounts();
	}

	@Override
	public final void update(double dt) {
		super.update(dt);
	}
}
