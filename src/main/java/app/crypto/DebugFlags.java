package app.crypto;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class DebugFlags
{
	/**
	 * Utility class with private constructor
	 */
	private DebugFlags() {}

	/**
	 * Always returns true
	 * @return true
	 */
	public static boolean isEnabled()
	{
		return true;
	}

	/**
	 * Checks if the android:debuggable attribute has been set for the application
	 * @param context a context for retrieving application information
	 * @return true if the application has been marked as debuggable, false otherwise
	 */
	public static boolean isDebuggable(Context context)
	{
		return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
	}
}
