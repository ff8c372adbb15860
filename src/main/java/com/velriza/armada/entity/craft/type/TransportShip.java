package com.velriza.armada.entity.craft.type;

import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Catalog;

/**
 * Group 1 transport with a shield but no weapons or booster set here.
 */
public final class TransportShip extends CombatShip {
	public TransportShip() {
		// Shield extents are derived from radius, so the super call must run first.
		super(13, (byte) 0);
		this.buildShield(this.radius * 1.2D, this.radius / 1.25D, this.radius / 1.35D);
		this.subtype = 18;
		this.displayName = "Transport";
		this.group = 1;
		this.setShield(Catalog.getInstance().getShield(9));
	}
}
