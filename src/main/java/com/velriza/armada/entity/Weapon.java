/*
 * Either a shot weapon or a missile launcher, both of kind 2. One static counter is shared by both
 * constructors, so indices follow the overall order of creation. Each constructor derives its slot
 * values from its own stats through switches, and a stat value without a case leaves that slot at
 * 0.
 */
package com.velriza.armada.entity;

/** Weapon resource. Either a generic shot weapon or a missile launcher. */
public final class Weapon extends Unit 
{
	private static int nextId=0;
	
	/** Missile slot; negative for generic shot weapons */
	public int missileSlot=-1;
	
	public String shotName;
	public double dispersion;
	public int cooldown;
	public int ammo;
	public int damage;
	public int speed;
	public int energyCost;
	public int sound;
	
	/**	Generic shot weapon*/
	public Weapon(int cooldown,int speed,int damage,int energyCost,String shotName,int sound)
	{
		super(2, nextId++);
		this.cooldown=cooldown;
		this.damage=damage;
		this.speed=speed;
		this.energyCost=energyCost;
		this.shotName=shotName;
		this.sound=sound;
		
		this.slotCounts=new int[3];
		
		// For weapons[3] in Catalog (cooldown 60, damage 70, energy cost 120) the three switches
		// yield {1,5,5}.
		switch (cooldown)
		{
		case 240 :
			this.slotCounts[0]=4;
			break;
		case 480 :
			this.slotCounts[0]=5;
			break;
		case 120 :
			this.slotCounts[0]=2;
			break;
		case 60 :
			this.slotCounts[0]=1;
			break;
		}
		switch(damage)
		{
		case 5 :
		case 4 :
			this.slotCounts[1]=1;
			break;
		case 15 :
			this.slotCounts[1]=3;
			break;
		case 20 :
			this.slotCounts[1]=4;
			break;
		case 70 :
			this.slotCounts[1]=5;
			break;
		}
		switch(energyCost)
		{
		case 10 :
			this.slotCounts[2]=1;
			break;
		case 20 :
		case 30 :
		case 22 :
			this.slotCounts[2]=2;
			break;
		case 120 :
			this.slotCounts[2]=5;
			break;
		}
	}
	/** Missile launcher*/
	public Weapon(int cooldown,int missileSlot,int ammo)
	{
		// Speed, damage, energy cost and sound keep their zero defaults and shotName stays null
		// for a launcher.
		super(2,nextId++);
		this.cooldown=cooldown;
		this.missileSlot=missileSlot;
		this.ammo=ammo;
		// Only two slot values here, against three for shot weapons, so slotCounts[2] does not
		// exist for a launcher.
		this.slotCounts=new int[2];
		switch(missileSlot)
		{
		case 0 :
			this.slotCounts[0]=2;
			this.slotCounts[1]=2;
			break;
		case 1 :
			this.slotCounts[0]=4;
			this.slotCounts[1]=1;
			break;
		case 2 :
			this.slotCounts[1]=5;
			this.slotCounts[0]=1;
			break;
		case 3 :
			this.slotCounts[0]=5;
			this.slotCounts[1]=4;
			break;
			
		}
	}
	@Override
	public final Object clone()
	{
		return super.clone();
	}
}
