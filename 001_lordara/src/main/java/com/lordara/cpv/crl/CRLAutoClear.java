/*
 * A background thread checks the date every five seconds and, when the date changes between two
 * readings, empties the given folder but keeps the folder itself. startClear replaces any running
 * instance held in the static field, and stopClear sets the stopped flag that run polls.
 */
package com.lordara.cpv.crl;

import com.lordara.cpv.util.SafeThread;

import java.io.File;
import java.sql.Date;

/**
 * Background thread that empties the given folder whenever the date changes.
 */

public class CRLAutoClear extends SafeThread
{
	private String folderPath;
	private boolean stopped = false;
	/**
	 * Shared by startClear and stopClear without synchronization.
	 */
	private static CRLAutoClear instance = null;

	public CRLAutoClear(String folderPath)
	{
		super("CRL Auto Clear");
		this.folderPath = folderPath;
	}

	public static void startClear(String folderPath)
	{
		if (instance != null && instance.stopped == false)
			try
			{
				// The old loop sees the flag only after its current sleep; exceptions here are
				// swallowed and a new instance starts anyway.
				instance.stopped = true;
				Thread.sleep(1500);
				instance.destroy();
				instance = null;
			}
			catch (Exception e)
			{
			}

		instance = new CRLAutoClear(folderPath);
		instance.setName("CRL Auto Clear");
		instance.stopped = false;
		instance.start();
	}

	public static void stopClear()
	{
		if (instance != null)
			instance.stopped = true;
		instance = null;
	}

	@Override
	public void run()
	{
		while (stopped == false)
		{
			try
			{
				// java.sql.Date.toString gives yyyy-mm-dd, so readings at 23:59:58 and 00:00:03
				// differ and trigger a clear.
				Date d1 = new Date(System.currentTimeMillis());
				sleep(5000);
				Date d2 = new Date(System.currentTimeMillis());

				// the day changed during the sleep
				if (!d1.toString().equals(d2.toString()))
				{
					folderDelete(folderPath, false);
				}
			}
			catch (Exception ex)
			{
			}
		}

		return;
	}

	/**
	 * Deletes depth-first and stops at the first failure, leaving the rest in place; a
	 * non-directory path with isDeleteMe false returns true.
	 */
	public boolean folderDelete(String folderPath, boolean isDeleteMe)
	{
		File folder;

		try
		{
			folder = new File(folderPath);
			if (folder.isDirectory())
			{
				File subFile[] = folder.listFiles();

				if (subFile != null && subFile.length > 0)
				{
					for (int i = 0; i < subFile.length; i++)
					{
						if (subFile[i].isDirectory())
						{
							if (!folderDelete(subFile[i].getAbsolutePath(), true))
							{
								return false;
							}
						}
						else
						{
							if (!subFile[i].delete())
							{
								return false;
							}
						}
					}
				}
			}

			if (isDeleteMe)
			{
				return folder.delete();
			}

			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
}
