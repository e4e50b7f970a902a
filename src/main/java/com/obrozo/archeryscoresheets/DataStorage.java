/*
 * Stores shoot records on external storage, reads them back, and writes the exports made when a
 * record is submitted. Saving walks every record in ShootRecordManager's static list and writes
 * only sheets whose dirty flag is set. A sheet's text goes to a temp file that is renamed over its
 * data file, and its flag is cleared only when that rename succeeds. Loading parses each record
 * folder's name back into record parameters and asks the held ShootRecordManager to insert the
 * record. It then fills the sheets through setters called with changed=false and clears their
 * flags. On submit the image, Excel and summary exports of every sheet must all exist before
 * zipCompletedScoreSheets runs, because it reads all three for each sheet.
 */
package com.obrozo.archeryscoresheets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Keeps the shoot records on external storage under ArcheryScoreSheets/, one folder per record
 * named by ShootRecord.getFolderNameForStorage(). Each sheet i of a record has a plain text data
 * file "Data<i>.txt" (one "key=value" a line) with its signatures as PNG files beside it. On submit
 * each sheet is also exported as an image, an Excel file and a text summary, and the exports are
 * zipped to ArcheryScoreSheets/<folder name>.zip.
 */
public class DataStorage
{
	/**
	 * The folder sits at the root of external storage and holds both the record folders and their
	 * zip files.
	 */
	private static final String STORAGE_FOLDER_NAME = "ArcheryScoreSheets";
	/**
	 * The three save methods pick their ending by position here (0 image, 1 Excel, 2 summary), and
	 * the zip step loops over all of them.
	 */
	private static final String[] EXPORT_FILE_ENDINGS = {".png", ".xls", "Summary.txt"};

	/**
	 * Only populateAllShootRecordsFromStorage uses this; every other method is static and reaches
	 * records through ShootRecordManager's static list.
	 */
	private ShootRecordManager mShootRecordManager;

	public DataStorage(ShootRecordManager shootRecordManager)
	{
		mShootRecordManager = shootRecordManager;
	}

	private static File getStorageFolder()
	{
		return new File(Environment.getExternalStorageDirectory(), STORAGE_FOLDER_NAME);
	}

	private static File getRecordFolder(ShootRecord record)
	{
		return new File(getStorageFolder(), record.getFolderNameForStorage());
	}

	private static File getDataFile(File recordFolder, int sheetIndex, String ending)
	{
		// Sheet indices count from 0, so sheet 0 gives "Data0.txt", "Data0.tmp",
		// "Data0Signature1.png" and "Data0Signature2.png".
		return new File(recordFolder, "Data" + sheetIndex + ending);
	}

	/** Exports are numbered from 1, as the archers are on the sheets. */
	private static File getExportFile(ShootRecord record, int sheetIndex, String ending)
	{
		// For example, sheet index 0 with ending "Summary.txt" gives "Sheet1Summary.txt".
		return new File(getRecordFolder(record), "Sheet" + (sheetIndex + 1) + ending);
	}

