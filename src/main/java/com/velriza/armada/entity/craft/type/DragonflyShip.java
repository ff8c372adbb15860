/*
 * Builds a group 1 ship that fires one delayed shot from weapon slot 2. Each update counts
 * chargeTimer down while it is positive, and releases the shot when the timer reaches zero. The
 * shot is a free pooled entity of kind 5, placed at slot 2's mount and aimed along the hull's
 * direction and up vectors.
 */
package com.velriza.armada.entity.craft.type;

import com.velriza.armada.entity2.Shot;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Catalog;

/**
 * Group 1 ship with two weapons in slots 0 and 1; slot 2 is fired from update when chargeTimer
 * runs out.
 */
public final class DragonflyShip extends CombatShip {
	public DragonflyShip() {
		super(8, (byte) 0);
		this.buildShield(this.radius * 1.2D, this.radius, this.radius / 1.25D);
		this.subtype = 15;
		this.displayName = "Dragonfly";
		this.group = 1;
		this.setWeapon(0, Catalog.getInstance().getWeapon(13));
		this.setWeapon(1, Catalog.getInstance().getWeapon(13));
		this.setWeapon(2, Catalog.getInstance().getWeapon(15));
		this.setShield(Catalog.getInstance().getShield(2));
		this.setBooster(Catalog.getInstance().getBooster(5));
		this.initWeaponMounts();
	}

	@Override
	public final void update(double dt) {
		super.update(dt);

		if (this.isActive() && this.chargeTimer > 0) {
			// The result is truncated to int. chargeTimer 10 with dt 16.7 gives -6, which counts
			// as run out and fires.
			this.chargeTimer = (int) (this.chargeTimer - dt);

			if (this.chargeTimer <= 0) {
				Shot newShot = (Shot) this.game.findFreeEntity(5);

				// With no free shot, the reload and power cost are skipped, but the timer and
				// animation still reset below.
				if (newShot != null) {
					this.weaponPods[2].writeWorldCenter(this.tempVec);
					newShot.moveTo(this.tempVec);
					this.model.fillDirection(this.tempVelocity);
					this.model.fillUp(this.tempUp);
					newShot.model.setOrientation(this.tempVelocity, this.tempUp);
					newShot.setOwner(this);
					newShot.setWeapon(this.weapons[2]);

					// Reload is 60000 divided by the weapon's cooldown, so a cooldown of 120 gives
					// 500.
					this.reloadTimers[2] = 60000 / this.weapons[2].cooldown;
					this.power -= this.weapons[2].energyCost;
				}

				this.chargeTimer = 0;
				this.model.resetAnimation();
			}
		}
	}
}
