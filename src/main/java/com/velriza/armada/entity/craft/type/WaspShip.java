/*
 * Builds a group 1 fighter that carries one pooled missile as a child. reset claims the missile,
 * update may launch it at a hostile target by detaching it, and kill destroys it if it was never
 * launched.
 */
package com.velriza.armada.entity.craft.type;

import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.engine.Missile;
import com.velriza.armada.entity.Catalog;

public final class WaspShip extends CombatShip {
	private boolean podLaunched;
	private Missile pod;

	public WaspShip() {
		super(6, (byte) 0);
		this.subtype = 13;
		this.displayName = "Wasp";
		this.group = 1;
		this.setWeapon(0, Catalog.getInstance().getWeapon(13));
		this.setBooster(Catalog.getInstance().getBooster(3));
		this.initWeaponMounts();
	}

	@Override
	public final void reset() {
		super.reset();

		// With no missile left to spare the ship flies without one: podLaunched stays set, so it
		// launches nothing and loses nothing when killed.
		this.pod = ((Missile) this.game.findFreeEntity(6, 4));
		this.podLaunched = true;

		if (this.pod != null) {
			this.pod.group = 1;
			this.pod.setType(4);
			this.pod.launcher = this;
			// Detaching from any earlier parent leaves the missile attached only to this ship once
			// addChild runs.
			if (this.pod.model.getParents() != null && (this.pod.model.getParents()).length > 0) {
				this.pod.model.removeParent(this.pod.model.getParents()[0]);
			}
			this.pod.reset();
			this.addChild(this.pod);
			this.podLaunched = false;
		}
	}

	@Override
	public final void update(double dt) {
		super.update(dt);

		if (this.isActive() && !this.podLaunched && this.target != null && this.target.isActive()
				&& this.target.group != this.group) {
			if (this.target.location.distance(this.location) < 2500.0F
					&& this.target.location.distance(this.location) > 500.0F) {
				// The per-update launch chance is 0.25 * dt / 1000, so dt 16 gives 0.004.
				if (Math.random() < 0.25D * dt / 1000.0D)
					if (this.game.player.abilityTimer <= 0) {
						// A launch also waits while the player's abilityTimer is running, or while
						// entity 1's abilityTimer is running if entity 1 is targetable.
						if (!this.game.getEntities()[1].isTargetable()
								|| ((CombatShip) this.game.getEntities()[1]).abilityTimer <= 0) {
							this.tempVec.set(this.target.location);
							this.tempVec.sub(this.location);
							// Launch only when the target lies within a narrow cone ahead
							if (this.heading.angle(this.tempVec) < 0.39269908169872414D) {
								this.podLaunched = true;
								this.pod.target = this.target;

								this.removeChild(this.pod, true);
								this.pod.moveTo(this.location);

								// Volume falls off linearly with distance from the player. At 2000
								// units it is 0.6, and at 5000 or more it is 0.
								this.game.playSound(this.game.launchSound,
										Math.max(0.0F,
												1.0F - this.location.distance(this.game.player.location) / 5000.0F),
										1);

								if (this.target == this.game.player) {
									this.game.ui.setIncomingMissile(this.pod);
									this.game.playSound(this.game.sfxMissileWarning, 0.5F);
								}
							}
						}
					}
			}
		}
	}

	@Override
	public final void destroy() {
		super.destroy();
	}

	@Override
	public final void kill() {
		// An unlaunched missile is still a child of this ship, so it is destroyed with it. A
		// launched missile flies on.
		if (!this.podLaunched)
			this.pod.destroy();
		super.kill();
	}
}