	public static boolean externalStorageCanBeReadFrom()
	{
		String state = Environment.getExternalStorageState();
		// A read-only mount counts as readable, so a true result says nothing about whether saving
		// can succeed.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static String getExternalStorageName()
	{
		return getStorageFolder().getPath();
	}

	//---------------------------------------------------------------------------------
	// ---SAVE AND LOAD
	//---------------------------------------------------------------------------------
	/**
	 * Writes every changed sheet of every record to a temp file that then replaces its live data
	 * file, so a failed write never leaves half a sheet. Data files of sheets no longer in a record
	 * are removed.
	 */
	public static void saveAllScoreSheetsToStorageTempAndLiveFiles()
	{
		for(ShootRecord record : ShootRecordManager.getListOfShootRecords())
		{
			File folder = getRecordFolder(record);
			// mkdirs creates ArcheryScoreSheets/ too on a first save, and does nothing when the
			// folder already exists.
			folder.mkdirs();
			ArrayList<ScoreSheet> sheets = record.getListOfScoreSheets();

			for(int i=0; i<sheets.size(); i++)
			{
				ScoreSheet sheet = sheets.get(i);
				// A new ScoreSheet starts dirty, and every setter called with changed=true sets
				// the flag again, so each sheet is written at least once.
				if(!sheet.isDirty()) continue;
				try
				{
					File tempFile = getDataFile(folder, i, ".tmp");
					writeScoreSheet(sheet, tempFile);
					// Only the text file goes through the temp file; the signature PNGs are
					// written straight under their final names.
					writeSignature(sheet.getSignatureOne(), getDataFile(folder, i, "Signature1.png"));
					writeSignature(sheet.getSignatureTwo(), getDataFile(folder, i, "Signature2.png"));
					// When the rename fails the flag stays set, so the next save tries this sheet
					// again.
					if(tempFile.renameTo(getDataFile(folder, i, ".txt")))
					{
						sheet.clearDirtyFlag();
					}
				}
				catch(IOException e) {}
			}

			// Loading counts sheets by consecutive Data<i>.txt files, so leftovers past the
			// current count would come back as extra sheets. For example, a record cut from 4
			// sheets to 2 loses Data2 and Data3, and the loop stops at the missing Data4.txt.
			for(int i=sheets.size(); getDataFile(folder, i, ".txt").exists(); i++)
			{
				getDataFile(folder, i, ".txt").delete();
				getDataFile(folder, i, "Signature1.png").delete();
				getDataFile(folder, i, "Signature2.png").delete();
			}
		}
	}

	private static void writeScoreSheet(ScoreSheet sheet, File file) throws IOException
	{
		// Each key is a name followed by up to three dot-separated integer indices, which
		// readScoreSheet parses back in the same way.
		PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		out.println("round=" + sheet.getRoundName());
		// Both teams are written even on sheets with one archer; the unused slots hold the
		// ScoreSheet defaults and load back unchanged.
		for(int team=0; team<2; team++)
		{
			out.println("target." + team + "=" + sheet.getTargetNumber(team));
			out.println("teamName." + team + "=" + sheet.getMatchplayTeamName(team));
			out.println("club." + team + "=" + sheet.getClubName(team));
			out.println("sex." + team + "=" + sheet.getArcherSexIndex(team));
			out.println("ageGroup." + team + "=" + sheet.getArcherAgeGroupIndex(team));
			out.println("bowType." + team + "=" + sheet.getArcherBowTypeIndex(team));
			for(int archer=0; archer<sheet.getNumArchersPerTeam(); archer++)
			{
				out.println("givenName." + team + "." + archer + "=" + sheet.getArcherGivenName(team, archer));
				out.println("surname." + team + "." + archer + "=" + sheet.getArcherSurname(team, archer));
				out.println("shootOff." + team + "." + archer + "=" + sheet.getShootOff(team, archer));
			}
		}
		// A -1 index means nothing chosen, and readScoreSheet restores it unchanged.
		out.println("pegColour=" + sheet.getArcherPegColourIndex());
		out.println("closestToCentre=" + sheet.getTeamIndexClosestToCentre());
		for(int d=0; d<sheet.getNumDistances(); d++)
		{
			out.println("distance." + d + "=" + sheet.getDistanceMeters(d));
			out.println("faceSize." + d + "=" + sheet.getFaceSize(d));
			for(int e=0; e<sheet.getEndsInDistance(d); e++)
			{
				for(int a=0; a<sheet.getEndArrowsInDistance(d); a++)
				{
					// The red flag follows its arrow, which it needs when read back.
					out.println("arrow." + d + "." + e + "." + a + "=" + sheet.getArrowScore(d, e, a));
					out.println("red." + d + "." + e + "." + a + "=" + sheet.highlightScoreInRed(d, e, a));
				}
			}
		}
		// PrintWriter swallows IOExceptions, so checkError after close is the only way a failed
		// write surfaces. The throw keeps the caller from renaming the temp file over good data.
		out.close();
		if(out.checkError()) throw new IOException("Could not write " + file.getPath());
	}

	private static void writeSignature(Bitmap signature, File file) throws IOException
	{
		// Deleting the file when there is no signature makes a cleared signature load back as
		// null, because BitmapFactory.decodeFile returns null for a missing file.
		if(signature == null)
		{
			file.delete();
			return;
		}
		OutputStream out = new FileOutputStream(file);
		signature.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Sets every value found in the file, without marking the sheet changed. */
	private static void readScoreSheet(ScoreSheet sheet, File file) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		String line;
		while((line = in.readLine()) != null)
		{
			// Lines without '=' are skipped. Only the first '=' splits, so a value may itself
			// contain '='.
			int equalsIndex = line.indexOf('=');
			if(equalsIndex < 0) continue;
			// For example, "arrow.1.4.2=9" gives key {"arrow","1","4","2"}, n = {1,4,2} and value
			// "9", which sets distance 1, end 4, arrow 2. Indices not present in the key stay 0.
			String[] key = line.substring(0, equalsIndex).split("\\.");
			String value = line.substring(equalsIndex + 1);
			int[] n = new int[3];
			for(int i=1; i<key.length; i++)
			{
				n[i-1] = Integer.parseInt(key[i]);
			}
			// A key name this switch does not know matches no case and is ignored.
			switch(key[0])
			{
			case "round": sheet.setRoundName(value, false); break;
			case "target": sheet.setTargetNumber(value, n[0], false); break;
			case "teamName": sheet.setMatchplayTeamName(value, n[0], false); break;
			case "club": sheet.setClubName(value, n[0], false); break;
			case "sex": sheet.setArcherSexIndex(Integer.parseInt(value), n[0], false); break;
			case "ageGroup": sheet.setArcherAgeGroupIndex(Integer.parseInt(value), n[0], false); break;
			case "bowType": sheet.setArcherBowTypeIndex(Integer.parseInt(value), n[0], false); break;
			case "givenName": sheet.setArcherGivenName(value, n[0], n[1], false); break;
			case "surname": sheet.setArcherSurname(value, n[0], n[1], false); break;
			case "shootOff": sheet.setShootOff(Boolean.parseBoolean(value), n[0], n[1], false); break;
			case "pegColour": sheet.setArcherPegColourIndex(Integer.parseInt(value), false); break;
			case "closestToCentre": sheet.setTeamIndexClosestToCentre(Integer.parseInt(value), false); break;
			case "distance": sheet.setDistanceMeters(n[0], Integer.parseInt(value), false); break;
			case "faceSize": sheet.setFaceSize(n[0], Integer.parseInt(value), false); break;
			// setArrowScore writes score and red flag together. The arrow line therefore resets
			// the flag to false, and the red line rewrites the score just read along with the
			// parsed flag.
			case "arrow": sheet.setArrowScore(n[0], n[1], n[2], value, false, false); break;
			case "red": sheet.setArrowScore(n[0], n[1], n[2], sheet.getArrowScore(n[0], n[1], n[2]), Boolean.parseBoolean(value), false); break;
			}
		}
		in.close();
	}

	/**
	 * Makes a record for each record folder, named "date___name___[Starting]Target<t>[and<t2>]___
	 * Round<round>___<sheet type>", with a sheet for each data file, and reads the sheets back.
	 */
	public void populateAllShootRecordsFromStorage()
	{
		File[] folders = getStorageFolder().listFiles();
		// listFiles returns null when the folder is missing or cannot be listed, as before any
		// save.
		if(folders == null) return;

		for(File folder : folders)
		{
			// The five parts are date, name, target part, "Round" plus the round name, and the
			// sheet type string. Zip files and other names fail the check below and are skipped.
			String[] parts = folder.getName().split("___");
			if(!folder.isDirectory() || parts.length != 5 || !parts[3].startsWith("Round")) continue;

			int sheetType = -1;
			// Each of the 40 sheet type indices in ScoreSheet's tables is tried; a later match
			// would replace an earlier one.
			for(int i=0; i<40; i++)
			{
				if(ShootRecord.getSheetTypeStringFromIndex(i).equals(parts[4])) sheetType = i;
			}
			int numSheets = 0;
			while(getDataFile(folder, numSheets, ".txt").exists()) numSheets++;
			if(sheetType == -1 || numSheets == 0) continue;

			// The text after the first "Target" is kept, so "StartingTarget12" gives "12".
			String target = parts[2].substring(parts[2].indexOf("Target") + "Target".length());
			String[] targets = {target, " "};
			// Matchplay folders name both targets, joined by the first "and".
			if(parts[4].startsWith("Matchplay") && target.contains("and"))
			{
				targets[0] = target.substring(0, target.indexOf("and"));
				targets[1] = target.substring(target.indexOf("and") + "and".length());
			}

			// Only the record's identity comes from the folder name; distances, face sizes and all
			// other sheet values come from each data file afterwards.
			mShootRecordManager.insertNewShootRecordWithSheets(parts[1], parts[0], parts[3].substring("Round".length()), targets, numSheets, null, null, sheetType);
			// The sheets are taken from the current record, so the insert just before must leave
			// the new record current.
			ArrayList<ScoreSheet> sheets = ShootRecordManager.getCurrentShootRecord().getListOfScoreSheets();
			for(int i=0; i<numSheets; i++)
			{
				try
				{
					readScoreSheet(sheets.get(i), getDataFile(folder, i, ".txt"));
				}
				catch(IOException e) {}
				sheets.get(i).setSignatureOne(BitmapFactory.decodeFile(getDataFile(folder, i, "Signature1.png").getPath()), false);
				sheets.get(i).setSignatureTwo(BitmapFactory.decodeFile(getDataFile(folder, i, "Signature2.png").getPath()), false);
				// Without this, every loaded sheet would stay dirty from construction and be
				// rewritten on the next save.
				sheets.get(i).clearDirtyFlag();
			}
		}
	}

	//---------------------------------------------------------------------------------
	// ---DELETE AND RENAME
	//---------------------------------------------------------------------------------
	/** True when the record's folder is gone, or there was none. */
	public static boolean deleteShootRecordFromStorage(int shootRecordIndex, boolean alsoDeleteSubmittedRecord)
	{
		// The index refers to ShootRecordManager's static list, so the record must still be in it
		// when this is called.
		ShootRecord record = ShootRecordManager.getListOfShootRecords().get(shootRecordIndex);
		if(alsoDeleteSubmittedRecord)
		{
			// The zip's own delete result is not part of the returned value.
			new File(getStorageFolder(), record.getFolderNameForStorage() + ".zip").delete();
		}
		return deleteFileOrFolder(getRecordFolder(record));
	}

	private static boolean deleteFileOrFolder(File file)
	{
		// Children are deleted first because File.delete fails on a folder that is not empty;
		// listFiles returns null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if(children != null)
		{
			for(File child : children)
			{
				deleteFileOrFolder(child);
			}
		}
		// A file that was never there also counts as deleted.
		return file.delete() || !file.exists();
	}

	public static boolean renameShootRecordFolder(String oldFolderName, String newFolderName)
	{
		File oldFolder = new File(getStorageFolder(), oldFolderName);
		File newFolder = new File(getStorageFolder(), newFolderName);
		// An existing folder is never overwritten.
		if(newFolder.exists()) return false;
		// A missing old folder counts as success, as for a record that has not been saved yet.
		return !oldFolder.exists() || oldFolder.renameTo(newFolder);
	}

	//---------------------------------------------------------------------------------
	// ---EXPORTS ON SUBMIT
	//---------------------------------------------------------------------------------
	/** The full-size sheet, background and values, as a PNG. */
	public static boolean saveScoreSheetImageToStorage(int shootRecordIndex, int sheetIndex)
	{
		ShootRecord record = ShootRecordManager.getListOfShootRecords().get(shootRecordIndex);
		try
		{
			// The bitmap is full sheet size in ARGB_8888, and drawing white first makes any
			// transparent area export as white.
			Bitmap image = Bitmap.createBitmap(Dimensions.SCORESHEET_WIDTH, Dimensions.SCORESHEET_HEIGHT, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image);
			canvas.drawColor(Color.WHITE);
			// The unscaled background is stretched to the same size, so its pixels line up with
			// the drawn values.
			ScoreSheetsView.drawScoresheetBackground(canvas, Bitmap.createScaledBitmap(record.getDecodedUnscaledBackgroundImage(), Dimensions.SCORESHEET_WIDTH, Dimensions.SCORESHEET_HEIGHT, true));
			ScoreSheetsView.drawAllValuesOnTheScoresheet(canvas, record.getListOfScoreSheets().get(sheetIndex), false);

			OutputStream out = new FileOutputStream(getExportFile(record, sheetIndex, EXPORT_FILE_ENDINGS[0]));
			boolean saved = image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The bitmap is recycled only after compress has read its pixels.
			image.recycle();
			return saved;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/** The sheet type's template with each value in the cell of its row and column on the sheet. */
	public static boolean saveScoreSheetExcelToStorage(int shootRecordIndex, int sheetIndex)
	{
		ShootRecord record = ShootRecordManager.getListOfShootRecords().get(shootRecordIndex);
		ScoreSheet sheet = record.getListOfScoreSheets().get(sheetIndex);
		try
		{
			InputStream templateStream = record.getExcelScoreSheetTemplate();
			// jxl copies the template into the export file. The cells added below only reach the
			// file on workbook.write().
			Workbook template = Workbook.getWorkbook(templateStream);
			WritableWorkbook workbook = Workbook.createWorkbook(getExportFile(record, sheetIndex, EXPORT_FILE_ENDINGS[1]), template, new WorkbookSettings());
			WritableSheet cells = workbook.getSheet(0);
			boolean isMatchplay = sheet.isMatchplayIndividuals() || sheet.isMatchplayTeams();

			// The sheet draws each value in the row above its row index and the column left of
			// its column index.
			for(int team=0; team<(isMatchplay ? 2 : 1); team++)
			{
				int nameColumn = sheet.getNameClubAndRoundColumnIndex() - 1;
				// The team name goes two rows above the first archer's name row, one row above the
				// name itself.
				if(sheet.isMatchplayTeams()) addCell(cells, nameColumn + 1, sheet.getArcherNameRowIndex(team, 0) - 2, sheet.getMatchplayTeamName(team));
				for(int archer=0; archer<sheet.getNumArchersPerTeam(); archer++)
				{
					addCell(cells, nameColumn, sheet.getArcherNameRowIndex(team, archer) - 1, sheet.getArcherGivenName(team, archer) + " " + sheet.getArcherSurname(team, archer));
				}
				addCell(cells, nameColumn, sheet.getClubAndTargetRowIndex(team) - 1, sheet.getClubName(team));
				addCell(cells, nameColumn, sheet.getRoundAndDateRowIndex(team) - 1, sheet.getRoundName());
				addCell(cells, sheet.getTargetAndDateColumnIndex() - 1, sheet.getClubAndTargetRowIndex(team) - 1, sheet.getTargetNumber(team));
				addCell(cells, sheet.getTargetAndDateColumnIndex() - 1, sheet.getRoundAndDateRowIndex(team) - 1, sheet.getDate());

				// Checkbox rows count from the top of the sheet, one row above the grid's.
				int checkboxColumn = sheet.getCheckboxColumnIndex(team) - 1;
				// Sheet type 36 has no male/female box (row -1), and -1 marks an unchosen index.
				// For example, sex index 1 gives grid row 2 and cell row 1.
				if(sheet.getCheckboxMaleFemaleRowIndex(0) != -1 && sheet.getArcherSexIndex(team) >= 0) addCell(cells, checkboxColumn, sheet.getCheckboxMaleFemaleRowIndex(sheet.getArcherSexIndex(team)) - 1, "X");
				if(sheet.getArcherAgeGroupIndex(team) >= 0) addCell(cells, checkboxColumn, sheet.getCheckboxAgeGroupRowIndex(sheet.getArcherAgeGroupIndex(team)) - 1, "X");
				if(sheet.getArcherBowTypeIndex(team) >= 0) addCell(cells, checkboxColumn, sheet.getCheckboxBowTypeRowIndex(sheet.getArcherBowTypeIndex(team)) - 1, "X");
			}
			// Peg colour index 0 gives grid row 3+4+3 = 10, written in row 9 of the single
			// checkbox column.
			if(sheet.isField() && sheet.getArcherPegColourIndex() >= 0) addCell(cells, sheet.getCheckboxColumnIndex(0) - 1, ScoreSheet.FIELD_PEG_COLOUR_ROWINDICES_FOR_SHEET_TYPE[sheet.getArcherPegColourIndex()] - 1, "X");

			for(int d=0; d<sheet.getNumDistances(); d++)
			{
				int top = sheet.getDistanceTopOffsetFromTopMargin(d);
				int left = sheet.getDistanceLeftOffsetFromLeftMargin(d);
				int arrows = sheet.getEndArrowsInDistance(d);
				// Field sheets get no distance or face size cells; a clout sheet's distance goes 5
				// columns right of the table's left edge, any other sheet's 2.
				if(!sheet.isField())
				{
					addCell(cells, left + (sheet.isClout() ? 5 : 2), top, sheet.getDistanceMeters(d) + sheet.getDistanceUnits());
					if(sheet.getFaceSize(d) > 0) addCell(cells, left, top - 1, sheet.getFaceSize(d) + sheet.getFaceSizeUnits());
				}
				for(int e=0; e<sheet.getEndsInDistance(d); e++)
				{
					for(int a=0; a<arrows; a++)
					{
						// For example, with table left 8 and top 14, end 0 arrow 2 lands in column
						// 11, row 15. Blank arrows are written as their " " label.
						addCell(cells, left + a + 1, top + e + 1, sheet.getArrowScore(d, e, a));
					}
					// Ends with no arrow entered get no total cells.
					if(!sheet.endHasBegun(d, e)) continue;
					// On an all-6-arrow sheet this puts the end total at left+7, hits and golds at
					// left+9 and left+10, and the running total at left+11.
					addCell(cells, left + arrows + 1, top + e + 1, sheet.getEndArrowScore(d, e));
					for(int t=0; t<sheet.getNumTotalsTypesBetweenEndTotalAndProgTotal(); t++)
					{
						addCell(cells, left + arrows + 3 + t, top + e + 1, sheet.getThisTotalBetweenEndTotalAndProgTotal(t, d, e));
					}
					addCell(cells, left + arrows + 3 + sheet.getNumTotalsTypesBetweenEndTotalAndProgTotal(), top + e + 1, sheet.getProgTotal(d, e));
					// getSetPointsForEnd is -1 except on set-point sheets once both sides have
					// completed the end.
					if(sheet.getSetPointsForEnd(d, e) != -1) addCell(cells, left + arrows + 5, top + e + 1, sheet.getSetPointsForEnd(d, e));
				}
			}

			int finalTop = sheet.getFinalTableTopOffsetFromTopMargin();
			if(isMatchplay)
			{
				for(int side=0; side<2; side++)
				{
					// -1 means a side has no score or set points yet, so its cell stays empty.
					if(sheet.getTotalTeamScoreOrSetPoints(side) != -1) addCell(cells, 2, finalTop + 2 + side, sheet.getTotalTeamScoreOrSetPoints(side));
				}
				// The X goes in the winning side's row, two or three rows below the final table's
				// top.
				if(sheet.getWinningMatchplayTeamIndex() != -1) addCell(cells, sheet.getWinningTeamColumnIndex() - 1, finalTop + 2 + sheet.getWinningMatchplayTeamIndex(), "X");
			}
			else if(!sheet.isField())
			{
				for(int d=0; d<=sheet.getNumDistances(); d++)
				{
					// The last row holds the totals of the whole round.
					boolean overall = (d == sheet.getNumDistances());
					for(int c=0; c<sheet.getNumFinalTotalsTypes(); c++)
					{
						int total = overall ? sheet.getThisOverallTotalsColumn(c) : sheet.getThisTotalsColumnThisDistance(c, d);
						// -1 comes back for Xs on sheets not scored X to 1, and that cell is left
						// empty.
						if(total != -1) addCell(cells, sheet.getFinalTotalsColumnIndex(c) - 1, finalTop + d + 1, total);
					}
					// The running total of a distance's last end is the distance's total.
					addCell(cells, 9, finalTop + d + 1, overall ? sheet.getOverallTotalScore() : sheet.getProgTotal(d, sheet.getEndsInDistance(d) - 1));
				}
			}

			// write must come before close, and the template and its stream are closed only after
			// the copy is done.
			workbook.write();
			workbook.close();
			template.close();
			templateStream.close();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	private static void addCell(WritableSheet cells, int column, int row, String text) throws Exception
	{
		// Label makes a text cell; jxl takes the column first, then the row.
		cells.addCell(new Label(column, row, text));
	}

	private static void addCell(WritableSheet cells, int column, int row, int number) throws Exception
	{
		// The int overload makes a numeric cell. Arrow scores stay text because they are button
		// labels such as "X" or "M".
		cells.addCell(new jxl.write.Number(column, row, number));
	}

	/** The record, the archers, and each distance's score and counts with the totals. */
	public static boolean saveScoreSheetSummaryToStorage(int shootRecordIndex, int sheetIndex)
	{
		ShootRecord record = ShootRecordManager.getListOfShootRecords().get(shootRecordIndex);
		ScoreSheet sheet = record.getListOfScoreSheets().get(sheetIndex);
		boolean isMatchplay = sheet.isMatchplayIndividuals() || sheet.isMatchplayTeams();
		StringBuilder summary = new StringBuilder();

		summary.append("Record: ").append(record.getRecordDate()).append(" ").append(record.getRecordName()).append("\n");
		summary.append("Round: ").append(sheet.getRoundName()).append(" (").append(ShootRecord.getSheetTypeStringFromIndex(record.getScoreSheetType())).append(")\n");
		for(int team=0; team<(isMatchplay ? 2 : 1); team++)
		{
			// Matchplay sheets list both sides; all other sheets list only team 0.
			summary.append(isMatchplay ? "Side " + (team + 1) + ": " : "Archer: ");
			if(sheet.isMatchplayTeams()) summary.append(sheet.getMatchplayTeamName(team)).append(" - ");
			for(int archer=0; archer<sheet.getNumArchersPerTeam(); archer++)
			{
				summary.append(archer > 0 ? ", " : "").append(sheet.getArcherGivenName(team, archer)).append(" ").append(sheet.getArcherSurname(team, archer));
			}
			summary.append(", club ").append(sheet.getClubName(team)).append(", target ").append(sheet.getTargetNumber(team)).append("\n");
		}

		if(isMatchplay)
		{
			for(int side=0; side<2; side++)
			{
				// Only sheet type 34 scores in set points; -1 is printed while a side has none.
				summary.append("Side ").append(side + 1).append(sheet.hasSetPoints() ? " set points: " : " score: ").append(sheet.getTotalTeamScoreOrSetPoints(side)).append("\n");
			}
			summary.append("Winner: ").append(sheet.getWinningMatchplayTeamIndex() == -1 ? "not decided" : "side " + (sheet.getWinningMatchplayTeamIndex() + 1)).append("\n");
		}
		else
		{
			// The order matches ScoreSheet's count types Xs 0, hits 1, golds 2, so c is passed
			// straight through as the count type.
			String[] countNames = {"Xs", "hits", "golds"};
			for(int d=0; d<=sheet.getNumDistances(); d++)
			{
				boolean overall = (d == sheet.getNumDistances());
				summary.append(overall ? "Total: " : "Distance " + (d + 1) + (sheet.isField() ? "" : " (" + sheet.getDistanceMeters(d) + sheet.getDistanceUnits() + ")") + ": ");
				summary.append(overall ? sheet.getOverallTotalScore() : sheet.getProgTotal(d, sheet.getEndsInDistance(d) - 1));
				for(int c=0; c<countNames.length; c++)
				{
					int count = overall ? sheet.getThisOverallTotalsColumn(c) : sheet.getThisTotalsColumnThisDistance(c, d);
					// A count of -1, such as Xs on sheets not scored X to 1, is left out of the
					// line.
					if(count >= 0) summary.append(", ").append(countNames[c]).append(" ").append(count);
				}
				summary.append("\n");
			}
		}

		try
		{
			// UTF-8 keeps the archer and club names intact.
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(getExportFile(record, sheetIndex, EXPORT_FILE_ENDINGS[2])), "UTF-8");
			out.write(summary.toString());
			out.close();
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/** Zips the exports of every sheet of the record to ArcheryScoreSheets/<folder name>.zip. */
	public static boolean zipCompletedScoreSheets(int shootRecordIndex)
	{
		ShootRecord record = ShootRecordManager.getListOfShootRecords().get(shootRecordIndex);
		try
		{
			// The zip is written beside the record folders, not inside one, so deleting the record
			// folder alone leaves it in place.
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(getStorageFolder(), record.getFolderNameForStorage() + ".zip")));
			for(int i=0; i<record.getNumSheetsInRecord(); i++)
			{
				for(String ending : EXPORT_FILE_ENDINGS)
				{
					// A missing export throws FileNotFoundException, an IOException, so the method
					// returns false.
					File export = getExportFile(record, i, ending);
					// Entries use bare file names, so the archive is flat and each sheet's exports
					// are told apart by their "Sheet<n>" prefix.
					zip.putNextEntry(new ZipEntry(export.getName()));
					InputStream in = new FileInputStream(export);
					byte[] buffer = new byte[8192];
					int length;
					// read returns -1 at the end of the file, and since the buffer is not empty it
					// never returns 0, so the loop stops only there.
					while((length = in.read(buffer)) > 0)
					{
						zip.write(buffer, 0, length);
					}
					in.close();
					zip.closeEntry();
				}
			}
			zip.close();
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}
}
