package com.velriza.armada.entity.craft.type;

import com.velriza.armada.entity2.Entity;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.engine.Missile;
import com.velriza.armada.entity.Catalog;

/**
 * Carries one missile as a child and launches it once per reset.
 */
public final class WaspShip extends CombatShip {
	private boolean attacking;
	private Missile launchedFighter;

	public WaspShip() {
		super(6, (byte) 0);
		this.subtype = 13;
		this.displayName = "Wasp";
		this.group = 1;
		this.setWeapon(0, Catalog.getInstance().getWeapon(13));
		this.setBooster(Catalog.getInstance().getVessel(3));
		this.initWeaponMounts();
	}

	@Override
	public final void reset() {
		super.reset();

		// With no missile left to spare the ship flies without one: attacking stays set, so it
		// launches nothing and loses nothing when killed.
		this.launchedFighter = ((Missile) this.game.findFreeEntity(6, 4));
		this.attacking = true;

		if (this.launchedFighter != null) {
			this.launchedFighter.group = 1;
			this.launchedFighter.setType(4);
			this.launchedFighter.target2 = this;
			// Detaches the missile from its current parent before it is reattached to this ship.
			if (this.launchedFighter.model.getParents() != null && (this.launchedFighter.model.getParents()).length > 0) {
				this.launchedFighter.model.removeParent(this.launchedFighter.model.getParents()[0]);
			}
			this.launchedFighter.reset();
			this.addChild((Entity) this.launchedFighter);
			this.attacking = false;
		}
	}

	@Override
	public final void update(double dt) {
		super.update(dt);

		if (this.isActive() && !this.attacking && this.target != null && this.target.isActive()
				&& this.target.group != this.group) {
			if (this.target.orientation.distance(this.orientation) < 2500.0F
					&& this.target.orientation.distance(this.orientation) > 500.0F) {
				// Chance per frame is 0.25 times dt over 1000, about one launch per four seconds
				// in range.
				if (Math.random() < 0.25D * dt / 1000.0D)
					if (this.game.player.abilityTimer <= 0) {
						// Holds fire while the player or the second ship's abilityTimer is still
						// running; the second ship is checked only if it is targetable.
						if (!this.game.getEntities()[1].isTargetable()
								|| ((CombatShip) this.game.getEntities()[1]).abilityTimer <= 0) {
							this.transform.set(this.target.orientation);
							this.transform.subtract(this.orientation);
							// Launch only when the target lies within a narrow cone ahead
							if (this.position.angle(this.transform) < 0.39269908169872414D) {
								this.attacking = true;
								this.launchedFighter.target = this.target;

								this.removeChild(this.launchedFighter, true);
								this.launchedFighter.setOrientation(this.orientation);

								// Volume falls linearly, reaching zero at 5000 units from the
								// player.
								this.game.playSound(this.game.launchSound,
										Math.max(0.0F,
												1.0F - this.orientation.distance(this.game.player.orientation) / 5000.0F),
										1);

								if (this.target == this.game.player) {
									this.game.ui.setIncomingMissile(this.launchedFighter);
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

	/**
	 * An unlaunched missile is destroyed with the ship; a launched one keeps flying.
	 */
	@Override
	public final void kill() {
		if (!this.attacking)
			this.launchedFighter.destroy();
		super.kill();
	}
}
