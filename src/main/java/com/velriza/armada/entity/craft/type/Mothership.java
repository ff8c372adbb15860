package com.velriza.armada.entity.craft.type;

import com.engine.render.Polygon;
import com.engine.render.Vec3;
import com.velriza.armada.entity2.Entity;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Catalog;

/**
 * Boss ship whose hull, shield and weapons are set on each reset, with a stationary setup in
 * mission 5.
 */
public final class Mothership extends CombatShip {
	public Entity[] subTurrets = new Entity[3];

	/**
	 * Hull points of the three sections, set from maxHull on every reset.
	 */
	public double[] sectionHealth = new double[3];
	public Entity[] armorSegments;
	public Polygon sceneNode;

	@Override
	public final void reset() {
		super.reset();

		// All six weapons are set first; mission 5 then clears slots 0 and 1.
		this.setWeapon(0, Catalog.getInstance().getWeapon(19));
		this.setWeapon(1, Catalog.getInstance().getWeapon(19));
		this.setWeapon(2, Catalog.getInstance().getWeapon(19));
		this.setWeapon(3, Catalog.getInstance().getWeapon(19));
		this.setWeapon(4, Catalog.getInstance().getWeapon(19));
		this.setWeapon(5, Catalog.getInstance().getWeapon(19));

		if (this.game.currentMissionType == 5) {
			// Mission 5 zeroes every firing direction, so its turrets fire every way, and it gets
			// a large hull and shield.
			this.getSpec().maxHull = this.hull = 10000.0D;
			this.getShield().capacity = this.shield = 50000.0D;

			for (int i = 0; i < (this.getSpec()).firingDirections.length; i++) {
				(this.getSpec()).firingDirections[i].set(Vec3.ZERO);
			}

			this.setWeapon(0, null);
			this.setWeapon(1, null);
		} else {
			this.getSpec().maxHull = this.hull = 2000.0D;
			this.getShield().capacity = this.shield = 4000.0D;
			(this.getSpec()).firingDirections = (new Vec3[] { new Vec3(-1.0F, 0.0F, 0.0F), new Vec3(-1.0F, 0.0F, 0.0F),
					new Vec3(0.0F, 0.0F, 1.0F), new Vec3(1.0F, 0.0F, 0.0F), new Vec3(0.0F, 0.0F, -1.0F),
					new Vec3(0.0F, 1.0F, 0.0F), new Vec3(0.0F, -1.0F, 0.0F) });
		}

		// With maxHull 2000 this gives 1000, 1000 and 4000.
		this.sectionHealth[0] = ((this.getSpec()).maxHull * 0.5D);
		this.sectionHealth[1] = ((this.getSpec()).maxHull * 0.5D);
		this.sectionHealth[2] = ((this.getSpec()).maxHull * 2.0D);

		// Expects armorSegments to hold four entries, as set in the constructor.
		for (int i = 0; i < 4; this.armorSegments[i++].reset())
			;
	}

	public Mothership() {
		super(10, (byte) 0);
		// radius * 2.0F is a float that is widened to double here.
		this.buildShield(this.radius * 1.25D, this.radius * 2.0F, this.radius / 1.5D);

		this.subtype = 20;
		this.displayName = "Mothership";
		this.group = 1;
		this.model.setCollisionMode(1);
		this.model.calcBoundingBox();
		this.setShield(Catalog.getInstance().getShield(6));
		this.boundingBoxes = new float[4][];
		this.armorSegments = new Entity[4];

		for (int i = 0; i < 4; i++) {
			this.armorSegments[i] = new Entity("ships/t/bb" + (i + 1) + ".3ds", null);
			this.armorSegments[i].model.setTexture("invisible");
			this.armorSegments[i].model.setTransparency(0);
			this.armorSegments[i].group = 1;
			this.addChild(this.armorSegments[i]);
		}

		// Only the first two segments get their own subtype.
		this.armorSegments[0].subtype = 210;
		this.armorSegments[1].subtype = 211;

		this.initWeaponMounts();

		// Dummy node placed at a fixed offset on the model.
		this.sceneNode = Polygon.createDummy();
		this.model.addChild(this.sceneNode);
		this.sceneNode.translate(-100.0F, 0.0F, -38.0F);
	}

	@Override
	public final void update(double dt) {
		super.update(dt);

		// Segments are child entities, updated here each frame.
		for (int i = 0; i < 4; i++)
			this.armorSegments[i].update(dt);
	}

	/**
	 * segment must be 0 to 3.
	 */
	public final float[] getHitbox(int segment) {
		return this.armorSegments[segment].computeBounds();
	}
}
