package com.velriza.armada.entity.craft.type;

import com.engine.render.Color;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Weapon;

/**
 * Group 1 four-weapon ship; it sets no weapon mounts here, unlike its siblings.
 */
public final class TypeBShip extends CombatShip {
	public TypeBShip() {
		super(1, (byte) 0);
		this.buildShield(this.radius * 1.25D, this.radius * 1.5D, this.radius / 1.25D);
		this.model.setAdditionalColor(new Color(75, 0, 0));
		this.subtype = 102;
		this.displayName = "Type-B";
		this.group = 1;

		this.setWeapons(new Weapon[] { this.catalog.getWeapon(1), this.catalog.getWeapon(1),
				this.catalog.getWeapon(0), this.catalog.getWeapon(0) });

		this.setShield(this.catalog.getShield(1));
		this.setBooster(this.catalog.getBooster(1));
	}
}
