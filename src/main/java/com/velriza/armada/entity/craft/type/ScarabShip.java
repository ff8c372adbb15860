/*
 * Builds a group 1 ship whose hit area is a single invisible child mesh. refreshBounds recomputes
 * its one bounding box from that mesh.
 */
package com.velriza.armada.entity.craft.type;

import com.velriza.armada.entity2.Entity;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Catalog;

public final class ScarabShip extends CombatShip {
	private Entity[] bodyParts;

	public ScarabShip() {
		super(14, (byte) 0);
		this.buildShield(this.radius * 1.25D, this.radius, this.radius / 1.25D);
		this.subtype = 19;
		this.displayName = "Scarab";
		this.group = 1;
		this.model.setCollisionMode(1);
		this.model.calcBoundingBox();
		this.setWeapon(0, Catalog.getInstance().getWeapon(20));
		this.setWeapon(1, Catalog.getInstance().getWeapon(20));
		this.setWeapon(2, Catalog.getInstance().getWeapon(19));
		this.setShield(Catalog.getInstance().getShield(5));
		// boundingBoxes and bodyParts both have length 1. refreshBounds indexes bodyParts by the
		// length of boundingBoxes, so the two arrays must stay the same size.
		this.boundingBoxes = new float[1][];
		this.bodyParts = new Entity[1];

		// This loop runs once, for index 0.
		for (int i = 0; i <= 0; i++) {
			this.bodyParts[0] = new Entity("ships/s/bb1.3ds", null);
			this.bodyParts[0].model.setTexture("invisible");
			this.bodyParts[0].model.setTransparency(0);
			this.addChild(this.bodyParts[0]);
		}

		this.initWeaponMounts();
	}

	@Override
	public final void refreshBounds() {
		for (int i = 0; i < this.boundingBoxes.length; i++)
			this.boundingBoxes[i] = this.bodyParts[i].computeBounds();
	}
}
