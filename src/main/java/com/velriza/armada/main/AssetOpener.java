package com.velriza.armada.main;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the model assets that are not in the engine's serialized format.
 */
public final class AssetOpener
{
	/** The asset at path, as it is stored */
	public static InputStream openAsset(String path) throws IOException
	{
		// Requires SpaceActivity.onCreate to have set appContext first.
		return SpaceActivity.appContext.getAssets().open(path);
	}
}
