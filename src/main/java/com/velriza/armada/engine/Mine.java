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
		this.model.a(Color.b);
		this.setWeapon(0, Catalog.getInstance().getWeapon(19));
		this.initWeaponMounts();

		// The spark effects are detached and then cleared, so nothing in this class may use
		// sparkFx afterwards.
		this.model.d(this.sparkFx[0]);
		this.model.d(this.sparkFx[1]);
		this.sparkFx = null;
	}

	@Override
	public final void update(double timeDelta) {
		super.update(timeDelta);

		// In mission 8 the mine orbits the planet at a rate scaled by its planetSize.
		if (this.game.currentMissionType == 8) {
			this.transform.b(this.orientation.x - this.game.planet.orientation.x,
					this.orientation.y - this.game.planet.orientation.y,
					this.orientation.z - this.game.planet.orientation.z);
			this.transform.b(-(float) (this.game.planet.planetSize * timeDelta / 200000.0));
			this.transform.h(this.game.planet.orientation);
			this.setOrientation(this.transform);
		} else if (this.game.currentMissionType == 21) {
			// swing rocks between about -0.5 and 0.5. At each limit it jumps to ±0.1 and reverses.
			if (this.swing >= 0.0F) {
				this.swing = (float) ((double) this.swing + timeDelta / 1000.0D);
				if (this.swing > 0.5D) {
					this.swing = -0.1F;
				}
			} else {
				this.swing = (float) ((double) this.swing - timeDelta / 1000.0D);
				if (this.swing < -0.5D) {
					this.swing = 0.1F;
				}
			}

			this.setRotation(0.0F, 0.0F, this.swing);
			this.setYaw((float) (3.0D * timeDelta / 1000.0D));

			if (this.orientation.x < this.game.player.orientation.x - 1375.0F) {
				this.destroy();
			}
		}

		// Coming within 200 units of the player kills the mine and drains all the player's fuel.
		if (this.game.player != null && this.game.player.orientation.f(this.orientation) < 200.0F) {
			super.kill();
			this.game.player.fuel = 0.0D;
		}
	}

	@Override
	public final void destroy() {
		// In mission 21 the mine is recycled 5500 units ahead, at a random depth between -200 and
		// -700. Elsewhere it is simply destroyed.
		if (this.game.currentMissionType == 21) {
			this.transform.a(this.model.w());
			this.transform.x += 5500.0F;
			this.transform.z = (float) (-200.0D - Math.random() * 500.0D);
			this.swing = 0.0F;

			super.destroy();
			this.setPose(this.transform);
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
