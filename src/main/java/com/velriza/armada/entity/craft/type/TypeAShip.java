package com.velriza.armada.entity.craft.type;

import com.engine.render.Color;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Weapon;

/**
 * Group 1 ship with a red additional colour and a three-weapon loadout.
 */
public final class TypeAShip extends CombatShip {
	public TypeAShip() {
		super(0, (byte) 0);
		this.buildShield(this.radius * 1.25D, this.radius * 1.25D, this.radius / 1.25D);
		this.model.setAdditionalColor(new Color(75, 0, 0));
		this.subtype = 101;
		this.displayName = "Type-A";
		this.group = 1;

		this.setWeapons(new Weapon[] { this.catalog.getWeapon(0), this.catalog.getWeapon(0),
				this.catalog.getWeapon(1) });

		this.setShield(this.catalog.getShield(0));
		this.setBooster(this.catalog.getBooster(0));
		this.initWeaponMounts();
	}
}
