package com.obrozo.archeryscoresheets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;

/**
 * One archer's score sheet, or the whole match on a matchplay sheet, where the two "distances" are
 * the two sides. Arrow scores are kept as the score buttons' labels, and every row and column index
 * handed out here is a cell of the 55 x 17 grid that Dimensions converts to pixels.
 */
public class ScoreSheet
{
	/** Ends x arrows per end of each distance, by sheet type index. */
	private static final String[] DISTANCES_FOR_SHEET_TYPE = {
		"5x6 5x6", "6x6 6x6", "12x3 12x3", "5x6 5x6 5x6", "5x6 5x6 5x6 5x6", "6x6 6x6 6x6 6x6", "6x6 6x6 12x3 12x3", "3x6 3x6 3x6 3x6",
		"10x3", "10x3 10x3",
		"12x6 8x6 4x6", "6x6 6x6 6x6", "8x6 8x6", "5x6 5x6 5x6", "8x6 6x6", "8x6 4x6", "4x6 4x6",
		"6x6 6x6 12x3 12x3", "6x6 6x6 6x6 6x6", "6x6 12x3", "3x6 3x6 3x6 3x6", "6x6 6x6", "12x3 12x3", "6x6", "12x3",
		"10x3", "10x3 10x3", "10x6", "12x3 12x3", "12x5",
		"6x6", "6x6 6x6", "6x6", "6x6 6x6",
		"5x3 5x3", "5x3 5x3", "4x4 4x4", "4x6 4x6",
		"12x3 12x3", "12x3 12x3"
	};

	/** 1 = X to 1, 2 = 5-zone, 3 = Worcester, 4 = 10 to 1, 5 = coloured 5-zone, 6 = field 6 to 1. */
	private static final int[] FORMAT_FOR_SHEET_TYPE = {
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		2, 2, 2, 2, 2, 2, 2,
		4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
		3, 5, 5, 4, 4,
		1, 1, 1, 1, 6, 6
	};

	private static final int NUM_AGE_GROUPS = 4;     // R.array.age_options
	private static final int NUM_BOW_TYPES = 4;      // R.array.bowtype_options
	private static final int NUM_BOW_TYPES_FIELD = 3; // R.array.bowtype_options_field
	private static final int NUM_PEG_COLOURS = 4;    // R.array.pegcolour_options

	/** Rows, counted from the top of the sheet, of the peg colour checkboxes below the bow types. */
	public static final int[] FIELD_PEG_COLOUR_ROWINDICES_FOR_SHEET_TYPE = {
		3 + NUM_AGE_GROUPS + NUM_BOW_TYPES_FIELD, 4 + NUM_AGE_GROUPS + NUM_BOW_TYPES_FIELD,
		5 + NUM_AGE_GROUPS + NUM_BOW_TYPES_FIELD, 6 + NUM_AGE_GROUPS + NUM_BOW_TYPES_FIELD
	};

	private static final String[] SCORE_STRINGS = {"X", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "M"};

	/** The highest score of each scoring format (X counts as 10). */
	private static final int[] TOP_SCORE_FOR_FORMAT = {0, 10, 9, 5, 10, 5, 6};

	private static final int COUNT_XS = 0;
	private static final int COUNT_HITS = 1;
	private static final int COUNT_GOLDS = 2;

	private int mSheetTypeIndex;
	private int mSheetIndex;
	private int mNumDistances;
	private int[] mEndsInDistance = new int[4];
	private int[] mArrowsInDistance = new int[4];

	private int[] mTableTopRow = new int[4];
	private int[] mTableLeftColumn = new int[4];
	private int mFinalTableTopRow;

	private String mDate;
	private String mRoundName;
	private String[] mTargets = {" ", " "};
	private String[] mTeamNames = {"", ""};
	private String[][] mGivenNames = {{"", "", ""}, {"", "", ""}};
	private String[][] mSurnames = {{"", "", ""}, {"", "", ""}};
	private String[] mClubNames = {"", ""};
	private int[] mSexIndex = {-1, -1};
	private int[] mAgeGroupIndex = {-1, -1};
	private int[] mBowTypeIndex = {-1, -1};
	private int mPegColourIndex = -1;

