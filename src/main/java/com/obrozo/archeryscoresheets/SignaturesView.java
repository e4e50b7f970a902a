package com.obrozo.archeryscoresheets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

/** A custom view to handle the display and creation of signatures */
public class SignaturesView extends View
{
	/**
	 * These fields are static and shared by every instance. The path keeps its strokes until
	 * reset() is called.
	 */
	private static Path mSignaturePath = new Path();
	private static Canvas mSignatureCanvas = null;
	private static Bitmap mSignatureBitmap = null;
	private static Paint mSignaturePaint = new Paint();
	private static boolean mEditingSignatureOne = false;
	private static boolean mEditingSignatureTwo = false;

	private int mSideMargin;
	private int mTopOfBox;
	private int mWidthOfBox;
	private int mHeightOfBox;
	private int mSignaturePenThickness;
	private Button mSignatureClearButton;
	private Button mSignatureDoneButton;
	private RelativeLayout mSignatureButtonsLayout;
	private MainActivity mMainActivity;
	private ScoreSheet mScoreSheetToEdit;
	
	/**
	 * Constructor that is called by inflater from xml layout 
	 * @param context
	 * @param attributeSet
	 */
	public SignaturesView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		// stops screen turning off and locking while onscreen sub-menus are open
		setKeepScreenOn(true);
	}

	/**
	 * Initialises the buttons on the signature view. Can only be called after
	 *  the UI has been created and initialised - i.e. from onCreate();
	 * 
	 * @param activity 
	 */
	public void initialiseSignaturesViewButtons(Activity activity)
	{
		// reference to MainActivity
		mMainActivity = (MainActivity) activity;

		mSignatureButtonsLayout = (RelativeLayout) activity.findViewById(R.id.signature_buttons_relative_layout);
		mSignatureDoneButton = (Button) activity.findViewById(R.id.button_done_signature);
		mSignatureClearButton = (Button) activity.findViewById(R.id.button_clear_signature);

		// come out of signature view and change back to the previous view
		mSignatureDoneButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				shrinkAndApplySignatureToSheet(mEditingSignatureOne, mEditingSignatureTwo);
				mMainActivity.setAppVisibleState(2, null);
			}
		});

		// clear current signature
		mSignatureClearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mSignaturePath.reset();
				invalidate();
			}
		});
	}

	/**
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// erase by filling in with white
		mSignatureCanvas.drawColor( Color.WHITE );
		canvas.drawColor( Color.WHITE );

		mSignaturePaint.setStyle(Style.STROKE);
		mSignaturePaint.setStrokeWidth(mSignaturePenThickness);
		// The box is drawn only on the screen canvas. The bitmap receives the path alone.
		canvas.drawRect(mSideMargin,mTopOfBox,mSideMargin + mWidthOfBox,mTopOfBox + mHeightOfBox, mSignaturePaint);

		// This will get the signature path and draw both on the canvas and the bitmap, 
		// this will need the canvas and bitmap to be free of anything else drawn on them.
		mSignatureCanvas.drawPath( getSignaturePath(), mSignaturePaint );
		canvas.drawPath( getSignaturePath(), mSignaturePaint );
	}

	/**
	 * Cuts a thin strip of the image from the area just around where the signature is drawn.
	 * Crop from this so we can set the signature to appear in a standard size without having to
	 * crop from a larger version after it was drawn.
	 */
	private void shrinkAndApplySignatureToSheet(boolean editingSignatureOne, boolean editingSignatureTwo)
	{
		// get the bounds of the signature path to cut out the signature
		RectF bounds = new RectF();
		// With exact set to false, the bounds come from the path's points and do not include the
		// pen thickness.
		mSignaturePath.computeBounds( bounds, false );
		int pathBoundsTop = (int)bounds.top;
		int pathBoundsLeft = (int)bounds.left;
		int pathBoundsWidth = ((int)bounds.right) - (int)bounds.left;
		int pathBoundsHeight =((int)bounds.bottom) - (int)bounds.top;

		// if there is a signature and make sure we are not passing items that would give a divide
		// by zero in the calculation of aspect ratio going on below
		if ((pathBoundsLeft != 0) && (pathBoundsTop != 0) && (pathBoundsWidth != 0) && (pathBoundsHeight != 0))
		{
			// set a margin all the way round the signature to avoid cropping too close when removing the box
			int margin = (Dimensions.getSignaturesHeight(true) / 7);

			// create the cropped signature, crop removes the box and a margin large enough to be sure the box is 
			// not over the signature when we crop it otherwise a black line will appear at an edge when resized
			Bitmap signatureBitmap;
			// Bitmap.createBitmap throws IllegalArgumentException if this rectangle reaches
			// outside mSignatureBitmap.
			signatureBitmap = Bitmap.createBitmap(mSignatureBitmap, (pathBoundsLeft - margin/2), (pathBoundsTop - margin/2), (pathBoundsWidth + margin), (pathBoundsHeight + margin));
			// The full-size bitmap is freed once the crop is taken, so the next entry creates a
			// new one sized to the view.
			freeTheBitmapAndCanvas();

			// set the cropped and resized signature into the cell of the sheet
			// first calculate the aspect ratios of the cropped signature and the signature allocated cell

			// to make the numbers bigger and avoid integer maths truncation errors,
			// multiply both sides by 100 so the smallest numbers become tens rather than ones
			int ratioSignatureToCut = 100*pathBoundsWidth/pathBoundsHeight;
			int ratioSignatureToSheet = 100*Dimensions.getSignatureWidth(false)/Dimensions.getSignaturesHeight(false);
			if (ratioSignatureToCut > ratioSignatureToSheet)
			{
				// the cropped signature is wider so will match the width of the space on the sheet
				if (editingSignatureOne)
				{
					// The width fills the cell, and the height is scaled by the cut's own aspect
					// ratio.
					mScoreSheetToEdit.setSignatureOne(Bitmap.createScaledBitmap(signatureBitmap, Dimensions.getSignatureWidth(false),
							(Dimensions.getSignatureWidth(false)*pathBoundsHeight/pathBoundsWidth), true), true);
				}
				else if (editingSignatureTwo)
				{
					mScoreSheetToEdit.setSignatureTwo(Bitmap.createScaledBitmap(signatureBitmap, Dimensions.getSignatureWidth(false),
							(Dimensions.getSignatureWidth(false)*pathBoundsHeight/pathBoundsWidth), true), true);
				}
			}
			else
			{
				// the cropped signature is taller so will match the height of the space on the sheet
				if (editingSignatureOne)
				{
					mScoreSheetToEdit.setSignatureOne(Bitmap.createScaledBitmap(signatureBitmap,
							(Dimensions.getSignaturesHeight(false)*pathBoundsWidth/pathBoundsHeight), Dimensions.getSignaturesHeight(false), true), true);
				}
				else if (editingSignatureTwo)
				{
					mScoreSheetToEdit.setSignatureTwo(Bitmap.createScaledBitmap(signatureBitmap,
							(Dimensions.getSignaturesHeight(false)*pathBoundsWidth/pathBoundsHeight), Dimensions.getSignaturesHeight(false), true), true);
				}
			}
			// Only the scaled copy is passed to the sheet, so the intermediate crop can be
			// released.
			signatureBitmap.recycle();

			// clear the editing signature flags
			mEditingSignatureOne = false;
			// The flags are cleared only on this branch. After an empty path they keep their
			// values.
			mEditingSignatureTwo = false;
		}
		else
		{
			// there is no signature drawn, so clear the signature on the sheet
			if (editingSignatureOne)
			{
				// In this branch the bitmap and canvas are not freed, and the next
				// showSignaturesView() reuses them.
				mScoreSheetToEdit.setSignatureOne(null, false);
			}
			else if (editingSignatureTwo)
			{
				mScoreSheetToEdit.setSignatureTwo(null, false);
			}
		}
	}

	/** Returns the path the signature is recorded into */
	public static Path getSignaturePath()
	{
		return mSignaturePath;
	}

	/** Frees up the bitmap after closing the signature view
	 * Also sets the mSignatureCanvas to null, which allows
	 * making sure the canvas gets correctly set up the first
	 * time on re-entering the signature view next time.
	 */
	public void freeTheBitmapAndCanvas()
	{
		// try to free up some memory
		mSignatureBitmap.recycle();
		// Setting these to null makes showSignaturesView() build a fresh bitmap and canvas.
		mSignatureBitmap = null;
		mSignatureCanvas = null;
	}

	/**
	 * Calculates the dimensions of the area in which the signature is to be drawn
	 * and the thickness and colour of the pen.
	 */
	private void setBoxAndPenSizes()
	{
		// Worked example: a signature width of 280, a height of 70 and a view 600 wide give a
		// margin of 10, a box top of 420, a box width of 580 and a box height of 70*580/280 = 145.
		// The box keeps the sheet cell's aspect ratio.
		mSideMargin = (Dimensions.getSignatureWidth(true)/28);
		mTopOfBox = (Dimensions.getSignaturesHeight(true)*6);
		mWidthOfBox = this.getWidth() - (2*mSideMargin);
		mHeightOfBox = (Dimensions.getSignaturesHeight(true)*mWidthOfBox)/Dimensions.getSignatureWidth(true);
		mSignaturePenThickness = Dimensions.getSignaturesHeight(true)/7;
		mSignaturePaint.setColor(Color.BLACK);
	}

	/** 
	 * Sets up the flags to say which box of the sheet we are going to draw the signature into 
	 * and sets up the bitmap and canvas then enters the signature view.
	 * 
	 * @param numberToEdit - 1 to edit the first signature, 2 to edit the second signature
	 * @param scoreSheetToEdit
	 */
	public void showSignaturesView(ScoreSheet scoreSheetToEdit, int numberToEdit)
	{
		mScoreSheetToEdit = scoreSheetToEdit;
		String sigStr = "";
		setBoxAndPenSizes();

		// set up the empty bitmap to draw the signature into, then set this
		// into the empty canvas so we draw into it as we draw on the screen
		if (mSignatureBitmap == null)
		{
			// Sized from the view, so the view must already be laid out. A zero width or height
			// makes createBitmap throw.
			mSignatureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
		}
		if (mSignatureCanvas == null)
		{
			mSignatureCanvas = new Canvas( mSignatureBitmap );
		}

		// Any value other than 1 or 2 leaves the flags as they were and the label empty.
		if (numberToEdit == 1)
		{
			mEditingSignatureOne = true;
			mEditingSignatureTwo = false;
			if (scoreSheetToEdit.isMatchplayIndividuals())
			{   
				sigStr = "archer 1";
			}
			else if (scoreSheetToEdit.isMatchplayTeams())
			{    
				sigStr = "team 1";
			}
			else
			{
				sigStr = "archer";
			}
		}
		else if (numberToEdit == 2)
		{
			mEditingSignatureOne = false;
			mEditingSignatureTwo = true;

			if (scoreSheetToEdit.isMatchplayIndividuals())
			{
				sigStr = "archer 2";
			}
			else if (scoreSheetToEdit.isMatchplayTeams())
			{
				sigStr = "team 2";
			}
			else
			{
				sigStr = "witness";
			}
		}

		// set the done button text to name whose signature is being drawn
		mSignatureDoneButton.setText(
				String.format(MainActivity.mContext.getString(R.string.done_drawing_signature), sigStr));

		// clear previous signature from the path so we can reuse the same
		// path to record the data for each new signature
		mSignaturePath.reset();
		mMainActivity.setAppVisibleState(5, null);
	}

	/**
	 * Passes the buttons layout to MainActivity for manipulating visibility etc
	 * @return the buttons layout
	 */
	public RelativeLayout getButtonsLayout()
	{
		return mSignatureButtonsLayout;
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}
}
