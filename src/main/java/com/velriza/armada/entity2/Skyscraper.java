package com.velriza.armada.entity2;

public final class Skyscraper extends Entity {

	private Entity[] blocks;

	public Skyscraper(int index) {
		super("buildings/sci_fi_city_building_tall_" + index + ".3DS",
				"buildings/sci_fi_city_building_tall_" + index + "_color.jpg");

		type = 9;
		model.a(1);
		model.e();
		boundingBoxes = new float[1][];

		blocks = new Entity[1];
		// Exactly one invisible block is made, matching the single bounding box, because
		// refreshBounds indexes blocks by the box index.
		for (int i = 0; i <= 0; i++) {
			blocks[i] = new Entity("buildings/box.3ds", null);
			blocks[i].model.b("invisible");
			blocks[i].model.b(0);
			addChild(blocks[i]);
		}

	}

	@Override
	public final void reset() {
		super.reset();
		// Yaw is a random multiple of a quarter turn, 0 to 3 times pi/2.
		setYaw((float) (Math.PI / 2 * (int) (Math.random() * 4)));
	}

	@Override
	public final void update(double delta) {
		super.update(delta);
		refreshBounds();
		// Once the building is more than 1375 behind the player on that axis, it is rotated by
		// this fixed amount.
		if (location.x < game.player.location.x - 1375) {
			setRotation(6600, 0, 0);
		}
	}

	@Override
	public final void refreshBounds() {
		for (int i = 0; i < boundingBoxes.length; i++) {
			boundingBoxes[i] = blocks[i].computeBounds();
		}
	}

}