	private int[] mDistances = new int[4];
	private int[] mFaceSizes = new int[4];
	private String[][][] mArrowScores;
	private boolean[][][] mRedScores;

	private boolean[][] mShootOff = new boolean[2][3];
	private int mTeamIndexClosestToCentre = -1;

	private Bitmap mSignatureOne = null;
	private Bitmap mSignatureTwo = null;

	/** Set by every change that the next save must write. A new sheet has never been saved. */
	private boolean mDirty = true;

	public ScoreSheet(int sheetTypeIndex, String date, String roundName, String[] targets, int[] distances, int[] faceSizes, int sheetIndex)
	{
		mSheetIndex = sheetIndex;
		mDate = date;
		mRoundName = roundName;
		for(int i=0; i<targets.length && i<2; i++)
		{
			mTargets[i] = targets[i];
		}
		for(int d=0; d<4; d++)
		{
			mDistances[d] = (distances != null && d < distances.length) ? distances[d] : 0;
			mFaceSizes[d] = (faceSizes != null && d < faceSizes.length) ? faceSizes[d] : 0;
		}
		clearArrowScores();
		setSheetType(sheetTypeIndex);
	}

	private void clearArrowScores()
	{
		mArrowScores = new String[4][12][6];
		mRedScores = new boolean[4][12][6];
		for(String[][] distance : mArrowScores)
		{
			for(String[] end : distance)
			{
				Arrays.fill(end, " ");
			}
		}
	}

	/**
	 * Reads the type's distances and lays the sheet out: the header, then the distance tables one
	 * under another (tables of 3 arrows an end two side by side), then the final table. Below each
	 * table one row holds its ongoing totals and the next table's face size.
	 */
	private void setSheetType(int sheetTypeIndex)
	{
		mSheetTypeIndex = sheetTypeIndex;
		String[] tables = DISTANCES_FOR_SHEET_TYPE[sheetTypeIndex].split(" ");
		mNumDistances = tables.length;
		for(int d=0; d<mNumDistances; d++)
		{
			mEndsInDistance[d] = Integer.parseInt(tables[d].split("x")[0]);
			mArrowsInDistance[d] = Integer.parseInt(tables[d].split("x")[1]);
		}

		int row = getRoundAndDateRowIndex(isMatchplay() ? 1 : 0) + 1;
		for(int d=0; d<mNumDistances; d++)
		{
			mTableTopRow[d] = row;
			mTableLeftColumn[d] = 0;
			int ends = mEndsInDistance[d];
			if(!isMatchplay() && mArrowsInDistance[d] == 3 && d+1 < mNumDistances && mArrowsInDistance[d+1] == 3)
			{
				d++;
				mTableTopRow[d] = row;
				mTableLeftColumn[d] = 8;
				ends = Math.max(ends, mEndsInDistance[d]);
			}
			row += ends + 2;
		}
		mFinalTableTopRow = row;
	}

	//---------------------------------------------------------------------------------
	// ---SHEET TYPE
	//---------------------------------------------------------------------------------
	public int getScoringFormat()
	{
		return FORMAT_FOR_SHEET_TYPE[mSheetTypeIndex];
	}

	public String getDistanceUnits()
	{
		return ((mSheetTypeIndex >= 10 && mSheetTypeIndex <= 16) || (mSheetTypeIndex >= 25 && mSheetTypeIndex <= 33)) ? "yd" : "m";
	}

	public String getFaceSizeUnits()
	{
		return "cm";
	}

	public boolean isClout()
	{
		return mSheetTypeIndex >= 30 && mSheetTypeIndex <= 33;
	}

	public boolean isMatchplayIndividuals()
	{
		return mSheetTypeIndex == 34 || mSheetTypeIndex == 35;
	}

	public boolean isMatchplayTeams()
	{
		return mSheetTypeIndex == 36 || mSheetTypeIndex == 37;
	}

	private boolean isMatchplay()
	{
		return isMatchplayIndividuals() || isMatchplayTeams();
	}

