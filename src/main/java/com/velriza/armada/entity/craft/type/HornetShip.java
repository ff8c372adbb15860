/*
 * Builds a group 1 fighter with weapons 13 and 14, shield 0 and booster 5. Its shield extents are
 * 1.2, 1 and 0.8 times its radius. Weapon mounts are placed after the loadout is set.
 */
package com.velriza.armada.entity.craft.type;

import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Catalog;

/**
 * Group 1 ship with two different weapons, a shield and a booster.
 */
public final class HornetShip extends CombatShip {
	public HornetShip() {
		super(7, (byte) 0);
		this.buildShield(this.radius * 1.2D, this.radius, this.radius / 1.25D);
		this.subtype = 14;
		this.displayName = "Hornet";
		this.group = 1;
		this.setWeapon(0, Catalog.getInstance().getWeapon(13));
		this.setWeapon(1, Catalog.getInstance().getWeapon(14));
		this.setShield(Catalog.getInstance().getShield(0));
		this.setBooster(Catalog.getInstance().getBooster(5));
		this.initWeaponMounts();
	}
}
