/*
 * Builds a group 1 fighter tinted with the hull tint colour, armed only with catalog weapon 13 in
 * slot 0. No shield or booster is set here.
 */
package com.velriza.armada.entity.craft.type;

import com.engine.render.Color;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Catalog;

public final class StingerMk2Ship extends CombatShip {
	public StingerMk2Ship() {
		super(18, (byte) 0);
		this.subtype = 22;
		this.displayName = "Stinger Mk2";
		this.model.setColor(Color.HULL_TINT);
		this.group = 1;
		this.setWeapon(0, Catalog.getInstance().getWeapon(13));
		this.initWeaponMounts();
	}
}