	public boolean isField()
	{
		return mSheetTypeIndex == 38 || mSheetTypeIndex == 39;
	}

	public boolean hasSetPoints()
	{
		return mSheetTypeIndex == 34;
	}

	public int getNumArchersPerTeam()
	{
		return (mSheetTypeIndex == 37) ? 3 : ((mSheetTypeIndex == 36) ? 2 : 1);
	}

	/** The type with the same arrows shot 3 instead of 6 an end, or the other way round; -1 if none. */
	public int getAlternativeSheetType(int sheetTypeIndex)
	{
		switch(sheetTypeIndex)
		{
		case 1: return 2;
		case 2: return 1;
		case 21: return 22;
		case 22: return 21;
		case 23: return 24;
		case 24: return 23;
		}
		return -1;
	}

	/** Every distance keeps its arrows, red flags included, in the order they were shot. */
	public void convertToAlternativeSheetType()
	{
		int newSheetTypeIndex = getAlternativeSheetType(mSheetTypeIndex);
		if(newSheetTypeIndex == -1) return;

		String[][][] oldScores = mArrowScores;
		boolean[][][] oldRed = mRedScores;
		int[] oldEnds = mEndsInDistance.clone();
		int[] oldArrows = mArrowsInDistance.clone();
		clearArrowScores();
		setSheetType(newSheetTypeIndex);

		// Both types shoot the same number of arrows, so arrow k of a distance keeps its place.
		for(int d=0; d<mNumDistances; d++)
		{
			for(int k=0; k<oldEnds[d]*oldArrows[d]; k++)
			{
				mArrowScores[d][k / mArrowsInDistance[d]][k % mArrowsInDistance[d]] = oldScores[d][k / oldArrows[d]][k % oldArrows[d]];
				mRedScores[d][k / mArrowsInDistance[d]][k % mArrowsInDistance[d]] = oldRed[d][k / oldArrows[d]][k % oldArrows[d]];
			}
		}
		mDirty = true;
	}

	public int getNumDistances()
	{
		return mNumDistances;
	}

	public int getEndsInDistance(int distanceIndex)
	{
		return mEndsInDistance[distanceIndex];
	}

	public int getEndArrowsInDistance(int distanceIndex)
	{
		return mArrowsInDistance[distanceIndex];
	}

	//---------------------------------------------------------------------------------
	// ---CHANGED FLAG
	//---------------------------------------------------------------------------------
	public void setDirtyFlag()
	{
		mDirty = true;
	}

	public boolean isDirty()
	{
		return mDirty;
	}

	public void clearDirtyFlag()
	{
		mDirty = false;
	}

	private void markChanged(boolean changed)
	{
		if(changed) mDirty = true;
	}

	//---------------------------------------------------------------------------------
	// ---ARCHER DETAILS
	//---------------------------------------------------------------------------------
	private static boolean textIsValid(String text)
	{
		return text != null && text.trim().length() > 0;
	}

	public static boolean archerGivenNameIsValid(String name)
	{
		return textIsValid(name);
	}

	public static boolean archerSurnameIsValid(String name)
	{
		return textIsValid(name);
	}

	public static boolean clubIsValid(String club)
	{
		return textIsValid(club);
	}

	public static boolean teamNameIsValid(String teamName)
	{
		return textIsValid(teamName);
	}

	public String getDate()
	{
		return mDate;
	}

	public String getRoundName()
	{
		return mRoundName;
	}

	public void setRoundName(String roundName, boolean changed)
	{
		mRoundName = roundName;
		markChanged(changed);
	}

	public String getTargetNumber(int teamIndex)
	{
		return mTargets[teamIndex];
	}

	public void setTargetNumber(String target, int teamIndex, boolean changed)
	{
		mTargets[teamIndex] = target;
		markChanged(changed);
	}

	public String getMatchplayTeamName(int teamIndex)
	{
		return mTeamNames[teamIndex];
	}

	public void setMatchplayTeamName(String teamName, int teamIndex, boolean changed)
	{
		mTeamNames[teamIndex] = teamName;
		markChanged(changed);
	}

