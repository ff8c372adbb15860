package com.velriza.armada.entity2;

import com.engine.render.Primitives;
import com.engine.render.Color;
import com.engine.render.Vec3;
import com.velriza.armada.entity.Weapon;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.main.SpaceGame;

/**
 * A projectile. The weapon constructor builds a textured shot, and the no-argument constructor
 * builds a subtype 2 trail that has no model file.
 */
public class Shot extends Entity {
	private static Color randomColor;

	private Vec3 step = new Vec3();
	private Vec3 tailPoint = new Vec3();
	private Vec3 nosePoint = new Vec3();
	double lifeTime;

	public CombatShip owner;
	public int damage;
	private static Color trailColor;

	public Shot(byte variant) {
		super("shots/shotA.ser", null);
		this.model.setTransparency(100);
		this.type = 5;
		this.model.setColor(Color.DEFAULT);
		this.model.m();
	}

	@Override
	public final void update(double timeDelta) {
		// Each step is speed * timeDelta / 1000, so a speed of 500 moves 10 units in a 20 ms
		// frame.
		this.step.set(this.heading);
		this.step.scale((float) (this.speed * timeDelta / 1000.0D));
		this.moveBy(this.step);
		// lifeTime is in seconds and is set to 2500 / speed in setWeapon, so every shot covers about
		// 2500 units before it expires. A zero speed gives an infinite lifetime.
		this.lifeTime -= timeDelta / 1000.0D;
		if (this.lifeTime <= 0.0D) {
			this.destroy();
			return;
		}

		this.model.fillTranslation(this.tempVec);
		this.tailPoint.set(this.heading);
		this.nosePoint.set(this.heading);
		// The two wing points sit 40 units behind and ahead of the shot on its course, so the hit
		// test below samples three points.
		this.tailPoint.scale(-40.0F);
		this.tailPoint.add(this.tempVec);
		this.nosePoint.scale(40.0F);
		this.nosePoint.add(this.tempVec);

		// Subtype 3 takes a new colour every frame from the shared static randomColor.
		if (this.subtype == 3) {
			randomColor.set((int) (Math.random() * 255.0D),
					(int) (Math.random() * 255.0D),
					(int) (Math.random() * 255.0D), 1);
			this.model.setColor(randomColor);
		}

		// A shot within five radii of the planet disappears without hitting anything.
		if (this.game.planet != null
				&& this.tempVec.distance(this.game.planet.location) < this.game.planet.radius * 5.0f) {
			this.destroy();
			return;
		}

		// The owner is never hit. Type 6 entities count only when model.getParents() is null or empty.
		for (Entity otherEntity : this.game.getEntities()) {
			if (otherEntity != null && otherEntity.isActive() && otherEntity != this.owner
					&& (otherEntity.type == 1 || otherEntity.type == 9 || otherEntity.type == 2
							|| (otherEntity.type == 6
									&& (otherEntity.model.getParents() == null || otherEntity.model.getParents().length == 0)))) {
				for (int boxIndex = 0; boxIndex < otherEntity.boundingBoxes.length; boxIndex++) {
					// The bounds are strict, so a point lying exactly on a box face misses. Only
					// the first box hit is reported, and the shot stops after one hit.
					if ((this.tempVec.x > otherEntity.boundingBoxes[boxIndex][0]
							&& this.tempVec.x < otherEntity.boundingBoxes[boxIndex][1]
							&& this.tempVec.y > otherEntity.boundingBoxes[boxIndex][2]
							&& this.tempVec.y < otherEntity.boundingBoxes[boxIndex][3]
							&& this.tempVec.z > otherEntity.boundingBoxes[boxIndex][4]
							&& this.tempVec.z < otherEntity.boundingBoxes[boxIndex][5])
							|| (this.tailPoint.x > otherEntity.boundingBoxes[boxIndex][0]
									&& this.tailPoint.x < otherEntity.boundingBoxes[boxIndex][1]
									&& this.tailPoint.y > otherEntity.boundingBoxes[boxIndex][2]
									&& this.tailPoint.y < otherEntity.boundingBoxes[boxIndex][3]
									&& this.tailPoint.z > otherEntity.boundingBoxes[boxIndex][4]
									&& this.tailPoint.z < otherEntity.boundingBoxes[boxIndex][5])
							|| (this.nosePoint.x > otherEntity.boundingBoxes[boxIndex][0]
									&& this.nosePoint.x < otherEntity.boundingBoxes[boxIndex][1]
									&& this.nosePoint.y > otherEntity.boundingBoxes[boxIndex][2]
									&& this.nosePoint.y < otherEntity.boundingBoxes[boxIndex][3]
									&& this.nosePoint.z > otherEntity.boundingBoxes[boxIndex][4]
									&& this.nosePoint.z < otherEntity.boundingBoxes[boxIndex][5])) {
						this.game.applyProjectileHit(otherEntity, this, boxIndex);
						return;
					}
				}
			}
		}
	}

