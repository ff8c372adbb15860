/*
 * Models a guided missile whose kind, stored in subtype, picks its lifetime, size, tint, radius
 * and launch sound. setType switches the kind and its effects, setOwner links the launching ship
 * and copies its group, and reset restores lifetime and hull and may slow the missile. While the
 * model has no parents, update ages the missile and, once it is inactive, runs its explosion
 * frames; while it is active, update tests hits, steers and turns. In both cases it then moves the
 * missile along its heading.
 */
package com.velriza.armada.engine;

import com.engine.render.Polygon;
import com.engine.render.Primitives;
import com.engine.render.Color;
import com.velriza.armada.entity.Catalog;
import com.velriza.armada.entity2.Entity;
import com.velriza.armada.main.GameRenderer;
import com.velriza.armada.main.SpaceGame;

public class Missile extends CombatShip {
	/**
	 * Only subtype 3 gets this tint, in reset.
	 */
	private static final Color tintColor = new Color(100, 20, 20);

	/**
	 * The launcher is excluded from this missile's hit tests.
	 */
	public CombatShip launcher;
	int lifeLeft;
	/**
	 * Counts from 0 to 49 for subtype 4, driving its scale pulse.
	 */
	int pulse;
	/**
	 * A glow is created only for a typeId below 4, and kill and update check it for null.
	 */
	private Polygon glow;

	public Missile(int typeId) {
		super(Catalog.getInstance().getMissile(typeId).modelFile, Catalog.getInstance().getMissile(typeId).textureFile,
				(byte) 0);

		this.model.J();
		this.type = 6;
		this.subtype = typeId;
		this.setSpec(Catalog.getInstance().getMissile(typeId));

		// The glow is a 30-unit billboarded plane set 10 units back on local x. It stays hidden
		// until reset shows it.
		if (typeId < 4) {
			this.glow = Primitives.plane(1, 30.0F);
			this.glow.setTexture("glow");
			this.glow.enableBillboarding();
			this.glow.setTransparency(50);
			this.game.getWorld().addObject(this.glow);
			this.model.addChild(this.glow);

			this.glow.translate(-10.0F, 0.0F, 0.0F);
			this.glow.setColor(GameRenderer.yellowShades[1]);
			this.glow.setVisible(false);
		}
	}

