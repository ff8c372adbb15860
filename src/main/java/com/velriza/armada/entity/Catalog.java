package com.velriza.armada.entity;

import com.engine.render.Vec3;
import com.velriza.armada.main.SpaceGame;

/** Items Catalog - Singleton access from everywhere */
public final class Catalog
{ 
	private static Catalog instance;
	private final int baseHeading=135;
    
    private Hull[] hulls;
    private Hull[] missiles;
    private EngineSpec[] shields;
    private Weapon[] weapons;
    private Module[] modules;
    private Vessel[] boosters;
    
    /** Single instance, singleton access */
    private Catalog()
    {  	
    	/** Hull list
    	 * Full Parameters : model, texture, base speed, yaw and pitch rate, turn acceleration, power, power regeneration, hull, weapon mounts, [module mounts], [glow mount] */ 	
    	this.hulls=new Hull[26];
    	hulls[0]=new Hull("ships/a/space_frigate_6.ser","ships/a/space_frigate_6_color.jpg",135,50,50,235,1000,70,120,new Vec3[]{new Vec3(12,5,-3),new Vec3(12,-5,-3),new Vec3(23,0,-6)},new Vec3[]{new Vec3(-10,0,0)},new Vec3(-25,0,-2));
    	hulls[0].upgradeLevel=2;
    	hulls[0].total=1;
    	hulls[1]=new Hull("ships/b/dark_fighter_6.ser","ships/b/color_6.jpg",135,75,70,280,1200,140,120,new Vec3[]{new Vec3(12,7,-3),new Vec3(12,-7,-3),new Vec3(20,27,-1),new Vec3(20,-27,-1)},new Vec3[]{new Vec3(-10,-10,0),new Vec3(-10,10,0)},new Vec3(-26,0,-5));
    	hulls[1].boostBonus=0.5;
    	hulls[1].upgradeLevel=3;
    	hulls[2]=new Hull("ships/d/sci_fi_space_fighter_1.ser","ships/d/sci_fi_space_fighter_1_color.jpg",135,55,55,220,2000,140,300,new Vec3[]{new Vec3(-4,-7,1),new Vec3(-4,7,1),new Vec3(20,0,-4),new Vec3(32,-14,-3),new Vec3(32,14,-3)},new Vec3[]{new Vec3(-10,-10,0),new Vec3(-10,10,0),new Vec3(-20,0,0)},new Vec3(-28,0,-2));
    	hulls[2].boostBonus=-0.5;
    	hulls[2].upgradeLevel=3;
    	hulls[3]=new Hull("ships/e/sci_fi_space_fighter_2.ser","ships/e/sci_fi_space_fighter_2_color.jpg",135,65,70,270,3000,250,275,new Vec3[]{new Vec3(4.5,0.0,		1),new Vec3(11,0,-4),new Vec3(13,-14.6,-3),new Vec3(13,14.6,-3),new Vec3(29.5,-4.5,-3.4),new Vec3(29.5,4.5,-3.4)},new Vec3[]{new Vec3(0,0,0),new Vec3(-20,0,0),new Vec3(-15,10,0),new Vec3(-15,-10,0)},new Vec3(-33,0,-5));
    	hulls[3].upgradeLevel=5;
    	hulls[4]=new Hull("ships/n/sci_fi_alien_ship_3.ser","ships/n/sci_fi_alien_ship_3.jpg",135,40,40,100,3000,500,40,new Vec3[]{new Vec3(7,0,	 1.5)},new Vec3(-24,0,-2));
    	hulls[5]=new Hull("ships/p/sci_fi_alien_ship_5.ser","ships/p/sci_fi_alien_ship_5.jpg",135,50,50,120,3000,500,80,new Vec3[]{new Vec3(13,0,	5)},new Vec3(-22,0,1));
    	hulls[6]=new Hull("ships/q/sci_fi_alien_ship_6.ser","ships/q/sci_fi_alien_ship_6.jpg",135,40,40,90,3000,500,160,new Vec3[]{new Vec3(17,0,		 6)},new Vec3(-22,0,3));
    	hulls[7]=new Hull("ships/m/sci_fi_alien_ship_2.ser","ships/m/sci_fi_alien_ship_2.jpg",135,70,60,125,3000,500,160,new Vec3[]{new Vec3(-5,0,		 0),new Vec3(2,0, -7)},new Vec3(-29,0,-5));
    	hulls[8]=new Hull("ships/l/sci_fi_alien_ship_1.ser","ships/l/sci_fi_alien_ship_1.jpg",135,70,70,200,3000,500,180,new Vec3[]{new Vec3(23,10,0), new Vec3(23,-10,0),new Vec3(20,0,0)},new Vec3(-21,0,1));
    	hulls[9]=new Hull("ships/o/sci_fi_alien_ship_4.ser","ships/o/sci_fi_alien_ship_4.jpg",135,30,30,80,3000,500,300,new Vec3[]{new Vec3(20,0,	 0)},new Vec3(-60,0,-2));
    	
    	hulls[10]=new Hull("ships/t/alien_spaceship_1.ser","ships/t/alien_spaceship_1_color_1.jpg",10,0,0,000,3000,500,2000,new Vec3[]{new Vec3(184,0,-26),new Vec3(-90,0,90),new Vec3(-140,0,	 0),new Vec3(-73,0,-60),new Vec3(8,390,-45),new Vec3(8,-390,-45)},new Vec3(-185,0,73));
    	hulls[10].firingDirections=new Vec3[]{new Vec3(-1,0,0),new Vec3(0,0,1),new Vec3(1,0,0),new Vec3(0,0,-1),new Vec3(0,1,0),new Vec3(0,-1,0)};
    	hulls[11]=new Hull("ships/h/space_destroyer_5.ser","ships/h/space_destroyer_5.jpg",10,0,0,	 000,3000,500,2000,new Vec3[]{new Vec3(376,0,	-130),new Vec3(-70,0,130),new Vec3(-312,0,50),new Vec3(50,0,	-140),new Vec3(-170,240,	-29),new Vec3(-170,-240,-29)},new Vec3(-318,0,-25));
    	hulls[11].firingDirections=new Vec3[]{new Vec3(1,0,0),new Vec3(0,0,1),new Vec3(-1,0,0),new Vec3(0,0,-1),new Vec3(0,1,0),new Vec3(0,-1,0)};
    	hulls[12]=new Hull("ships/f/transport1.ser","ships/f/transport.jpg",50,0,0,	 000,3000,500,250,new Vec3[]{new Vec3(0,0,-14),new Vec3(-3.5,0,15)});
    	hulls[12].firingDirections=new Vec3[]{new Vec3(0,0,-1),new Vec3(0,0,1)};
    	hulls[13]=new Hull("ships/r/sci_fi_alien_ship_7.ser","ships/r/sci_fi_alien_ship_7.jpg",148.5,30,30,80,3000,500,400,null,new Vec3(-40,0,-7));
    	hulls[14]=new Hull("ships/s/sci_fi_alien_ship_8.ser","ships/s/sci_fi_alien_ship_8.jpg",10,20,5,60,3000,500,1200,new Vec3[]{new Vec3(106,62,-40),new Vec3(106,-62,-40),new Vec3(0,0,0)},new Vec3(-135,0,7));
    	hulls[14].firingDirections=new Vec3[]{null,null,new Vec3(0,0,0),new Vec3(0,0,0)};
    	hulls[15]=new Hull("objects/walker.ser","objects/metal.jpg",000,0,0,0,3000,500,15,new Vec3[]{Vec3.ORIGIN});
    	hulls[15].firingDirections=new Vec3[]{Vec3.ORIGIN};
    	
    	//Station
    	hulls[16]=new Hull("objects/space_station_4.ser","objects/space_station_4_color.jpg",000,0,	0,000,0,0,1750,null);
    	
    	hulls[17]=new Hull("ships/n/sci_fi_alien_ship_3.ser","ships/n/sci_fi_alien_ship_3.jpg",337.5,90,90,250,3000,500,35,new Vec3[]{new Vec3(7,3,	 1.5),new Vec3(7,-3,1.5)},new Vec3(-23,0,-2));
    	hulls[18]=new Hull("ships/n/sci_fi_alien_ship_3.ser","ships/n/sci_fi_alien_ship_3.jpg",270,80,80,300,3000,500,80,new Vec3[]{new Vec3(7,0,	 1.5)},new Vec3(-23,0,-2));
    	hulls[19]=new Hull("ships/t/alien_spaceship_1.ser","ships/t/alien_spaceship_1_color_1.jpg",10,0,0,000,3000,500,10000,new Vec3[]{new Vec3(184,0,-26),new Vec3(-90,0,90),new Vec3(-140,0,	 0),new Vec3(-73,0,-60),new Vec3(8,390,-45),new Vec3(8,-390,-45)});
    	hulls[19].firingDirections=new Vec3[]{Vec3.ORIGIN,Vec3.ORIGIN,Vec3.ORIGIN,Vec3.ORIGIN,Vec3.ORIGIN,Vec3.ORIGIN,Vec3.ORIGIN};
    	hulls[20]=new Hull("objects/mine.ser","objects/asteroid.png",000,0,0,0,3000,500,15,new Vec3[]{Vec3.ORIGIN});
    	hulls[20].firingDirections=new Vec3[]{Vec3.ORIGIN};
    	hulls[21]=new Hull("objects/alienstation.ser","objects/babylonstation.jpg",0,0,0,0,0,0,3750,new Vec3[]{new Vec3(155,0,0)});
    	
    	hulls[22]=new Hull("objects/dummy.3ds",null,0,120,120,600,4000,200,10000,new Vec3[]{new Vec3(0,3,-1),new Vec3(0,-3,-1)}, new Vec3[]{Vec3.ORIGIN}, Vec3.ORIGIN);    	
    	
        hulls[23]=new Hull("ships/x/alien_fighter_4.3DS","ships/x/color_4.jpg",135,90,90,270,3000,500,400,new Vec3[]{new Vec3(28,5,-5),new Vec3(28,-5,-5),new Vec3(-8,0,10)});
        hulls[23].firingDirections=new Vec3[]{null,null,Vec3.ORIGIN};
    	hulls[24]=new Hull("objects/asteroid.ser","objects/asteroid.png",0,0,0,0,0,0,20,null);
    	
    	hulls[25]=new Hull("objects/missile.ser","objects/metal.jpg",270,50,50,200,80000,0,50,null,null,new Vec3(-9,0,0));
    	
    	/**Shields list
    	 * Full Parameters : shield capacity, recharge rate, power drain */
    	this.shields=new EngineSpec[10];
        shields[0]=new EngineSpec(100,5, 10);
        shields[1]=new EngineSpec(100,10,20);
        shields[2]=new EngineSpec(200,8,25);
        shields[3]=new EngineSpec(300,12,30);
        shields[0].total=1;
        shields[1].total=0;
        shields[2].total=0;
        shields[3].total=0;
    	shields[4]=new EngineSpec(100,5,1);
    	shields[5]=new EngineSpec(600,10,1);
    	shields[6]=new EngineSpec(4000,10,1);
    	shields[7]=new EngineSpec(5000,50,1);
    	shields[8]=new EngineSpec(2000,8,1);
    	shields[9]=new EngineSpec(400,5,1);
    	
    	
    	/*Weapons list
    	 * Full Parameters : cooldown, speed, damage, energy cost, shot name, sound
    	 */
    	this.weapons=new Weapon[25];
    	weapons[0]=new Weapon(240, 1865, 5, 10, "shotA", SpaceGame.getInstance().sfxLaser1);
    	weapons[0].total=2;
    	weapons[1]=new Weapon(120, 1865, 15, 22, "shotB",	SpaceGame.getInstance().sfxLaser2);
    	weapons[2]=new Weapon(480, 1865, 4, 0, null, SpaceGame.getInstance().sfxMachineGun);
    	weapons[2].dispersion=0.01;//Some dispersion
    	weapons[3]=new Weapon(60, 1865, 70, 120, "shotC", SpaceGame.getInstance().sfxLaser5);
    	weapons[4]=new Weapon(240, 1865, 20, 20, "shotD", SpaceGame.getInstance().sfxLaser6);
    	//Missile launchers: cooldown, missile slot, ammo
    	weapons[5]=new Weapon(240, 0, 5);
    	weapons[6]=new Weapon(480, 1, 40);
    	weapons[7]=new Weapon(120, 2, 4);
    	weapons[8]=new Weapon(240, 3, 7);
    	
    	weapons[9]=new Weapon(60, 1500, 7, 1, "shotB", SpaceGame.getInstance().sfxLaser2);
    	weapons[11]=new Weapon(80, 2000, 8, 1, "shotE",	SpaceGame.getInstance().sfxLaser3);
    	weapons[12]=new Weapon(120, 2000, 8, 1, "shotE", SpaceGame.getInstance().sfxLaser3);
    	weapons[13]=new Weapon(100, 2000, 16, 1, "shotF", SpaceGame.getInstance().sfxLaser4);
    	weapons[14]=new Weapon(20, 2000, 0, 1, "shotG",	SpaceGame.getInstance().sfxEnergyStealer);
    	weapons[15]=new Weapon(12, 2000, 100, 1, "shotJ", SpaceGame.getInstance().sfxSuperLaser);
    	
    	weapons[19]=new Weapon(30,400,25,1, "shotI",SpaceGame.getInstance().sfxLaser6);
    	weapons[20]=new Weapon(15,300,40,1, "shotH",SpaceGame.getInstance().sfxLaser4);
    	weapons[21]=new Weapon(15,	4, 	4096);
    	weapons[22]=new Weapon(120,	1500, 100, 50, "shotD",	SpaceGame.getInstance().sfxLaser6);
    	weapons[23]=new Weapon(15,	4, 	4096);
    	weapons[24]=new Weapon(120,	2,	2);
    	
    	/** Missiles list */
    	this.missiles=new Hull[5];
    	missiles[0]=new Hull("objects/missile.ser","objects/white.jpg",365,	300,300,	1500,	160,0,15,null);
    	missiles[1]=new Hull("objects/missile.ser","objects/white.jpg",565,	600,600,	3000,	25,	0,1,null);
    	missiles[2]=new Hull("objects/missile.ser","objects/white.jpg",165,	200,200,	1000,	800,0,50,null);
    	missiles[3]=new Hull("objects/missile.ser","objects/white.jpg",865,	600,600,	6000,	450,0,1000,null);
    	missiles[4]=new Hull("objects/pod.ser","objects/pod.jpg",300,	200,200,	600,	125,0,1,null);
		
    	/** Boosters list */
    	this.boosters=new Vessel[7];
    	
    	boosters[0]=new Vessel(270,100,100);
    	boosters[0].total=1;
    	boosters[1]=new Vessel(350,200,100);
    	boosters[2]=new Vessel(450,400,150);
    	boosters[3]=new Vessel(200,200,1);
    	boosters[4]=new Vessel(250,250,1);
    	boosters[5]=new Vessel(400,400,1);
    	boosters[6]=new Vessel(600,600,1);
    	
    	
    	/** Modules list */
    	this.modules=new Module[4];
    	for(int i=0;i<modules.length;i++)
    		modules[i]=new Module();
    }
    
