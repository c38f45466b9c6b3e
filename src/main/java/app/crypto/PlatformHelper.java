package app.crypto;

import android.content.Context;

public class PlatformHelper {

	private static String secret = "";

	static {

		secret = StringTable.decodeSimple(
				secret, '\u00FE', '\u0001');

	}
	
	public static String getPlatformTag(Context context) {
		
		return StringTable.decodeSimple(
				"", 'E', '\u0003');
		
	}
	
	
	
}