	/**
	 * Sets up a fired shot from the weapon: speed comes from wp.speed plus the owner's speed,
	 * and damage comes from wp.damage.
	 */
	public final void setWeapon(Weapon wp) {
		super.reset();
		this.setSize(this.owner.playerControlled && wp.index != 2 ? 2 : 1.5f);
		this.model.fillRollAxis(this.heading);
		this.model.setColor(Color.DEFAULT);
		this.speed = wp.speed + this.owner.speed;
		this.damage = wp.damage;
		this.lifeTime = 2500.0d / this.speed;
		this.subtype = wp.index;

		// Adds a uniform offset in [-dispersion/2, dispersion/2) to the y and z of the heading.
		this.heading.y = (float) (this.heading.y + (Math.random() * wp.dispersion
				- wp.dispersion / 2.0d));
		this.heading.z = (float) (this.heading.z + (Math.random() * wp.dispersion
				- wp.dispersion / 2.0d));

		if (this.subtype != 2) {
			this.model.setTexture(wp.shotName);
		}

		// The fire sound plays once per weapon index until that fireFlags entry is cleared. Index
		// 15 never plays. Indices 16 and above skip the flag and play every time.
		if (this.owner != null && wp.index != 15 && (wp.index >= 16 || !this.owner.fireFlags[wp.index])) {
			this.model.fillTranslation(this.tempVec);
			this.game.playSoundPanned(wp.sound,
					Math.max(0.0F, 0.5F - this.tempVec.distance(
									this.game.player == null ? Vec3.ZERO : this.game.player.location) / 5000.0F),
					this.owner == this.game.player ? 2 : 0);
			if (wp.index < 16) {
				this.owner.fireFlags[wp.index] = true;
			}
		}
	}

	/**
	 * The owner's speed is added, so the shot inherits the firing ship's speed.
	 */
	public final void setOwner(CombatShip ship) {
		this.owner = ship;
		this.group = ship.group;
		this.speed += ship.speed;
	}

	/**
	 * A critical hit doubles the size and damage. Only a player-controlled owner hears it, at up
	 * to full volume.
	 */
	public final void setCharged(Weapon wp) {
		this.setScale(2.0F);
		this.damage *= 2;
		if (this.owner.playerControlled) {
			this.game.playSoundPanned(wp.sound,
					Math.max(0.0F, 1.0F - this.tempVec.distance(
									this.game.player == null ? Vec3.ZERO : this.game.player.location) / 5000.0F),
					2);
		}
	}

	static {
		randomColor = new Color();
		SpaceGame.preloadTexture("shotA", "shots/shotA.png");
		SpaceGame.preloadTexture("shotB", "shots/shotB.png");
		SpaceGame.preloadTexture("shotC", "shots/shotC.png");
		SpaceGame.preloadTexture("shotD", "shots/shotD.png");
		SpaceGame.preloadTexture("shotE", "shots/shotE.png");
		SpaceGame.preloadTexture("shotF", "shots/shotF.png");
		SpaceGame.preloadTexture("shotG", "shots/shotG.png");
		SpaceGame.preloadTexture("shotH", "shots/shotH.png");
		SpaceGame.preloadTexture("shotI", "shots/shotI.png");
		SpaceGame.preloadTexture("shotJ", "shots/shotJ.png");
		trailColor = new Color(255, 255, 100);
	}

	/**
	 * Trail constructor. The trail is registered with the renderer here, using the shared
	 * trailColor.
	 */
	public Shot() {
		this.game = SpaceGame.getInstance();
		this.type = 5;
		this.subtype = 2;
		this.model = Primitives.sphere(3, 0.3F);
		this.model.m();
		this.model.setColor(trailColor);
		this.game.getWorld().addObject(this.model);
	}
}
