/*
 * Drives a mine whose motion depends on the mission type. In mission 8 its offset from the planet
 * is turned by yaw each update, and in mission 21 it rocks, yaws and is recycled once it falls
 * behind the player. In mission 21, destroy moves and resets the mine rather than only removing
 * it.
 */
package com.velriza.armada.engine;

import com.engine.render.Color;
import com.velriza.armada.entity.Catalog;

public final class Mine extends CombatShip {
	private float swing;

	public Mine() {
		super(20, (byte) 0);
		this.subtype = 35;
		this.group = 1;
		this.displayName = "Mine";

		this.model.K();
		this.model.setColor(Color.DEFAULT);
		this.setWeapon(0, Catalog.getInstance().getWeapon(19));
		this.initWeaponMounts();

		// Both spark effects are detached from the model before the field is nulled.
		this.model.removeChild(this.sparkFx[0]);
		this.model.removeChild(this.sparkFx[1]);
		this.sparkFx = null;
	}

	@Override
	public final void update(double timeDelta) {
		super.update(timeDelta);

		// In mission 8 the mine orbits the planet at a rate scaled by its spinRate.
		if (this.game.currentMissionType == 8) {
			this.tempVec.set(this.location.x - this.game.planet.location.x,
					this.location.y - this.game.planet.location.y,
					this.location.z - this.game.planet.location.z);
			this.tempVec.rotateYaw(-(float) (this.game.planet.spinRate * timeDelta / 200000.0));
			this.tempVec.add(this.game.planet.location);
			this.moveTo(this.tempVec);
		} else if (this.game.currentMissionType == 21) {
			// swing climbs to just past 0.5 and jumps to -0.1, then falls to just below -0.5 and
			// jumps to 0.1, which gives a rocking roll.
			if (this.swing >= 0.0F) {
				this.swing = (float) (this.swing + timeDelta / 1000.0D);
				if (this.swing > 0.5D) {
					this.swing = -0.1F;
				}
			} else {
				this.swing = (float) (this.swing - timeDelta / 1000.0D);
				if (this.swing < -0.5D) {
					this.swing = 0.1F;
				}
			}

			this.setRotation(0.0F, 0.0F, this.swing);
			this.setYaw((float) (3.0D * timeDelta / 1000.0D));

			// Falling 1375 units behind the player on x triggers destroy, which in this mission
			// recycles the mine.
			if (this.location.x < this.game.player.location.x - 1375.0F) {
				this.destroy();
			}
		}

		// Coming within 200 units of the player kills the mine and drains all the player's shield.
		if (this.game.player != null && this.game.player.location.distance(this.location) < 200.0F) {
			super.kill();
			this.game.player.shield = 0.0D;
		}
	}

	@Override
	public final void destroy() {
		if (this.game.currentMissionType == 21) {
			this.tempVec.set(this.model.getTranslation());
			this.tempVec.x += 5500.0F;
			// The respawn depth is random in (-700, -200].
			this.tempVec.z = (float) (-200.0D - Math.random() * 500.0D);
			this.swing = 0.0F;

			super.destroy();
			this.moveBy(this.tempVec);
			this.reset();
		} else {
			super.destroy();
		}
	}

	@Override
	public final void kill() {
		super.kill();
	}
}
