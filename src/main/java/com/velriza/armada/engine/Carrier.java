package com.velriza.armada.engine;

import com.velriza.armada.entity.Catalog;

public final class Carrier extends CombatShip {
	public Carrier() {
		super(22, (byte) 0);

		this.subtype = 25;
		this.type = 10;

		this.setWeapon(0, Catalog.getInstance().getWeapon(4));
		this.setWeapon(1, Catalog.getInstance().getWeapon(4));

		// The carrier adds itself to the game while still hidden.
		this.hide();
		this.game.addEntity(this);
		this.initWeaponMounts();
	}

	@Override
	public final void reset() {
		this.playerControlled = true;
		this.model.g(this.location);
		this.model.c(this.heading);
		this.state = 1;
	}
}
