package app.crypto;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils
{
	@TargetApi(Build.VERSION_CODES.M)
	public static final boolean hasPermission(Context context, String permission)
	{
		// From API 23 the grant is checked for this process alone; earlier releases use the check
		// that also accepts a calling process's permissions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
		else
		{
			return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
	}
}
