package com.velriza.armada.entity.craft.type;

import com.engine.render.Color;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Weapon;

/**
 * Group 1 ship with a red additional colour and a six-weapon loadout.
 */
public final class TypeDShip extends CombatShip {
	public TypeDShip() {
		super(3, (byte) 0);
		this.buildShield(this.radius * 1.25D, this.radius, this.radius / 1.25D);
		this.model.setAdditionalColor(new Color(75, 0, 0));
		this.subtype = 104;
		this.displayName = "Type-D";
		this.group = 1;

		this.setWeapons(new Weapon[] { this.catalog.getWeapon(3), this.catalog.getWeapon(5), this.catalog.getWeapon(4),
				this.catalog.getWeapon(4), this.catalog.getWeapon(1), this.catalog.getWeapon(1) });

		this.setShield(this.catalog.getShield(3));
		this.setBooster(this.catalog.getBooster(2));
		this.initWeaponMounts();
	}
}
