package com.velriza.armada.engine;

import com.engine.render.Color;
import com.velriza.armada.entity.Catalog;

public final class Walker extends CombatShip {
	public Walker() {
		super(15, (byte) 0);
		this.setScale(1.5F);
		this.subtype = 30;
		this.displayName = "Walker";
		this.group = 1;

		// The chance of getting weapon 19 instead of 11 is difficulty / 10.
		boolean isResonator = Math.random() < this.game.difficulty / 10.0D;
		this.setWeapon(0, Catalog.getInstance().getWeapon(isResonator ? 19 : 11));
		this.initWeaponMounts();

		this.model.a(Color.b);
	}

	@Override
	public final void update(double timeDelta) {
		super.update(timeDelta);
		// A walker that falls 1375 units behind the player is recycled.
		if (this.location.x < this.game.player.location.x - 1375.0F) {
			this.destroy();
		}
	}

	@Override
	public final void destroy() {
		// destroy respawns the walker 5500 units ahead of its model position instead of removing
		// it.
		this.tempVec.a(this.model.w());
		this.tempVec.x += 5500.0F;

		super.destroy();
		this.moveBy(this.tempVec);
		this.reset();
	}
}
