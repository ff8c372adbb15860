package com.velriza.armada.entity.craft.type;

import com.engine.render.Color;
import com.engine.render.Polygon;
import com.engine.render.Primitives;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Catalog;

/**
 * Group 1 ship whose name, weapons, shield and booster scale with the game's techLevel.
 */
public final class ScorpionShip extends CombatShip {
	public Polygon lowerGlow;

	public ScorpionShip() {
		super(23, (byte) 0);
		this.subtype = 23;

		// Levels 0 to 2 give the base name, 3 to 4 Mk2, 5 to 6 Mk3 and 7 or more Mk4.
		if (this.game.difficulty < 3)
			this.displayName = "Scorpion";
		else if (this.game.difficulty < 5)
			this.displayName = "Scorpion Mk2";
		else if (this.game.difficulty < 7)
			this.displayName = "Scorpion Mk3";
		else
			this.displayName = "Scorpion Mk4";
		this.group = 1;
		this.setWeapon(0, Catalog.getInstance().getWeapon((this.game.difficulty < 3) ? 12 : 13));
		this.setWeapon(1, Catalog.getInstance().getWeapon((this.game.difficulty < 3) ? 12 : 13));
		// Below level 3, slot 0 is cleared right after being set, leaving only slot 1 armed.
		if (this.game.difficulty > 2)
			this.setWeapon(2, Catalog.getInstance().getWeapon(4));
		else {
			this.setWeapon(0, null);
		}
		this.setBooster(Catalog.getInstance().getBooster((this.game.difficulty < 3) ? 5 : 6));

		// Below level 5 the shield is null.
		if (this.game.difficulty > 6) {
			this.setShield(Catalog.getInstance().getShield(3));
		} else
			if (this.game.difficulty > 4) {
				this.setShield(Catalog.getInstance().getShield(2));
			} else {
				this.setShield(null);
			}
		// Two engine glows at y +6 and -6, both hidden until shown elsewhere.
		this.glowFx = Primitives.createPlane(2, this.radius / 8.0F);
		this.glowFx.setTexture("glow");
		this.glowFx.build();
		this.glowFx.enableBillboarding();
		this.glowFx.setTransparency(50);
		this.glowFx.setAdditionalColor(Color.ENGINE_GLOW);
		this.glowFx.translate(-26.0F, 6.0F, 0.0F);
		this.glowFx.setVisible(false);
		this.model.addChild(this.glowFx);
		this.game.getWorld().addObject(this.glowFx);
		this.lowerGlow = Primitives.createPlane(2, this.radius / 8.0F);
		this.lowerGlow.setTexture("glow");
		this.lowerGlow.build();
		this.lowerGlow.enableBillboarding();
		this.lowerGlow.setTransparency(50);
		this.lowerGlow.setAdditionalColor(Color.ENGINE_GLOW);
		this.lowerGlow.translate(-26.0F, -6.0F, 0.0F);
		this.lowerGlow.setVisible(false);
		this.model.addChild(this.lowerGlow);
		this.game.getWorld().addObject(this.lowerGlow);
		this.initWeaponMounts();
	}

	@Override
	public final void reset() {
		super.reset();
		// Aggression is zeroed on each reset after the base reset runs.
		this.aggression = 0.0F;
	}

	@Override
	public final void update(double dt) {
		super.update(dt);
		// Only lowerGlow jitters here, within 0.9 to 1.1.
		this.lowerGlow.setScale((float) (1.0D + Math.random() * 0.2D - 0.1D));
	}
}