    public static synchronized Catalog getInstance()
    {
    	if (instance == null) {
  		  instance = new Catalog();
  	   }
  		return instance; 
    }
    
    public final Unit findById(int id)
    {
    	//Search in all groups
    	for(int i=0;i<hulls.length;i++)
    		if(hulls[i]!=null && hulls[i].getTypeKey()==id)
    				return hulls[i];
    	for(int i=0;i<shields.length;i++)
    		if(shields[i]!=null && shields[i].getTypeKey()==id)
    				return shields[i];
    	for(int i=0;i<boosters.length;i++)
    		if(boosters[i]!=null && boosters[i].getTypeKey()==id)
    				return boosters[i];
    	for(int i=0;i<weapons.length;i++)
    		if(weapons[i]!=null && weapons[i].getTypeKey()==id)
    				return weapons[i];
        for(int i=0;i<modules.length;i++)
    		if(modules[i]!=null && modules[i].getTypeKey()==id)
    				return modules[i];
    	return null;
    }
    /** Searches only the group of the given kind; an id of zero finds nothing */
    public final Unit findByType(int type,int id)
    {
    	if(id==0)
    		return null;
    	switch(type)
    	{
    	case 1:
    		for(int i=0;i<hulls.length;i++)
    			if(hulls[i]!=null && hulls[i].getTypeKey()==id)
    				return hulls[i];
			break;
    	case 4:
    		for(int i=0;i<shields.length;i++)
    			if(shields[i]!=null && shields[i].getTypeKey()==id)
    				return shields[i];
    		break;
    	case 5:
    		for(int i=0;i<boosters.length;i++)
    			if(boosters[i]!=null && boosters[i].getTypeKey()==id)
    				return boosters[i];
    		break;
    	case 2:
    		for(int i=0;i<weapons.length;i++)
    			if(weapons[i]!=null && weapons[i].getTypeKey()==id)
    				return weapons[i];
    		break;
    	case 6:
    		for(int i=0;i<modules.length;i++)
    			if(modules[i]!=null && modules[i].getTypeKey()==id)
    				return modules[i];
    		break;
    	}  	
    	return null;
    }
	public final Hull getHull(int index)
	{
		return this.hulls[index];
	}
	public final Hull getMissile(int index)
	{
		return this.missiles[index];
	}
	public final EngineSpec getShield(int index)
	{
		return this.shields[index];
	}
	public final Weapon getWeapon(int index)
	{
		return this.weapons[index];
	}
	public final Module getModule(int index)
	{
		return this.modules[index];
	}
	public final Vessel getBooster(int index)
	{
		return this.boosters[index];
	}
}
