/*
 * Holds a fixed layout of ten named planets and a map grid parsed from a string of digits. The
 * constructor fills parallel arrays indexed by planet number with grid coordinates from 0 to 9, a
 * texture index, a radius and a spin, and leaves planetZ at zero. loadMap replaces the default
 * grid size of 10 with one derived from the string length, then fills the grid from
 * three-character fields.
 */
package com.velriza.armada.main;

import android.util.Log;

public final class SolarSystem
{
	/* solar system map grid, parsed from three-digit cell values */
	int[][] map;
	/* quadratic grid of size "size" x "size" */
	int size = 10;
	/* world size */
	final int worldSize;

	/* planet grid positions and properties */
	int planetCount;
	/**
	 * All planet arrays are parallel: index i describes the same planet in each array, and each
	 * array has length planetCount.
	 */
	int[] planetX, planetY;
	int[] planetZ;
	int[] planetTexture;
	int[] planetRadius;
	
	int[] planetSpin;

	String[] planetNames;

	public float powerChange;

	public SolarSystem()
	{
		worldSize = 400;
		
		planetCount = 10;		
		planetX = new int[planetCount];
		planetY = new int[planetCount];
		
		
		planetZ= new int[planetCount];
		planetTexture = new int[planetCount];
		planetRadius = new int[planetCount];
		
		planetSpin = new int[planetCount];
		
		planetNames = new String[planetCount];
		planetX[0] = 4;
		planetY[0] = 9;
		planetTexture[0] = 8;
		planetNames[0] = "Prometheus";
		planetRadius[0] = 320;
		planetSpin[0] = 10;
		
		planetX[1] = 0;
		planetY[1] = 7;
		planetTexture[1] = 1;
		planetNames[1] = "Okeanos";
		planetRadius[1] = 300;
		planetSpin[1] = -3;
		
		planetX[2] = 5;
		planetY[2] = 7;
		planetTexture[2] = 15;
		planetNames[2] = "Tethys";
		planetRadius[2] = 250;
		planetSpin[2] = 6;
		
		planetX[3] = 9;
		planetY[3] = 8;
		planetNames[3] = "Pallas";
		planetTexture[3] = 20;
		planetRadius[3] = 250;
		planetSpin[3] = 2;
		
		planetX[4] = 3;
		planetY[4] = 5;
		planetNames[4] = "Hyperion";
		planetTexture[4] = 9;
		planetRadius[4] = 200;
		planetSpin[4] = -11;
		
		planetX[5] = 7;
		planetY[5] = 5;
		planetTexture[5] = 2;
		planetNames[5] = "Atlas";
		planetRadius[5] = 300;
		planetSpin[5] = -6;
		
		planetX[6] = 1;
		planetY[6] = 3;
		planetNames[6] = "Themis";
		planetTexture[6] = 22;
		planetRadius[6] = 320;
		planetSpin[6] = 8;
		
		planetX[7] = 6;
		planetY[7] = 2;
		planetTexture[7] = 10;
		planetNames[7] = "Kronos";
		planetRadius[7] = 350;
		planetSpin[7] = 4;
		
		planetX[8] = 1;
		planetY[8] = 1;
		planetTexture[8] = 4;
		planetNames[8] = "Rhea";
		planetRadius[8] = 200;
		planetSpin[8] = -12;
		
		planetX[9] = 8;
		planetY[9] = 0;
		planetTexture[9] = 14;
		planetNames[9] = "Theia";
		planetRadius[9] = 270;
		planetSpin[9] = 10;
	}
	
	final void loadMap(String cells)
	{
		// Each cell takes three characters, so 300 characters give 100 cells and size 10. The
		// square root is truncated, so 310 characters also give size 10 and the surplus characters
		// are ignored.
		size = (int)Math.sqrt(cells.length() / 3);
		this.map = new int[size][size];
		for(int y=0; y<size; y++)
		for(int x=0; x<size; x++)
		{
			try
			{
				// The grid is indexed [x][y] and the string is read row by row: with size 10, cell
				// x = 2, y = 1 reads characters 36 to 38. A non-numeric field is logged and its
				// cell stays 0.
				map[x][y] = Integer.parseInt(cells.substring(y*size*3 + x*3, y*size*3 + x*3 + 3));
			}
			catch (NumberFormatException e)
			{
				Log.e("World", e.getMessage());
			}
		}
	}
	
}