	public String getArcherGivenName(int teamIndex, int archerIndex)
	{
		return mGivenNames[teamIndex][archerIndex];
	}

	public void setArcherGivenName(String name, int teamIndex, int archerIndex, boolean changed)
	{
		mGivenNames[teamIndex][archerIndex] = name;
		markChanged(changed);
	}

	public String getArcherSurname(int teamIndex, int archerIndex)
	{
		return mSurnames[teamIndex][archerIndex];
	}

	public void setArcherSurname(String name, int teamIndex, int archerIndex, boolean changed)
	{
		mSurnames[teamIndex][archerIndex] = name;
		markChanged(changed);
	}

	public String getClubName(int teamIndex)
	{
		return mClubNames[teamIndex];
	}

	public void setClubName(String club, int teamIndex, boolean changed)
	{
		mClubNames[teamIndex] = club;
		markChanged(changed);
	}

	public int getArcherSexIndex(int teamIndex)
	{
		return mSexIndex[teamIndex];
	}

	public void setArcherSexIndex(int sexIndex, int teamIndex, boolean changed)
	{
		mSexIndex[teamIndex] = sexIndex;
		markChanged(changed);
	}

	public int getArcherAgeGroupIndex(int teamIndex)
	{
		return mAgeGroupIndex[teamIndex];
	}

	public void setArcherAgeGroupIndex(int ageGroupIndex, int teamIndex, boolean changed)
	{
		mAgeGroupIndex[teamIndex] = ageGroupIndex;
		markChanged(changed);
	}

	public int getArcherBowTypeIndex(int teamIndex)
	{
		return mBowTypeIndex[teamIndex];
	}

	public void setArcherBowTypeIndex(int bowTypeIndex, int teamIndex, boolean changed)
	{
		mBowTypeIndex[teamIndex] = bowTypeIndex;
		markChanged(changed);
	}

	public int getArcherPegColourIndex()
	{
		return mPegColourIndex;
	}

	public void setArcherPegColourIndex(int pegColourIndex, boolean changed)
	{
		mPegColourIndex = pegColourIndex;
		markChanged(changed);
	}

	public int getNumAgeGroups()
	{
		return NUM_AGE_GROUPS;
	}

	public int getNumBowTypes()
	{
		return isField() ? NUM_BOW_TYPES_FIELD : NUM_BOW_TYPES;
	}

	public int getNumPegColours()
	{
		return NUM_PEG_COLOURS;
	}

	//---------------------------------------------------------------------------------
	// ---DISTANCES AND SIGNATURES
	//---------------------------------------------------------------------------------
	public int getDistanceMeters(int distanceIndex)
	{
		return mDistances[distanceIndex];
	}

	public void setDistanceMeters(int distanceIndex, int distance, boolean changed)
	{
		mDistances[distanceIndex] = distance;
		markChanged(changed);
	}

	public int getFaceSize(int distanceIndex)
	{
		return mFaceSizes[distanceIndex];
	}

	public void setFaceSize(int distanceIndex, int faceSize, boolean changed)
	{
		mFaceSizes[distanceIndex] = faceSize;
		markChanged(changed);
	}

	public Bitmap getSignatureOne()
	{
		return mSignatureOne;
	}

	public void setSignatureOne(Bitmap signature, boolean changed)
	{
		mSignatureOne = signature;
		markChanged(changed);
	}

	public Bitmap getSignatureTwo()
	{
		return mSignatureTwo;
	}

	public void setSignatureTwo(Bitmap signature, boolean changed)
	{
		mSignatureTwo = signature;
		markChanged(changed);
	}

	//---------------------------------------------------------------------------------
	// ---ARROW SCORES AND TOTALS
	//---------------------------------------------------------------------------------
	/** A score is a score button's label; a blank (what the delete button writes) only counts when accepted. */
	public static boolean arrowScoreStringIsValid(String score, boolean acceptBlank)
	{
		if(score == null) return false;
		if(score.trim().length() == 0) return acceptBlank;
		for(String validScore : SCORE_STRINGS)
		{
			if(validScore.equals(score)) return true;
		}
		return false;
	}

