/*
 * Copies the app's SQLite database file between its private databases folder and two backup
 * places: a folder on external storage and the app's external files directory. Export methods copy
 * the live file straight out. Restore methods first use checkDbIsValid to confirm the backup opens
 * as SQLite and has an events table, then show a themed Yes/No dialog, and overwrite the live file
 * only when Yes is tapped. All copying goes through copyFile, and each outcome reaches the user as
 * a toast, so callers need a context able to show toasts and dialogs.
 */
package com.obsatra.android.bills.trail.db;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DBExportImport
{
	/**
	 * Used only by the log lines in checkDbIsValid.
	 */
	public static final String TAG = DBExportImport.class.getName();
	public static final String PACKAGE_NAME = "com.obsatra.android.bills.trail";
	public static final String APP_NAME = "Bills Organizer Free";

	/**
	 * DATABASE_NAME is the live file's name inside the databases folder; DATABASE_TABLE is the
	 * table a backup must contain to pass checkDbIsValid.
	 */
	public static final String DATABASE_NAME = "smbills.db";
	public static final String DATABASE_TABLE = "events";
	public static final String IMPORT_FILE_NAME = "Bills Organizer";

	/**
	 * Resolved once, at class load, from the external storage root; backups go into a folder named
	 * after APP_NAME there.
	 */
	protected static final File DATABASE_DIRECTORY = new File(
			Environment.getExternalStorageDirectory(), APP_NAME);
	/**
	 * Fixed backup path that restoreDb reads. exportDb builds the same path, so a restore picks up
	 * the latest export.
	 */
	protected static final File IMPORT_FILE = new File(DATABASE_DIRECTORY,
			IMPORT_FILE_NAME + ".db");

	/**
	 * Path of the live database file, built from the system data directory and the package name.
	 * Export and restore copy this file directly as bytes, not through an open database
	 * connection.
	 */
	public static final File DATA_DIRECTORY_DATABASE = new File(
			Environment.getDataDirectory() + "/data/" + PACKAGE_NAME
					+ "/databases/" + DATABASE_NAME);

	// Export the current database to SD card.
	public static boolean exportDb(final Context context)
	{

		// With no mounted external storage there is nowhere to write, so the method toasts and
		// returns false before touching any file.
		if (!SdIsPresent())
		{
			Toast.makeText(context, R.string.no_sdcard_detected,
					Toast.LENGTH_LONG).show();
			return false;
		}
		File backupDB = DATA_DIRECTORY_DATABASE;
		File destBackupDB = new File(DATABASE_DIRECTORY, IMPORT_FILE_NAME
				+ ".db");

		// Creates the backup folder on the first export. If it still doesn't exist, the copy below
		// throws and ends in the failure toast.
		if (!DATABASE_DIRECTORY.exists())
		{
			DATABASE_DIRECTORY.mkdirs();
		}
		try
		{
			// An existing backup at this path is overwritten, so only the latest export is kept.
			destBackupDB.createNewFile();
			copyFile(backupDB, destBackupDB);
			Toast.makeText(context, R.string.LBackupSucc, Toast.LENGTH_LONG)
					.show();
		} catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(context, R.string.LBackupFailed, Toast.LENGTH_LONG)
					.show();
			return false;
		}
		return true;

	}

	/**
	 * Returns false when storage is missing, no backup exists or the backup fails validation. True
	 * means only that the confirmation dialog is shown: the copy runs later in the Yes handler and
	 * reports its result by toast alone.
	 */
	public static boolean restoreDb(final Context context)
	{

		if (!SdIsPresent())
		{
			Toast.makeText(context, R.string.no_sdcard_detected,
					Toast.LENGTH_LONG).show();
			return false;
		}
		final File dbFile = DATA_DIRECTORY_DATABASE;
		final File mExportDb = IMPORT_FILE;
		if (!mExportDb.exists())
		{
			Toast.makeText(context, R.string.no_backup_files_were_found,
					Toast.LENGTH_LONG).show();
			return false;
		}

		// checkDbIsValid shows its own toast on failure, so nothing more is shown here.
		if (!checkDbIsValid(mExportDb, context))
		{
			return false;
		}

		// Built from the shared dialog layout. Being cancelable, the back key closes it without
		// restoring anything.
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		final Resources r = context.getResources();
		TextView tvHeader = (TextView) dialog.findViewById(R.id.title);
		TextView tvMessage = (TextView) dialog
				.findViewById(R.id.tvmessagedialogtext);
		Button mbYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button mbNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);

		// header
		tvHeader.setText(R.string.restore);

		// message
		String restore = r.getString(R.string.restormessage_title) + " "
				+ r.getString(R.string.confirm_message);

		tvMessage.setText(restore);

		Utils.setTitleFont(tvHeader, context);


		mbYes.setText(r.getString(R.string.yes));

		mbNo.setText(r.getString(R.string.no));

		// The restore happens here, only after the user confirms; it copies the backup over the
		// live database file in place.
		mbYes.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
				try
				{
					dbFile.createNewFile();
					copyFile(mExportDb, dbFile);
					Toast.makeText(context, R.string.LRestoreSucc,
							Toast.LENGTH_LONG).show();
				} catch (IOException e)
				{
					Toast.makeText(context, R.string.LRestoreFailed,
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});

		mbNo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		// With the dark theme on, the header, background, divider, message and buttons are
		// recoloured before show(), so the dialog never appears in the default colours first.
		if (Preferences.getIsDarkTheme(context))
		{
			final DarkTheme theme = Preferences.getDarkTheme(context);
			// header
			tvHeader.setTextColor(theme.getTitleColor());
			((LinearLayout) dialog.findViewById(R.id.title_layout))
					.setBackgroundColor(theme.getHeaderColor());
			tvHeader.setBackgroundColor(theme.getHeaderColor());
			((LinearLayout) dialog.findViewById(R.id.layout_root))
					.setBackgroundColor(theme.getBackgroundColor());
			dialog.findViewById(R.id.line_view).setBackgroundColor(
					theme.getBackgroundColor());

			// message
			((TextView) dialog.findViewById(R.id.tvmessagedialogtext))
					.setTextColor(theme.getTextColor());

			// color button
			PorterDuffColorFilter cf = new PorterDuffColorFilter(theme.getHeaderColor(),
					PorterDuff.Mode.SRC_IN);
			// SRC_IN keeps each button background's shape but fills it entirely with the header
			// colour.
			mbYes.getBackground().setColorFilter(cf);
			mbNo.getBackground().setColorFilter(cf);

			mbYes.setTextColor(theme.getMainButtonTextColor());
			mbNo.setTextColor(theme.getMainButtonTextColor());
		}
		dialog.show();
		return true;
	}

	/**
	 * Opens the file read-only and runs a distinct query on the events table. A file that isn't
	 * SQLite, or that lacks that table, makes the open or the query throw; every such case toasts
	 * and returns false. The finally block closes the database on both paths.
	 */
	protected static boolean checkDbIsValid(final File mExportDb,
			final Context context)
	{
		SQLiteDatabase checkDb = null;
		try
		{
			checkDb = SQLiteDatabase.openDatabase(
					mExportDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			Cursor datacursor = checkDb.query(true, DATABASE_TABLE, null, null,
					null, null, null, null, null);
			// Only whether the query succeeds matters, so the cursor is closed without being read.
			datacursor.close();
		} catch (IllegalArgumentException e)
		{
			Log.d(TAG, "Database valid but not the right type");
			Toast.makeText(context, R.string.no_backup_files_were_found,
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;
		} catch (SQLiteException e)
		{

			Log.d(TAG, "Database file is invalid.");
			Toast.makeText(context, R.string.no_backup_files_were_found,
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;

		} catch (Exception e)
		{
			Log.d(TAG, "checkDbIsValid encountered an exception");
			Toast.makeText(context, R.string.no_backup_files_were_found,
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;
		} finally
		{
			// Also closes a database whose query failed
			if (checkDb != null)
				checkDb.close();
		}
		return true;
	}

	// Copy file
	@SuppressWarnings("resource")
	private static void copyFile(final File src, final File dst)
			throws IOException
	{
		// Both channels are opened before the try. The output stream creates dst or truncates it
		// to empty, then transferTo copies from offset 0 for the source's full size.
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = new FileOutputStream(dst).getChannel();
		try
		{
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e)
		{
			// Rethrown so each caller shows its own failure toast; the finally block still closes
			// both channels.
			throw e;
		} finally
		{
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}
	
	/**
	 * True only when the external storage state equals MEDIA_MOUNTED. A read-only mount reports
	 * another state and counts as absent.
	 */
	public static boolean SdIsPresent()
	{
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * The app's external files directory plus APP_NAME and ".db", e.g. ".../files/Bills Organizer
	 * Free.db".
	 */
	public static File getAppDataDirectoryDBFile(final Context context)
	{
		File externalDirectory = context.getExternalFilesDir(null);
		return new File(externalDirectory.getPath() + File.separator + APP_NAME
				+ ".db");
	}

	// Export the current database to App data directory.
	public static boolean exportDbToAppDataDirectory(final Context context,
			boolean showToast)
	{

		// Same storage check as exportDb, even though the target here is the app's own external
		// files directory.
		if (!SdIsPresent())
		{
			Toast.makeText(context, R.string.no_sdcard_detected,
					Toast.LENGTH_LONG).show();
			return false;
		}
		File backupDB = DATA_DIRECTORY_DATABASE;
		File destBackupDB = getAppDataDirectoryDBFile(context);

		try
		{
			// showToast suppresses only the success toast; a failure always toasts and returns
			// false.
			if (!destBackupDB.exists())
				destBackupDB.createNewFile();
			copyFile(backupDB, destBackupDB);
			if (showToast)
			{
				Toast.makeText(context, R.string.LBackupSucc,
						Toast.LENGTH_LONG).show();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(context, R.string.LBackupFailed, Toast.LENGTH_LONG)
					.show();
			return false;
		}
		return true;
	}
	
	/**
	 * Same confirm-then-copy flow as restoreDb, but for a file the caller supplies. It does no
	 * existence check beyond validation and returns nothing, so results reach the user only by
	 * toast.
	 */
	public static void restoreDBFromAppDataDirectory(final File mExportDb,
			final Context context)
	{
		if (!checkDbIsValid(mExportDb, context))
		{
			Toast.makeText(context, R.string.no_backup_files_were_found,
					Toast.LENGTH_LONG).show();
			return;
		}
		final File dbFile = DATA_DIRECTORY_DATABASE;

		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		final Resources r = context.getResources();
		TextView tvHeader = (TextView) dialog.findViewById(R.id.title);
		TextView tvMessage = (TextView) dialog
				.findViewById(R.id.tvmessagedialogtext);
		Button mbYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button mbNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);

		// header
		tvHeader.setText(R.string.restore);

		// message
		String restore = r.getString(R.string.restormessage_title) + " "
				+ r.getString(R.string.confirm_message);

		tvMessage.setText(restore);

		Utils.setTitleFont(tvHeader, context);


		mbYes.setText(r.getString(R.string.yes));

		mbNo.setText(r.getString(R.string.no));

		mbYes.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
				try
				{
					dbFile.createNewFile();
					copyFile(mExportDb, dbFile);
					Toast.makeText(context, R.string.LRestoreSucc,
							Toast.LENGTH_LONG).show();
				} catch (IOException e)
				{
					Toast.makeText(context, R.string.LRestoreFailed,
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});

		mbNo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		if (Preferences.getIsDarkTheme(context))
		{
			final DarkTheme theme = Preferences.getDarkTheme(context);
			// header
			tvHeader.setTextColor(theme.getTitleColor());
			((LinearLayout) dialog.findViewById(R.id.title_layout))
					.setBackgroundColor(theme.getHeaderColor());
			tvHeader.setBackgroundColor(theme.getHeaderColor());
			((LinearLayout) dialog.findViewById(R.id.layout_root))
					.setBackgroundColor(theme.getBackgroundColor());
			dialog.findViewById(R.id.line_view).setBackgroundColor(
					theme.getBackgroundColor());

			// message
			((TextView) dialog.findViewById(R.id.tvmessagedialogtext))
					.setTextColor(theme.getTextColor());

			// color button
			PorterDuffColorFilter cf = new PorterDuffColorFilter(theme.getHeaderColor(),
					PorterDuff.Mode.SRC_IN);
			mbYes.getBackground().setColorFilter(cf);
			mbNo.getBackground().setColorFilter(cf);

			mbYes.setTextColor(theme.getMainButtonTextColor());
			mbNo.setTextColor(theme.getMainButtonTextColor());
		}
		dialog.show();
	}
}
