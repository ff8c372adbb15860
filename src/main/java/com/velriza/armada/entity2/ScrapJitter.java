package com.velriza.armada.entity2;

import com.engine.render.ay;
import com.engine.render.w;

final class ScrapJitter extends w {

	final Scrap owner;

	public ScrapJitter(Scrap owner) {
		super();
		this.owner = owner;
	}

	// shifts every vertex by a small random offset
	@Override
	public final void a(){
		ay[] verts = b();
		for (ay v : verts) {
			// Each coordinate moves by up to plus or minus 0.02.
			v.b += (Math.random()*0.04-0.02);
			v.c += (Math.random()*0.04-0.02);
			v.d += (Math.random()*0.04-0.02);
		}
	}

}