	private static int getArrowValue(String score)
	{
		if(!arrowScoreStringIsValid(score, false) || score.equals("M")) return 0;
		if(score.equals("X")) return 10;
		return Integer.parseInt(score);
	}

	public String getArrowScore(int distanceIndex, int endIndex, int arrowIndex)
	{
		return mArrowScores[distanceIndex][endIndex][arrowIndex];
	}

	public void setArrowScore(int distanceIndex, int endIndex, int arrowIndex, String score, boolean red, boolean changed)
	{
		mArrowScores[distanceIndex][endIndex][arrowIndex] = score;
		mRedScores[distanceIndex][endIndex][arrowIndex] = red;
		markChanged(changed);
	}

	public boolean highlightScoreInRed(int distanceIndex, int endIndex, int arrowIndex)
	{
		return mRedScores[distanceIndex][endIndex][arrowIndex];
	}

	public int getEndArrowScore(int distanceIndex, int endIndex)
	{
		int total = 0;
		for(int a=0; a<mArrowsInDistance[distanceIndex]; a++)
		{
			total += getArrowValue(mArrowScores[distanceIndex][endIndex][a]);
		}
		return total;
	}

	/** The running total of the distance up to and including this end. */
	public int getProgTotal(int distanceIndex, int endIndex)
	{
		int total = 0;
		for(int e=0; e<=endIndex; e++)
		{
			total += getEndArrowScore(distanceIndex, e);
		}
		return total;
	}

	public int getOverallTotalScore()
	{
		int total = 0;
		for(int d=0; d<mNumDistances; d++)
		{
			total += getProgTotal(d, mEndsInDistance[d]-1);
		}
		return total;
	}

	private int countArrowsEntered(int distanceIndex, int endIndex)
	{
		int count = 0;
		for(int a=0; a<mArrowsInDistance[distanceIndex]; a++)
		{
			if(arrowScoreStringIsValid(mArrowScores[distanceIndex][endIndex][a], false)) count++;
		}
		return count;
	}

	public boolean endHasBegun(int distanceIndex, int endIndex)
	{
		return countArrowsEntered(distanceIndex, endIndex) > 0;
	}

	private boolean endIsComplete(int distanceIndex, int endIndex)
	{
		return countArrowsEntered(distanceIndex, endIndex) == mArrowsInDistance[distanceIndex];
	}

	public boolean highlightEndTotalInYellow(int distanceIndex, int endIndex)
	{
		return endHasBegun(distanceIndex, endIndex) && !endIsComplete(distanceIndex, endIndex);
	}

	/** Xs are counted on X to 1 sheets only; golds are X and 10 there, 10 and 9 on 10 to 1 sheets, else the top score. */
	private int countInEnd(int countType, int distanceIndex, int endIndex)
	{
		int count = 0;
		for(int a=0; a<mArrowsInDistance[distanceIndex]; a++)
		{
			String score = mArrowScores[distanceIndex][endIndex][a];
			if(!arrowScoreStringIsValid(score, false)) continue;
			boolean counts;
			switch(countType)
			{
			case COUNT_XS:
				counts = score.equals("X");
				break;
			case COUNT_HITS:
				counts = !score.equals("M");
				break;
			default:
				switch(getScoringFormat())
				{
				case 1: counts = score.equals("X") || score.equals("10"); break;
				case 4: counts = score.equals("10") || score.equals("9"); break;
				default: counts = score.equals(Integer.toString(TOP_SCORE_FOR_FORMAT[getScoringFormat()])); break;
				}
			}
			if(counts) count++;
		}
		return count;
	}

	/** The count over these distances; -1 for the Xs of sheets that are not scored X to 1. */
	private int countInDistances(int countType, int firstDistanceIndex, int lastDistanceIndex)
	{
		if(countType == COUNT_XS && getScoringFormat() != 1) return -1;
		int count = 0;
		for(int d=firstDistanceIndex; d<=lastDistanceIndex; d++)
		{
			for(int e=0; e<mEndsInDistance[d]; e++)
			{
				count += countInEnd(countType, d, e);
			}
		}
		return count;
	}

