/*
 * Builds a shielded transport with two billboarded engine glows. Each update flickers the lower
 * glow and radios for cover while the player is more than 4000 units away. Both glows start hidden
 * and are added to the model and the world.
 */
package com.velriza.armada.entity.craft.type;

import com.engine.render.Color;
import com.engine.render.Polygon;
import com.engine.render.Primitives;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Catalog;

public final class TransportGlowShip extends CombatShip {
	public Polygon lowerGlow;

	@Override
	public final void reset() {
		super.reset();
	}

	public TransportGlowShip() {
		super(12, (byte) 0);
		this.buildShield(this.radius * 1.25D, this.radius, this.radius / 1.5D);
		this.subtype = 6;
		this.displayName = "Transport";
		this.setShield(Catalog.getInstance().getShield(4));
		this.glowFx = Primitives.plane(2, this.radius / 8.0F);
		this.glowFx.setTexture("glow");
		this.glowFx.build();
		this.glowFx.enableBillboarding();
		this.glowFx.setTransparency(50);
		this.glowFx.setColor(Color.ENGINE_GLOW);
		this.glowFx.translate(-48.0F, 11.0F, 1.0F);
		this.glowFx.setVisible(false);
		this.model.addChild(this.glowFx);
		this.game.getWorld().addObject(this.glowFx);
		this.lowerGlow = Primitives.plane(2, this.radius / 8.0F);
		this.lowerGlow.setTexture("glow");
		this.lowerGlow.build();
		this.lowerGlow.enableBillboarding();
		this.lowerGlow.setTransparency(50);
		this.lowerGlow.setColor(Color.ENGINE_GLOW);
		// The second glow mirrors the first across the centre line, at y -11 against y 11.
		this.lowerGlow.translate(-48.0F, -11.0F, 1.0F);
		this.lowerGlow.setVisible(false);
		this.model.addChild(this.lowerGlow);
		this.game.getWorld().addObject(this.lowerGlow);
		this.initWeaponMounts();
	}

	@Override
	public final void update(double dt) {
		super.update(dt);
		this.lowerGlow.setScale((float) (1.0D + Math.random() * 0.2D - 0.1D));

		// This check runs on every update, so sendRadio is called on each frame the gap stays
		// above 4000.
		if (this.location.distance(this.game.player.location) > 4000.0F)
			this.game.sendRadio(this, "Pilot, where is our cover?", this.game.speechWhereCover, 3);
	}
}
