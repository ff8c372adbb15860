package com.velriza.armada.entity.craft.type;

import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Weapon;

/**
 * Player-side wingman whose loadout and booster are rolled per instance, so two of these can differ
 * in third weapon slot and booster.
 */
public final class WingmanVariantA extends CombatShip {
	public WingmanVariantA() {
		super(0, (byte) 0);
		this.buildShield(this.radius * 1.25D, this.radius * 1.25D, this.radius / 1.25D);
		this.slotsA = new int[] { 37 };
		this.slotsB = new int[] { 408 };

		this.subtype = 1;
		this.displayName = "Wingman";

		this.setShield(this.catalog.getShield(0));

		// Half the time the third mount stays empty.
		if (Math.random() < 0.5D) {
			this.setWeapons(new Weapon[] { this.catalog.getWeapon(0), this.catalog.getWeapon(0), null });
		} else {
			this.setWeapons(
					new Weapon[] { this.catalog.getWeapon(0), this.catalog.getWeapon(0), this.catalog.getWeapon(0) });
		}
		this.setBooster(this.catalog.getBooster(Math.random() < 0.5D ? 0 : 1));

		// Aggression is uniform in 60 to 90.
		this.aggression = (float) (60.0D + Math.random() * 30.0D);
	}
}
