/*
 * Returns the installed applications whose package name starts with the icon pack prefix, found by
 * scanning the full list fetched with metadata; the result is empty when none match.
 */
package com.ObdaNor.stickers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackagesUtils {

	public static List<ApplicationInfo> getPackagesWithIcons(Context context)
	{
		List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		List<ApplicationInfo> applications = new ArrayList<ApplicationInfo>();

		for (ApplicationInfo packageInfo : packages) 
		{
			if(packageInfo.packageName.startsWith("com.ObdaNor.icons.pack"))
				applications.add(packageInfo);
	   	}
		return applications;
	}
	
}
