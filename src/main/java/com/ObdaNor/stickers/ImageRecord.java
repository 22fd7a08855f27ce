/*
 * Pairs a drawable id with the package whose resources hold it, and decodes that drawable into a
 * Bitmap when asked.
 */
package com.ObdaNor.stickers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One sticker or background: a drawable id of this app (package "null") or of an installed pack.
 */
public class ImageRecord
{
	private String packageName;
	private int imageId;

	public ImageRecord(String packageName, int imageId)
	{
		this.packageName = packageName;
		this.imageId = imageId;
	}

	public Bitmap getBitmap(Context context)
	{
		Resources resources = context.getResources();
		// The literal name "null" picks this app's own resources. Any other name loads that
		// installed package's resources, and a package that can't be found gives a null bitmap
		// instead of an exception.
		if (!packageName.equals("null"))
		{
			try
			{
				resources = context.getPackageManager().getResourcesForApplication(packageName);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				return null;
			}
		}
		return BitmapFactory.decodeResource(resources, imageId);
	}

	public int getImageId()
	{
		return imageId;
	}

	public String getPackageName()
	{
		return packageName;
	}
}
