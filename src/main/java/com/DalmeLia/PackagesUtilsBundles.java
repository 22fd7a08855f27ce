/*
 * Returns the installed applications whose package name begins with the bundle prefix string, in
 * the order the package manager lists them; both adapters narrow this further by filter.
 */
package com.DalmeLia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ObdaNor.R;

import java.util.ArrayList;
import java.util.List;

public class PackagesUtilsBundles {

	public static List<ApplicationInfo> getPackagesWithIcons (Context context){
		
		// GET_META_DATA asks for metadata in each ApplicationInfo, though only packageName is read
		// here.
		List <ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		
		List <ApplicationInfo> applications = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo applicationInfo : packages) {
			if (applicationInfo.packageName.startsWith(context.getString(R.string.backgrounBundlesPack))){
				applications.add(applicationInfo);
			}
		}
		
		return applications;
	}
	
}