	/** Hits and golds of each end, on sheets whose ends all hold 6 arrows. */
	public int getNumTotalsTypesBetweenEndTotalAndProgTotal()
	{
		if(isMatchplay()) return 0;
		for(int d=0; d<mNumDistances; d++)
		{
			if(mArrowsInDistance[d] != 6) return 0;
		}
		return 2;
	}

	public int getThisTotalBetweenEndTotalAndProgTotal(int totalIndex, int distanceIndex, int endIndex)
	{
		return countInEnd((totalIndex == 0) ? COUNT_HITS : COUNT_GOLDS, distanceIndex, endIndex);
	}

	/** Below each table: Xs, hits and golds of the distance (field sheets add both distances up). */
	public int getNumOngoingTotalsTypes()
	{
		return isMatchplay() ? 0 : 3;
	}

	public int getThisOngoingTotalThisDistance(int totalIndex, int distanceIndex)
	{
		// ScoreSheetsView draws slot n at column arrows - 4 + 2n of the table (2 further right on
		// field sheets), which for 3 arrows an end leaves no room for the first slot.
		if(mArrowsInDistance[distanceIndex] - 4 + (isField() ? 2 : 0) + totalIndex*2 < 0) return -1;
		return countInDistances(totalIndex, distanceIndex, distanceIndex);
	}

	public int getNumFinalTotalsTypes()
	{
		return (isMatchplay() || isField()) ? 0 : 3;
	}

	public int getThisTotalsColumnThisDistance(int totalsColumn, int distanceIndex)
	{
		return countInDistances(totalsColumn, distanceIndex, distanceIndex);
	}

	public int getThisOverallTotalsColumn(int totalsColumn)
	{
		return countInDistances(totalsColumn, 0, mNumDistances-1);
	}

	//---------------------------------------------------------------------------------
	// ---MATCHPLAY
	//---------------------------------------------------------------------------------
	/** 2 for the end won, 1 for a tied end, 0 for the end lost; -1 until both sides complete it. */
	public int getSetPointsForEnd(int sideIndex, int endIndex)
	{
		if(!hasSetPoints() || !endIsComplete(0, endIndex) || !endIsComplete(1, endIndex)) return -1;
		int score = getEndArrowScore(sideIndex, endIndex);
		int otherScore = getEndArrowScore(1 - sideIndex, endIndex);
		return (score > otherScore) ? 2 : ((score == otherScore) ? 1 : 0);
	}

	/** The set points on a sheet with sets, else the score; -1 while there is none. */
	public int getTotalTeamScoreOrSetPoints(int sideIndex)
	{
		int total = -1;
		for(int e=0; e<mEndsInDistance[sideIndex]; e++)
		{
			if(!hasSetPoints() && endHasBegun(sideIndex, e))
			{
				return getProgTotal(sideIndex, mEndsInDistance[sideIndex]-1);
			}
			if(getSetPointsForEnd(sideIndex, e) != -1)
			{
				total = Math.max(total, 0) + getSetPointsForEnd(sideIndex, e);
			}
		}
		return total;
	}

	private boolean allEndsComplete()
	{
		for(int d=0; d<mNumDistances; d++)
		{
			for(int e=0; e<mEndsInDistance[d]; e++)
			{
				if(!endIsComplete(d, e)) return false;
			}
		}
		return true;
	}

	/** A tie after every end: 5-5 in sets, or equal scores. */
	public boolean isShootOffRequired()
	{
		return isMatchplay() && allEndsComplete() && getTotalTeamScoreOrSetPoints(0) == getTotalTeamScoreOrSetPoints(1);
	}

	public boolean getShootOff(int teamIndex, int archerIndex)
	{
		return mShootOff[teamIndex][archerIndex];
	}

	public void setShootOff(boolean ticked, int teamIndex, int archerIndex, boolean changed)
	{
		mShootOff[teamIndex][archerIndex] = ticked;
		markChanged(changed);
	}

	public int getShootOffTotal(int teamIndex)
	{
		int total = 0;
		for(int a=0; a<getNumArchersPerTeam(); a++)
		{
			if(mShootOff[teamIndex][a]) total++;
		}
		return total;
	}

