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

	private Vec3 prevPos = new Vec3();
	private Vec3 leftWing = new Vec3();
	private Vec3 rightWing = new Vec3();
	double lifeTime;

	public CombatShip owner;
	public int damage;
	private static Color trailColor;

	public Shot(byte variant) {
		super("shots/shotA.ser", null);
		this.model.b(100);
		this.type = 5;
		this.model.a(Color.b);
		this.model.m();
	}

	@Override
	public final void update(double timeDelta) {
		// Mass is used as the speed here: each step is mass * timeDelta / 1000, so a mass of 500
		// moves 10 units in a 20 ms frame.
		this.prevPos.a(this.position);
		this.prevPos.c((float) ((double) this.mass * timeDelta / 1000.0D));
		this.setPose(this.prevPos);
		// lifeTime is in seconds and is set to 2500 / mass in onHit, so every shot covers about
		// 2500 units before it expires. A zero mass gives an infinite lifetime.
		this.lifeTime -= timeDelta / 1000.0D;
		if (this.lifeTime <= 0.0D) {
			this.destroy();
			return;
		}

		this.model.b(this.transform);
		this.leftWing.a(this.position);
		this.rightWing.a(this.position);
		// The two wing points sit 40 units behind and ahead of the shot on its course, so the hit
		// test below samples three points.
		this.leftWing.c(-40.0F);
		this.leftWing.h(this.transform);
		this.rightWing.c(40.0F);
		this.rightWing.h(this.transform);

		// Subtype 3 takes a new colour every frame from the shared static randomColor.
		if (this.subtype == 3) {
			randomColor.a((int) (Math.random() * 255.0D),
					(int) (Math.random() * 255.0D),
					(int) (Math.random() * 255.0D), 1);
			this.model.a(randomColor);
		}

		// A shot within five radii of the planet disappears without hitting anything.
		if (this.game.planet != null
				&& this.transform.f(this.game.planet.orientation) < this.game.planet.radius * 5.0f) {
			this.destroy();
			return;
		}

		// The owner is never hit. Type 6 entities count only when model.j() is null or empty.
		for (Entity otherEntity : this.game.getEntities()) {
			if (otherEntity != null && otherEntity.isActive() && otherEntity != this.owner
					&& (otherEntity.type == 1 || otherEntity.type == 9 || otherEntity.type == 2
							|| (otherEntity.type == 6
									&& (otherEntity.model.j() == null || otherEntity.model.j().length == 0)))) {
				for (int boxIndex = 0; boxIndex < otherEntity.boundingBoxes.length; boxIndex++) {
					// The bounds are strict, so a point lying exactly on a box face misses. Only
					// the first box hit is reported, and the shot stops after one hit.
					if ((this.transform.x > otherEntity.boundingBoxes[boxIndex][0]
							&& this.transform.x < otherEntity.boundingBoxes[boxIndex][1]
							&& this.transform.y > otherEntity.boundingBoxes[boxIndex][2]
							&& this.transform.y < otherEntity.boundingBoxes[boxIndex][3]
							&& this.transform.z > otherEntity.boundingBoxes[boxIndex][4]
							&& this.transform.z < otherEntity.boundingBoxes[boxIndex][5])
							|| (this.leftWing.x > otherEntity.boundingBoxes[boxIndex][0]
									&& this.leftWing.x < otherEntity.boundingBoxes[boxIndex][1]
									&& this.leftWing.y > otherEntity.boundingBoxes[boxIndex][2]
									&& this.leftWing.y < otherEntity.boundingBoxes[boxIndex][3]
									&& this.leftWing.z > otherEntity.boundingBoxes[boxIndex][4]
									&& this.leftWing.z < otherEntity.boundingBoxes[boxIndex][5])
							|| (this.rightWing.x > otherEntity.boundingBoxes[boxIndex][0]
									&& this.rightWing.x < otherEntity.boundingBoxes[boxIndex][1]
									&& this.rightWing.y > otherEntity.boundingBoxes[boxIndex][2]
									&& this.rightWing.y < otherEntity.boundingBoxes[boxIndex][3]
									&& this.rightWing.z > otherEntity.boundingBoxes[boxIndex][4]
									&& this.rightWing.z < otherEntity.boundingBoxes[boxIndex][5])) {
						this.game.applyProjectileHit(otherEntity, this, boxIndex);
						return;
					}
				}
			}
		}
	}

	/**
	 * Sets up a fired shot from the weapon: mass comes from wp.speed plus the owner's speed,
	 * and damage comes from wp.damage.
	 */
	public final void setWeapon(Weapon wp) {
		super.reset();
		this.setSize(this.owner.playerControlled && wp.index != 2 ? 2 : 1.5f);
		this.model.c(this.position);
		this.model.a(Color.b);
		this.mass = wp.speed + this.owner.mass;
		this.damage = wp.damage;
		this.lifeTime = 2500.0d / this.mass;
		this.subtype = wp.index;

		// Adds a uniform offset in [-dispersion/2, dispersion/2) on the c and d axes.
		this.position.y = (float) ((double) this.position.y + (Math.random() * wp.dispersion
				- wp.dispersion / 2.0d));
		this.position.z = (float) ((double) this.position.z + (Math.random() * wp.dispersion
				- wp.dispersion / 2.0d));

		if (this.subtype != 2) {
			this.model.b(wp.shotName);
		}

		// The fire sound plays once per weapon index until that fireFlags entry is cleared. Index
		// 15 never plays. Indices 16 and above skip the flag and play every time.
		if (this.owner != null && wp.index != 15 && (wp.index >= 16 || !this.owner.fireFlags[wp.index])) {
			this.model.b(this.transform);
			this.game.playSoundPanned(wp.extra,
					Math.max(0.0F, 0.5F - this.transform.f(
									this.game.player == null ? Vec3.a : this.game.player.orientation) / 5000.0F),
					this.owner == this.game.player ? 2 : 0);
			if (wp.index < 16) {
				this.owner.fireFlags[wp.index] = true;
			}
		}
	}

	/**
	 * The owner's mass is added, so the shot inherits the firing ship's speed.
	 */
	public final void setOwner(CombatShip v) {
		this.owner = v;
		this.group = v.group;
		this.mass += v.mass;
	}

	/**
	 * A critical hit doubles the size and damage. Only a player-controlled owner hears it, at up
	 * to full volume.
	 */
	public final void setCharged(Weapon wp) {
		this.setScale(2.0F);
		this.damage *= 2;
		if (this.owner.playerControlled) {
			this.game.playSoundPanned(wp.extra,
					Math.max(0.0F, 1.0F - this.transform.f(
									this.game.player == null ? Vec3.a : this.game.player.orientation) / 5000.0F),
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
		this.model = Primitives.b(3, 0.3F);
		this.model.m();
		this.model.a(trailColor);
		this.game.getWorld().b(this.model);
	}
}
