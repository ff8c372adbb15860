package com.velriza.armada.entity.craft.type;

import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Catalog;

/**
 * Group 1 ship with a single weapon and no shield or booster set here.
 */
public final class GrubShip extends CombatShip {
	public GrubShip() {
		super(9, (byte) 0);
		this.subtype = 16;
		this.displayName = "Grub";
		this.group = 1;
		this.setWeapon(0, Catalog.getInstance().getWeapon(21));
		this.initWeaponMounts();
	}
}