	public boolean isClosestToCentreRequired()
	{
		return isShootOffRequired() && getShootOffTotal(0) == getShootOffTotal(1);
	}

	public int getTeamIndexClosestToCentre()
	{
		return mTeamIndexClosestToCentre;
	}

	public void setTeamIndexClosestToCentre(int teamIndex, boolean changed)
	{
		mTeamIndexClosestToCentre = teamIndex;
		markChanged(changed);
	}

	public boolean isShootOffCompleteOrNotRequired()
	{
		return !isShootOffRequired() || getWinningMatchplayTeamIndex() != -1;
	}

	/** The side that won the match, or -1 until a winner is decided. */
	public int getWinningMatchplayTeamIndex()
	{
		if(!isMatchplay()) return -1;
		int total0 = getTotalTeamScoreOrSetPoints(0);
		int total1 = getTotalTeamScoreOrSetPoints(1);
		if(hasSetPoints() && (total0 >= 6 || total1 >= 6)) return (total0 >= 6) ? 0 : 1;
		if(!allEndsComplete()) return -1;
		if(total0 != total1) return (total0 > total1) ? 0 : 1;
		if(getShootOffTotal(0) != getShootOffTotal(1)) return (getShootOffTotal(0) > getShootOffTotal(1)) ? 0 : 1;
		return mTeamIndexClosestToCentre;
	}

	//---------------------------------------------------------------------------------
	// ---COMPLETENESS AND TEST DATA
	//---------------------------------------------------------------------------------
	public boolean readyToSubmit()
	{
		for(int team=0; team<(isMatchplay() ? 2 : 1); team++)
		{
			for(int archer=0; archer<getNumArchersPerTeam(); archer++)
			{
				if(!archerGivenNameIsValid(mGivenNames[team][archer]) || !archerSurnameIsValid(mSurnames[team][archer])) return false;
			}
			if(!clubIsValid(mClubNames[team]) || (isMatchplayTeams() && !teamNameIsValid(mTeamNames[team]))) return false;
			if((getCheckboxMaleFemaleRowIndex(0) != -1 && mSexIndex[team] < 0) || mAgeGroupIndex[team] < 0 || mBowTypeIndex[team] < 0) return false;
		}
		if((isField() && mPegColourIndex < 0) || mSignatureOne == null || mSignatureTwo == null) return false;

		if(isMatchplay()) return getWinningMatchplayTeamIndex() != -1;

		for(int d=0; d<mNumDistances; d++)
		{
			if(!isField() && mDistances[d] <= 0) return false;
			for(int e=0; e<mEndsInDistance[d]; e++)
			{
				if(!endIsComplete(d, e)) return false;
			}
		}
		return true;
	}

	/**
	 * Fills every arrow with scores of the sheet's format (on matchplay sheets the first side wins
	 * every end), every distance and face size still 0, and both signatures.
	 */
	public void autoCompleteWithDummyData()
	{
		// SCORE_STRINGS holds X at 0 and score n at 11 - n.
		int firstScore = (getScoringFormat() == 1) ? 0 : 11 - TOP_SCORE_FOR_FORMAT[getScoringFormat()];
		for(int d=0; d<mNumDistances; d++)
		{
			for(int e=0; e<mEndsInDistance[d]; e++)
			{
				for(int a=0; a<mArrowsInDistance[d]; a++)
				{
					int pick = isMatchplay() ? d + 1 : (d + e + a + mSheetIndex) % 3;
					// 5-zone sheets score odd numbers only.
					mArrowScores[d][e][a] = SCORE_STRINGS[firstScore + ((getScoringFormat() == 2) ? 2*pick : pick)];
				}
			}
			if(!isField() && mDistances[d] == 0) mDistances[d] = isMatchplay() ? 70 : 90 - 20*d;
			if(!isField() && mFaceSizes[d] == 0) mFaceSizes[d] = 80;
		}
		mSignatureOne = drawDummySignature();
		mSignatureTwo = drawDummySignature();
		mDirty = true;
	}

