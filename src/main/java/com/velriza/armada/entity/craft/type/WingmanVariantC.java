/*
 * Builds a wingman with a fixed loadout: weapons 1, 1, 5, 3, 3, shield 2 and booster 1.
 */
package com.velriza.armada.entity.craft.type;

import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Weapon;

public final class WingmanVariantC extends CombatShip {
	public WingmanVariantC() {
		super(2, (byte) 0);
		this.buildShield(this.radius * 1.25D, this.radius * 1.25D, this.radius / 1.25D);
		this.subtype = 3;
		this.displayName = "Wingman";
		this.setShield(this.catalog.getShield(2));
		this.setWeapons(new Weapon[] { this.catalog.getWeapon(1), this.catalog.getWeapon(1), this.catalog.getWeapon(5),
				this.catalog.getWeapon(3), this.catalog.getWeapon(3) });
		this.setBooster(this.catalog.getBooster(1));

		// Aggression is the only random value here and lands in the range [40, 55).
		this.aggression = (float) (40.0D + Math.random() * 15.0D);
	}
}
