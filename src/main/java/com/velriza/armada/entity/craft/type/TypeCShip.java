package com.velriza.armada.entity.craft.type;

import com.engine.render.Color;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Weapon;

/**
 * Group 1 ship with a red additional colour and a five-weapon loadout.
 */
public final class TypeCShip extends CombatShip {
	public TypeCShip() {
		super(2, (byte) 0);
		this.buildShield(this.radius * 1.25D, this.radius * 1.25D, this.radius / 1.25D);
		this.model.setAdditionalColor(new Color(75, 0, 0));
		this.subtype = 103;
		this.displayName = "Type-C";
		this.group = 1;

		this.setWeapons(new Weapon[] { this.catalog.getWeapon(2), this.catalog.getWeapon(2),
				this.catalog.getWeapon(3), this.catalog.getWeapon(1), this.catalog.getWeapon(1) });

		this.setShield(this.catalog.getShield(2));
		this.setBooster(this.catalog.getBooster(1));
		this.initWeaponMounts();
	}
}
