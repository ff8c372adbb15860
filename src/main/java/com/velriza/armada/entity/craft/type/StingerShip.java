/*
 * Builds model 4 as subtype 11. No shield extents or shield are set, unlike the shielded ships.
 */
package com.velriza.armada.entity.craft.type;

import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Catalog;

/**
 * Group 1 ship with one weapon and a booster.
 */
public final class StingerShip extends CombatShip {
	public StingerShip() {
		super(4, (byte) 0);
		this.subtype = 11;
		this.displayName = "Stinger";
		this.group = 1;
		this.setWeapon(0, Catalog.getInstance().getWeapon(11));
		this.setBooster(Catalog.getInstance().getBooster(3));
		this.initWeaponMounts();
	}
}
