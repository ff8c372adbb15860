/*
 * Builds a wingman whose four weapon slots are filled by a coin flip. Its shield extents are 1.25,
 * 1.5 and 0.8 times its radius.
 */
package com.velriza.armada.entity.craft.type;

import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Weapon;

/**
 * Second wingman variant; weapons are rolled, the shield and booster are fixed.
 */
public final class WingmanVariantB extends CombatShip {
	public WingmanVariantB() {
		super(1, (byte) 0);
		this.buildShield(this.radius * 1.25D, this.radius * 1.5D, this.radius / 1.25D);
		this.subtype = 2;
		this.displayName = "Wingman";
		this.setShield(this.catalog.getShield(1));

		// Half the time the slots hold weapons 0, 0, 1, 1. Otherwise they hold weapon 1 twice,
		// with the last two slots empty.
		if (Math.random() < 0.5D)
			this.setWeapons(new Weapon[] { this.catalog.getWeapon(0), this.catalog.getWeapon(0),
					this.catalog.getWeapon(1), this.catalog.getWeapon(1) });
		else {
			this.setWeapons(new Weapon[] { this.catalog.getWeapon(1), this.catalog.getWeapon(1),
					null, null });
		}

		this.setBooster(this.catalog.getBooster(1));
		// Aggression lands in the range [50, 70).
		this.aggression = (float) (50.0D + Math.random() * 20.0D);
	}
}