	private static Bitmap drawDummySignature()
	{
		int width = Dimensions.getSignatureWidth(false);
		int height = Dimensions.getSignaturesHeight(false);
		Bitmap signature = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(signature);
		canvas.drawColor(Color.WHITE);
		Paint pen = new Paint();
		pen.setColor(Color.BLACK);
		pen.setStrokeWidth(height / 12);
		canvas.drawLine(width / 10, height * 3 / 4, width * 9 / 10, height / 4, pen);
		return signature;
	}

	//---------------------------------------------------------------------------------
	// ---GEOMETRY: ROWS AND COLUMNS OF THE DIMENSIONS GRID
	//---------------------------------------------------------------------------------
	/**
	 * The header holds a block for each side: its team name row (matchplay only), archer names,
	 * club and target, and at the block's foot round and date. The first block reaches down past
	 * the last checkbox row, so that a touch on a checkbox opens the archer details.
	 */
	private int getHeaderBlockTopRow(int teamIndex)
	{
		return isMatchplay() ? teamIndex * getRoundAndDateRowIndex(0) : -1;
	}

	public int getArcherNameRowIndex(int teamIndex, int archerIndex)
	{
		return getHeaderBlockTopRow(teamIndex) + 2 + archerIndex;
	}

	public int getClubAndTargetRowIndex(int teamIndex)
	{
		return getHeaderBlockTopRow(teamIndex) + getNumArchersPerTeam() + 2;
	}

	public int getRoundAndDateRowIndex(int teamIndex)
	{
		if(teamIndex == 1) return getClubAndTargetRowIndex(1) + 1;
		return isField() ? FIELD_PEG_COLOUR_ROWINDICES_FOR_SHEET_TYPE[NUM_PEG_COLOURS-1] : getCheckboxBowTypeRowIndex(NUM_BOW_TYPES-1);
	}

	public int getNameClubAndRoundColumnIndex()
	{
		return 1;
	}

	public int getTargetAndDateColumnIndex()
	{
		return 15;
	}

	/** One checkbox column for each side, left of the target and date. */
	public int getNumCheckboxColumns()
	{
		return isMatchplay() ? 2 : 1;
	}

	public int getCheckboxColumnIndex(int columnIndex)
	{
		return 14 - getNumCheckboxColumns() + columnIndex;
	}

	/** The checkbox rows are counted from the top of the sheet. -1: the sheet has no male/female box. */
	public int getCheckboxMaleFemaleRowIndex(int sexIndex)
	{
		return (mSheetTypeIndex == 36) ? -1 : 1 + sexIndex;
	}

	public int getCheckboxAgeGroupRowIndex(int ageGroupIndex)
	{
		return 3 + ageGroupIndex;
	}

	public int getCheckboxBowTypeRowIndex(int bowTypeIndex)
	{
		return 3 + NUM_AGE_GROUPS + bowTypeIndex;
	}

	public int getDistanceTopOffsetFromTopMargin(int distanceIndex)
	{
		return mTableTopRow[distanceIndex];
	}

	public int getDistanceLeftOffsetFromLeftMargin(int distanceIndex)
	{
		return mTableLeftColumn[distanceIndex];
	}

	public int getFinalTableTopOffsetFromTopMargin()
	{
		return mFinalTableTopRow;
	}

	/** Xs, hits and golds stand left of the final table's score column. */
	public int getFinalTotalsColumnIndex(int totalsColumn)
	{
		return 4 + 2*totalsColumn;
	}

	/** The matchplay result row: total in columns 2-3, a shoot-off box per archer, their total, closest to centre, winner. */
	public int getShootOffColumnIndex(int archerIndex)
	{
		return 5 + archerIndex;
	}

	public int getShootOffTotalColumnIndex()
	{
		return (getNumArchersPerTeam() > 1) ? 5 + getNumArchersPerTeam() : -1;
	}

	public int getClosestToCentreColumnIndex()
	{
		return 5 + getNumArchersPerTeam() + ((getNumArchersPerTeam() > 1) ? 1 : 0);
	}

	public int getWinningTeamColumnIndex()
	{
		return getClosestToCentreColumnIndex() + 1;
	}
}
