/*
 * Mesh updater that Scrap attaches to its mesh; each apply call moves every destination vertex by
 * up to 0.02 along each axis.
 */
package com.velriza.armada.entity2;

import com.engine.render.Vec3;
import com.engine.render.Updater;

final class ScrapJitter extends Updater {

	final Scrap owner;

	public ScrapJitter(Scrap owner) {
		super();
		this.owner = owner;
	}

	// shifts every vertex by a small random offset
	@Override
	public final void apply(){
		Vec3[] verts = getDestination();
		for (Vec3 v : verts) {
			v.x += (Math.random()*0.04-0.02);
			v.y += (Math.random()*0.04-0.02);
			v.z += (Math.random()*0.04-0.02);
		}
	}

}
