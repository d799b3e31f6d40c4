/*
 * Empties named folders under the app's cache directory. Deletion is depth-first, because a
 * directory can only be deleted once it is empty.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;

import java.io.File;

public final class FileUtils
{
	private static final String IMAGES_DIR = "images";
	private static final String CHAT_DIR = "chat";

	private FileUtils()
	{
	}

	public static void deleteCachedImages(Context context)
	{
		delete(new File(context.getCacheDir(), IMAGES_DIR));
	}

	public static void deleteCachedChatMessages(Context context)
	{
		delete(new File(context.getCacheDir(), CHAT_DIR));
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		// listFiles returns null for a plain file or a missing path, so the recursion stops there.
		// Failed deletions are ignored.
		if (children != null)
		{
			for (File child : children)
			{
				delete(child);
			}
		}
		file.delete();
	}
}
