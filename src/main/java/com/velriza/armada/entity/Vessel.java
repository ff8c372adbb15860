/*
 * A booster item of kind 5 holding top speed, acceleration and power cost. Its index comes from a
 * static counter, and only the first three built get non-zero slot values, chosen by that index.
 */
package com.velriza.armada.entity;

public final class Vessel extends Unit 
{
	private static int nextId=0;
	public double topSpeed,acceleration,powerCost;
	
	public Vessel(double topSpeed,double acceleration,double powerCost)
	{
		super(5, nextId++);
		this.topSpeed=topSpeed;
		this.acceleration=acceleration;
		this.powerCost=powerCost;
		
		slotCounts=new int[3];
		switch(index)
		{
		case 0:
			slotCounts[0]=3;
			slotCounts[1]=1;
			slotCounts[2]=2;
			break;
		case 1:
			slotCounts[0]=4;
			slotCounts[1]=2;
			slotCounts[2]=2;
			break;
		case 2:
			slotCounts[0]=5;
			slotCounts[1]=4;
			slotCounts[2]=3;
			break;
		}
	}
	@Override
	public final Object clone()
	{
		return super.clone();
	}
}