	@Override
	public final void reset() {
		super.reset();
		this.model.clearColor();

		// Lifetime and size per kind are 0: 8000 ms at 1.0, 1: 4000 at 0.4, 2: 20000 at 2.0 and 3:
		// 10000 at 1.25. Any other kind gets 30000 at 1.15 and restarts its pulse.
		if (this.subtype == 0) {
			// lifeLeft is in milliseconds and is reduced by timeDelta each frame.
			this.lifeLeft = 8000;
			this.glow.setVisible(true);
			this.setSize(1.0F);
		} else if (this.subtype == 1) {
			this.lifeLeft = 4000;
			this.glow.setVisible(true);
			this.setSize(0.4F);
		} else if (this.subtype == 2) {
			this.lifeLeft = 20000;
			this.glow.setVisible(true);
			this.setSize(2.0F);
		} else if (this.subtype == 3) {
			this.lifeLeft = 10000;
			this.glow.setVisible(true);
			this.setSize(1.25F);
			this.model.setColor(tintColor);
		} else {
			this.lifeLeft = 30000;
			this.pulse = 0;
			this.setSize(1.15F);
		}
		this.hull = this.getSpec().maxHull;

		// A group 1 missile is slowed when entity slot 0 or 1 is an active type 1, group 0 ship
		// with a subsystem of index 2. The first match cuts speed to 65%, so 1000 becomes 650,
		// turns the missile light blue and returns, so the cut applies once.
		if (this.group == 1) {
			Entity[] entities = this.game.getEntities();
			boolean jammed = false;
			for (int entityIndex = 0; entityIndex < 2; entityIndex++) {
				Entity entity = entities[entityIndex];
				if (entity != null && entity.type == 1 && entity.group == 0 && entity.isActive()) {
					CombatShip ship = (CombatShip) entity;
					if (ship.moduleNodes != null) {
						for (int subsystemIndex = 0; subsystemIndex < ship.moduleNodes.length; subsystemIndex++) {
							if (ship.getSubsystem(subsystemIndex) != null
									&& ship.getSubsystem(subsystemIndex).index == 2) {
								this.speed *= 0.65D;
								this.model.setColor(Color.LIGHT_BLUE);
								jammed = true;
								break;
							}
						}

						if (jammed) {
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public final void update(double timeDelta) {
		// The missile only moves or explodes while model.getParents() is empty.
		if (this.model.getParents() == null || this.model.getParents().length == 0) {
			this.model.fillRollAxis(this.heading);
			this.model.writeWorldCenter(this.location);

			// timeDelta is truncated to an int on subtraction, and the missile is killed at zero
			// or below.
			this.lifeLeft = (int) (this.lifeLeft - timeDelta);
			if (this.lifeLeft <= 0) {
				this.kill();
			}

			// Each time the timer expires the stage advances and shows texture explosion plus the
			// stage number. At stage 5 the missile is hidden, and at 40 the effect is hidden and
			// the missile destroyed.
			if (!this.isActive()) {
				this.explosionTimers[0] = (int) (this.explosionTimers[0] - timeDelta);
				if (this.explosionTimers[0] <= 0) {
					++this.explosionStage[0];
					if (this.explosionStage[0] == 40) {
						this.explosionFx[0].setVisible(false);
						this.destroy();
						return;
					}

					if (this.explosionStage[0] == 5) {
						this.hide();
					}

					this.explosionFx[0].setTexture("explosion" + this.explosionStage[0]);
					// The cast applies before the division, so radius 50 gives (8 + 25) / 3 = 11.
					// Below radius 200 this is scaled by 0.75 to 1.75, giving 8 to 19.
					this.explosionTimers[0] = ((int) this.radius / 6 + 25) / 3;
					if (this.radius < 200.0F) {
						this.explosionTimers[0] = (int) (this.explosionTimers[0]
								* (0.75D + Math.random()));
					}
				}
			} else {
				if (this.target != null) {
					// Once the target is out of play the missile dies at once and skips movement
					// for that update.
					if (!this.target.isInPlay()) {
						this.kill();
						return;
					}
				}

				for (Entity other : this.game.getEntities()) {
					if (other != null && (other.type == 1 || other.type == 9 || other.type == 2)) {
						// The launcher is skipped. A hit needs one side to be in group
						// 1. The loop does not stop, so one update can hit several entities.
						if (other != this && other.isActive() && other != this.launcher
								&& (other.group == 1 || this.group == 1)) {
							// Boxes hold min and max pairs for x, y and z, and the tests are
							// strict. The break lets each entity take at most one hit per update.
							for (int hitboxIndex = 0; hitboxIndex < other.boundingBoxes.length; hitboxIndex++) {
								if (this.location.x > other.boundingBoxes[hitboxIndex][0]
										&& this.location.x < other.boundingBoxes[hitboxIndex][1]
										&& this.location.y > other.boundingBoxes[hitboxIndex][2]
										&& this.location.y < other.boundingBoxes[hitboxIndex][3]
										&& this.location.z > other.boundingBoxes[hitboxIndex][4]
										&& this.location.z < other.boundingBoxes[hitboxIndex][5]) {
									this.game.applyMissileHit(other, this);
									break;
								}
							}
						}
					}
				}

				if (this.target != null) {
					this.steerToward(timeDelta);

					// Subtype 1 never triggers evasion. For the listed target subtypes,
					// startEvasion is called on every update the missile spends within 300 units.
					if (this.subtype != 1 && SpaceGame.isOneOf(this.target.subtype, 14, 15, 22, 101, 102, 103, 104)
							&& this.location.distance(this.target.location) < 300.0F) {
						((CombatShip) this.target).startEvasion();
					}
				}

				// spinX moves toward targetSpinX by at most turnRate * dt / 1000 without
				// overshooting. A turn rate of 90 over 20 ms gives a step of 1.8.
				if (this.targetSpinX - this.spinX > 0.0D) {
					this.spinX = (float) (this.spinX +
							Math.min(this.getTurnRate() * timeDelta / 1000.0D,
									this.targetSpinX - this.spinX));
				} else if (this.targetSpinX - this.spinX < 0.0D) {
					this.spinX = (float) (this.spinX -
							Math.min(this.getTurnRate() * timeDelta / 1000.0D,
									this.spinX - this.targetSpinX));
				}

				// spinY is also capped so that it cannot rise past getMaxTurnY or fall below its
				// negative.
				if (this.targetSpinY - this.spinY > 0.0D) {
					this.spinY = (float) (this.spinY + Math.min(
							this.getTurnRate() * timeDelta / 1000.0D,
							Math.min(
									this.getMaxTurnY() - this.spinY,
									this.targetSpinY - this.spinY)));
				} else if (this.targetSpinY - this.spinY < 0.0D) {
					this.spinY = (float) (this.spinY - Math.min(
							this.getTurnRate() * timeDelta / 1000.0D,
							Math.min(
									this.getMaxTurnY() + this.spinY,
									this.spinY - this.targetSpinY)));
				}

				this.spinPitch((float) (this.spinY * timeDelta / 1000.0D));
				this.spinYaw((float) (this.spinX * timeDelta / 1000.0D));

				if (this.glow != null) {
					// The glow scale flickers in [0.9, 1.1).
					this.glow.setScale((float) (1.0D + Math.random() * 0.2D - 0.1D));
				}
			}

			// Movement runs even while exploding, so the blast drifts along the heading. The box
			// is refreshed after the move so that shots test the new position.
			this.frameDelta.set(this.heading);
			this.frameDelta.scale((float) (this.speed * timeDelta / 1000.0D));
			this.moveBy(this.frameDelta);

			this.boundingBoxes[0] = this.computeBounds();
		}

		if (this.subtype == 4) {
			++this.pulse;
			if (this.pulse == 50) {
				this.pulse = 0;
			}

			if (this.pulse < 25) {
				// 0.990099 is the reciprocal of 1.01 to six places, and each phase lasts 25
				// updates.
				this.setScale(1.01F);
			} else {
				this.setScale(0.990099F);
			}
		}
	}

	public final void setType(int typeId) {
		this.subtype = typeId;
		this.setSpec(Catalog.getInstance().getMissile(typeId));

		// Kind 4 gets a translucent model with green explosion effects. Other kinds are opaque and
		// have their effect colors cleared.
		if (typeId == 4) {
			this.model.setTransparency(75);
			this.explosionFx[0].setTransparency(50);
			for (int fxIndex = 0; fxIndex < this.explosionFx.length; ++fxIndex) {
				this.explosionFx[fxIndex].setColor(GameRenderer.greenShades[2]);
			}
		} else {
			this.model.setTransparency(100);
			this.explosionFx[0].setTransparency(60);
			for (int fxIndex = 0; fxIndex < this.explosionFx.length; ++fxIndex) {
				this.explosionFx[fxIndex].clearColor();
			}
		}

		// Only kinds 0 to 3 set a radius, which also scales the launch volume and the explosion
		// timer.
		if (typeId == 0) {
			this.radius = 50.0F;
		} else if (typeId == 1) {
			this.radius = 30.0F;
		} else if (typeId == 2) {
			this.radius = 70.0F;
		} else if (typeId == 3) {
			this.radius = 60.0F;
		}
	}

	public final void setOwner(CombatShip ship) {
		this.launcher = ship;
		this.group = ship.group;
		if (this.subtype < 4) {
			this.model.fillTranslation(this.tempVec);
			// Volume is radius / 50 minus distance / 5000, clamped to [0, 1], so radius 50 at 2500
			// units gives 0.5. Pitch is 1.0, 1.2, 0.7 or 0.9 by kind.
			this.game.playSoundPitched(this.game.sfxMissileLaunch,
					Math.max(
							0.0F, Math.min(
									1.0F,
									this.radius / 50.0F
											- this.tempVec.distance(this.game.player.location) / 5000.0F)),
					ship.playerControlled ? 2 : 0,
					this.subtype == 0 ? 1.0F
							: (this.subtype == 1 ? 1.2F
									: (this.subtype == 2 ? 0.7F : 0.9F)));
		} else {
			this.game.playSoundPanned(this.game.sfxSlime,
					Math.max(0.0F,
							1.0F - this.tempVec.distance(this.game.player.location) / 5000.0F),
					1);
		}
		// Only kinds 0 to 3 inherit the launcher's speed.
		if (this.subtype < 4) {
			this.speed += ship.speed;
		}
	}

	@Override
	public final void destroy() {
		// Kinds 0 to 3 fall back to subtype 0 on destroy, while kind 4 keeps its subtype.
		if (this.subtype < 4) {
			this.subtype = 0;
		}

		// This drops the UI's incoming-missile link if it points at this missile.
		if (this == this.game.ui.getIncomingMissile()) {
			this.game.ui.setIncomingMissile(null);
		}

		super.destroy();
	}

	@Override
	public final void kill() {
		super.kill();
		if (this.glow != null) {
			this.glow.setVisible(false);
		}
	}
}
