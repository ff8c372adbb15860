/*
 * Empty-model entity of type 8, created hidden and never loading mesh files.
 */
package com.velriza.armada.entity2;

import com.engine.render.Primitives;

public final class Explosion extends Entity {

	public Explosion() {
		super(Primitives.createEmpty());
		type = 8;
		hide();
	}

}
