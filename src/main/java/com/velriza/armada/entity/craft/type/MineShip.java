package com.velriza.armada.entity.craft.type;

import com.engine.render.Polygon;
import com.engine.render.Primitives;
import com.velriza.armada.entity2.Entity;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.main.GameRenderer;

/**
 * Mine that kills itself and the first qualifying ship whose bounding box contains it.
 */
public final class MineShip extends CombatShip {
	private Polygon glowSprite;

	public MineShip() {
		super(25, (byte) 0);
		this.model.resetRotation();
		this.subtype = 75;
		this.setSize(4.0F);
		this.playerControlled = true;
		// The glow starts hidden and is shown on reset.
		this.glowSprite = Primitives.createPlane(1, 10.0F);
		this.glowSprite.setTexture("glow");
		this.glowSprite.build();
		this.glowSprite.enableBillboarding();
		this.glowSprite.setTransparency(60);
		this.game.getWorld().addObject(this.glowSprite);
		this.model.addChild(this.glowSprite);
		this.glowSprite.translate(-12.0F, 0.0F, 0.0F);
		this.glowSprite.setAdditionalColor(GameRenderer.yellowShades[1]);
		this.glowSprite.setVisible(false);
	}

	@Override
	public final void reset() {
		super.reset();
		this.glowSprite.setVisible(true);
		// Hides glowFx, which this class never creates; this relies on the base class providing
		// it.
		this.glowFx.setVisible(false);
	}

	@Override
	public final void update(double dt) {
		super.update(dt);
		// Scale jitters within 0.9 to 1.1 each frame.
		this.glowSprite.setScale((float) (1.0D + Math.random() * 0.2D - 0.1D));

		// Destroys the first ship whose bounding box contains the mine, along with the mine
		for (Entity other : this.game.getEntities()) {
			// Only ships of types 1, 2 and 9 that are active can trigger it.
			if (other == null || (other.type != 1 && other.type != 9 && other.type != 2) || other == this
					|| !other.isActive())
				continue;
			for (int k = 0; k < other.boundingBoxes.length; k++) {
				// Containment is strict on all three axes; a point on a box face does not count.
				if (this.location.x > other.boundingBoxes[k][0]
						&& this.location.x < other.boundingBoxes[k][1]) {
					if (!(this.location.y > other.boundingBoxes[k][2])
							|| !(this.location.y < other.boundingBoxes[k][3]))
						continue;
					if (!(this.location.z > other.boundingBoxes[k][4])
							|| !(this.location.z < other.boundingBoxes[k][5]))
						continue;
					other.kill();
					this.kill();
					return;
				}
			}
		}
	}

	@Override
	public final void kill() {
		super.kill();
		this.glowSprite.setVisible(false);
		this.hide();
	}
}
