package com.velriza.armada.entity;

/** Base class of all catalog items. */
public abstract class Unit implements Cloneable
{
	private int typeId;//Identifies kind and index together
	/** Units type*/
	public int kind;
	/** Index in this type of unit*/
	public int index;
	
	public Unit(int kind,int index)
	{	
		// Packs kind and index, e.g. kind 2, index 7 gives 207. Keys stay distinct only while
		// index is below 100.
		typeId=kind*100+index;
		this.kind=kind;
		this.index=index;
	}
	
	/** Slot values, one per slot category */
	public int[] slotCounts;
	/** Tier  */
	public int tier;
	/** Price, as the server sends it */
	public int price;
	
	/** Unique key built from kind and index */
	public final int getTypeKey()
	{
		return typeId;
	}
	
	/** An equal copy: the same kind, index, slot layout and inventory counts */
	@Override
	public Object clone()
	{
		try {
			// Object.clone copies fields shallowly, so the copy shares the same slotCounts array
			// as the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
	
	/** Id stored in ship records: index plus one, 0 being none */
	public final int getId()
	{
		return index+1;
	}
	
	/** How many units are in the inventory*/
	public int total;
	/** How many units are used*/
	public int used;
	/** How many units are available.*/
	public final int available()
	{
		// Not clamped: the result is negative when used exceeds total.
		return total-used;
	}
}
