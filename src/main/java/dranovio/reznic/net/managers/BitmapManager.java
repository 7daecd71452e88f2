/*
 * Holds decoded images for the game's screens in one shared, lazily created instance whose public
 * fields drawing code reads directly. loadOnStart decodes the background and the seventeen
 * loading-animation frames. load decodes the icons, buttons and nine-patch headers, then composes
 * domino tiles from seven half images per size. Full-size tiles go into a list in triangular
 * order, and small ones go into two maps keyed by Domino, one horizontal and one upright. onStop
 * drops or empties most of what the loads filled, so load has to run again before tiles are read.
 */
package dranovio.reznic.net.managers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import dranovio.reznic.net.R;
import dranovio.reznic.net.core.Domino;
import dranovio.reznic.net.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class BitmapManager {
	private static BitmapManager instance;
	
	public Drawable backgroundBitmap;
	public Drawable dominoBgBitmap;
	
	public Bitmap iconContinueNormal;
	public Bitmap iconContinuePressed;
	public Bitmap iconSoundOn;
	public Bitmap iconSoundOff;
	public Bitmap iconMenuNormal;
	public Bitmap iconMenuPressed;
	
	public Bitmap fbPostImage;
	
	public Bitmap buttonNormalBitmap;
	public Bitmap buttonPressedBitmap;
	public Bitmap chatBtnNormalBitmap;
	public Bitmap chatBtnPressedBitmap;
	public Bitmap chatBtnUnreadBitmap;
	public NinePatchDrawable headerBg;
	public NinePatchDrawable headerNameBg;
	public Bitmap gameHeaderLineBitmap;
	public Bitmap gameOverLogoBitmap;
	public Bitmap gameOverBlocBitmap;
	public Bitmap movePlayerArrowBitmap;
	public Bitmap totalsBitmap;
	public Bitmap drawNormalBitmap;
	public Bitmap drawPressedBitmap;
	public Bitmap drawDisableBitmap;
	public Bitmap deckRemainBitmap;
	public Bitmap arrow;
	
	//полные для игры
	public ArrayList<Bitmap> dominoBitmap;
	/**
	 * Small tiles lying on their side, w*2 wide and w tall. Each is keyed by Domino(a, b), with
	 * a's half on the left and b's half, turned 180 degrees, on the right.
	 */
	public HashMap<Domino, Bitmap> dominoSmallHorizontBitmap;
	/**
	 * Small upright tiles, w wide and w*2 tall. Each is keyed by Domino(a, b), with a's half at
	 * the bottom and b's half at the top, the two turned a quarter turn in opposite directions.
	 */
	public HashMap<Domino, Bitmap> dominoSmallVerticalBitmap;
	
	public Bitmap logoBitmap;
	
	/**
	 * Filled from domino_n0 through domino_n6 in that order, so a list index equals the digit in
	 * the resource name.
	 */
	public ArrayList<Bitmap> mugginsDominoBitmap;
	
	/**
	 * Animation frames in order load01 to load17, refilled by loadOnStart.
	 */
	public ArrayList<Bitmap> loading = new ArrayList<Bitmap>();
	
	/**
	 * Twice the height of a full-size half image, set by load.
	 */
	public int dominoH;
	/**
	 * Width of a full-size half image, which is also the width of every full tile.
	 */
	public int dominoW;
	
	/**
	 * Side of one small half square: horizontal small tiles are twice this wide, upright ones
	 * twice this tall.
	 */
	public int smallDominoW;

	private BitmapManager() {
	}

	/**
	 * Only instance creation is guarded; load and onStop write the public fields with no locking.
	 */
	public static synchronized BitmapManager getInstance() {
		if (instance == null) {
			instance = new BitmapManager();
		}
		return instance;
	}

	/**
	 * Wraps a bitmap in a NinePatchDrawable using the chunk the resource compiler keeps with
	 * .9.png images; the empty Rect gives no padding and the name is null.
	 */
	public static NinePatchDrawable create9Patch(Resources res, Bitmap srcImage) {
		byte[] chunk = srcImage.getNinePatchChunk();
		// When the bitmap carries no valid chunk this returns null, and headerBg or headerNameBg
		// is then null for callers.
		if (NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(res, srcImage, chunk, new Rect(), null);
		} else {
			return null;
		}
	}
	
	/**
	 * Clearing first keeps repeated calls from stacking further copies of the 17 frames.
	 */
	public void loadOnStart(Resources res){
		backgroundBitmap = res.getDrawable(R.drawable.bg);
		loading.clear();
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load01));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load02));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load03));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load04));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load05));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load06));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load07));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load08));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load09));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load10));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load11));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load12));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load13));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load14));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load15));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load16));
		loading.add(BitmapFactory.decodeResource(res, R.drawable.load17));
		
	}
	
	/**
	 * Each call makes new lists and maps, replacing those of an earlier call.
	 * BitmapFactory.decodeResource returns null for an image it cannot decode, and the getWidth
	 * calls below then throw the declared NullPointerException.
	 */
	public void load(Resources res) throws NullPointerException {
		iconContinueNormal = BitmapFactory.decodeResource(res, R.drawable.icon_continue_normal);
		iconContinuePressed = BitmapFactory.decodeResource(res, R.drawable.icon_continue_pressed);
		iconSoundOn = BitmapFactory.decodeResource(res, R.drawable.icon_sound_on);
		iconSoundOff = BitmapFactory.decodeResource(res, R.drawable.icon_sound_off);
		iconMenuNormal = BitmapFactory.decodeResource(res, R.drawable.icon_menu_normal);
		iconMenuPressed = BitmapFactory.decodeResource(res, R.drawable.icon_menu_pressed);
		
		fbPostImage = BitmapFactory.decodeResource(res, R.drawable.fb_post);
		
		buttonNormalBitmap = BitmapFactory.decodeResource(res, R.drawable.menu_button_normal);
		buttonPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.menu_button_pressed);
		
		chatBtnPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.chat_pressed);
		chatBtnNormalBitmap = BitmapFactory.decodeResource(res, R.drawable.chat_normal);
		chatBtnUnreadBitmap = BitmapFactory.decodeResource(res, R.drawable.chat_message);
		
		// Decoded with BitmapFactory so the nine-patch chunk stays on the bitmap for create9Patch.
		headerBg = create9Patch(res, BitmapFactory.decodeResource(res, R.drawable.header_deck_bg));
		headerNameBg = create9Patch(res, BitmapFactory.decodeResource(res, R.drawable.header_name_bg));
		
		dominoBgBitmap = res.getDrawable(R.drawable.low_box);
		
		gameHeaderLineBitmap = BitmapFactory.decodeResource(res, R.drawable.grid_line);
		
		drawNormalBitmap = BitmapFactory.decodeResource(res, R.drawable.draw_normal);
		drawPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.draw_pressed);
		drawDisableBitmap =  BitmapFactory.decodeResource(res, R.drawable.draw_disabled);
		deckRemainBitmap =  BitmapFactory.decodeResource(res, R.drawable.deck_icon);
		
		arrow =  BitmapFactory.decodeResource(res, R.drawable.dominoe_arrow);
		
		gameOverLogoBitmap = BitmapFactory.decodeResource(res, R.drawable.gameover_logo);
		gameOverBlocBitmap = BitmapFactory.decodeResource(res, R.drawable.block);
		
		mugginsDominoBitmap = new ArrayList<Bitmap>();
		mugginsDominoBitmap.add(BitmapFactory.decodeResource(res, R.drawable.domino_n0));
		mugginsDominoBitmap.add(BitmapFactory.decodeResource(res, R.drawable.domino_n1));
		mugginsDominoBitmap.add(BitmapFactory.decodeResource(res, R.drawable.domino_n2));
		mugginsDominoBitmap.add(BitmapFactory.decodeResource(res, R.drawable.domino_n3));
		mugginsDominoBitmap.add(BitmapFactory.decodeResource(res, R.drawable.domino_n4));
		mugginsDominoBitmap.add(BitmapFactory.decodeResource(res, R.drawable.domino_n5));
		mugginsDominoBitmap.add(BitmapFactory.decodeResource(res, R.drawable.domino_n6));
		
		//Большие
		
		Bitmap domino0 = BitmapFactory.decodeResource(res, R.drawable.domino0);
		Bitmap domino1 = BitmapFactory.decodeResource(res, R.drawable.domino1);
		Bitmap domino2 = BitmapFactory.decodeResource(res, R.drawable.domino2);
		Bitmap domino3 = BitmapFactory.decodeResource(res, R.drawable.domino3);
		Bitmap domino4 = BitmapFactory.decodeResource(res, R.drawable.domino4);
		Bitmap domino5 = BitmapFactory.decodeResource(res, R.drawable.domino5);
		Bitmap domino6 = BitmapFactory.decodeResource(res, R.drawable.domino6);
		
		int w = domino0.getWidth();
		// The tiles below are w*2 tall, while this is twice the half image's height; the two agree
		// when the half images are square.
		dominoH = domino0.getHeight() * 2;
		dominoW = domino0.getWidth();
		//переворачиваем
		Matrix matrix = new Matrix();
		// This Matrix is reused later. The small horizontal halves take this 180 degree turn as it
		// is, and the upright halves add turns on top of it, so the order of these calls matters.
		matrix.postRotate(180);
		
		// Cuts a w by w square from each half's top-left corner and turns it, so every half image
		// must be at least w tall; a turned square stays w by w and fits the lower square of a
		// tile.
		Bitmap domino0rot = Bitmap.createBitmap(domino0, 0, 0, w, w, matrix, true);
		Bitmap domino1rot = Bitmap.createBitmap(domino1, 0, 0, w, w, matrix, true);
		Bitmap domino2rot = Bitmap.createBitmap(domino2, 0, 0, w, w, matrix, true);
		Bitmap domino3rot = Bitmap.createBitmap(domino3, 0, 0, w, w, matrix, true);
		Bitmap domino4rot = Bitmap.createBitmap(domino4, 0, 0, w, w, matrix, true);
		Bitmap domino5rot = Bitmap.createBitmap(domino5, 0, 0, w, w, matrix, true);
		Bitmap domino6rot = Bitmap.createBitmap(domino6, 0, 0, w, w, matrix, true);
		
		ArrayList<Bitmap> dominoBitmapList = new ArrayList<Bitmap>();
		Canvas canvas;
		Bitmap tempBitmap;
		// Pairs run with j no greater than i, giving 28 tiles in the order (0,0) through (0,6),
		// then (1,1) through (1,6), up to (6,6). The index of (j, i) is 7j - j(j-1)/2 + (i - j);
		// for (1, 3) that is 7 + 2 = 9.
		for (int j = 0; j < 7; j++) {
			for (int i = j; i < 7; i++) {
				// ARGB_4444 uses two bytes per pixel, half the memory of ARGB_8888, at the cost of
				// colour depth.
				tempBitmap = Bitmap.createBitmap(w, w * 2,
						Bitmap.Config.ARGB_4444);
				canvas = new Canvas(tempBitmap);
				// Value j is drawn upright in the top square.
				switch (j) {
				case 0:
					canvas.drawBitmap(domino0, 0, 0, null);
					break;
				case 1:
					canvas.drawBitmap(domino1, 0, 0, null);
					break;
				case 2:
					canvas.drawBitmap(domino2, 0, 0, null);
					break;
				case 3:
					canvas.drawBitmap(domino3, 0, 0, null);
					break;
				case 4:
					canvas.drawBitmap(domino4, 0, 0, null);
					break;
				case 5:
					canvas.drawBitmap(domino5, 0, 0, null);
					break;
				case 6:
					canvas.drawBitmap(domino6, 0, 0, null);
					break;
				}
				// Value i is drawn turned 180 degrees in the bottom square, which starts at y = w.
				switch (i) {
				case 0:
					canvas.drawBitmap(domino0rot, 0, w, null);
					break;
				case 1:
					canvas.drawBitmap(domino1rot, 0, w, null);
					break;
				case 2:
					canvas.drawBitmap(domino2rot, 0, w, null);
					break;
				case 3:
					canvas.drawBitmap(domino3rot, 0, w, null);
					break;
				case 4:
					canvas.drawBitmap(domino4rot, 0, w, null);
					break;
				case 5:
					canvas.drawBitmap(domino5rot, 0, w, null);
					break;
				case 6:
					canvas.drawBitmap(domino6rot, 0, w, null);
					break;
				}
				dominoBitmapList.add(tempBitmap);
			}
		}
		// Set only after the list is complete, so the field never points at a list this call is
		// still filling.
		dominoBitmap = dominoBitmapList;
		
		//Маленькие
				Domino domino;
				
				// The big half bitmaps are already drawn into their tiles, so these locals can be
				// reused for the small halves.
				domino0 = BitmapFactory.decodeResource(res, R.drawable.domino_s0);
				domino1 = BitmapFactory.decodeResource(res, R.drawable.domino_s1);
				domino2 = BitmapFactory.decodeResource(res, R.drawable.domino_s2);
				domino3 = BitmapFactory.decodeResource(res, R.drawable.domino_s3);
				domino4 = BitmapFactory.decodeResource(res, R.drawable.domino_s4);
				domino5 = BitmapFactory.decodeResource(res, R.drawable.domino_s5);
				domino6 = BitmapFactory.decodeResource(res, R.drawable.domino_s6);
				
				// From here on, w is the small half's width; it sizes the cut squares and becomes
				// smallDominoW.
				w = domino0.getWidth();
				
				// The matrix still holds only the 180 degree turn at this point.
				domino0rot = Bitmap.createBitmap(domino0, 0, 0, w, w, matrix, true);
				domino1rot = Bitmap.createBitmap(domino1, 0, 0, w, w, matrix, true);
				domino2rot = Bitmap.createBitmap(domino2, 0, 0, w, w, matrix, true);
				domino3rot = Bitmap.createBitmap(domino3, 0, 0, w, w, matrix, true);
				domino4rot = Bitmap.createBitmap(domino4, 0, 0, w, w, matrix, true);
				domino5rot = Bitmap.createBitmap(domino5, 0, 0, w, w, matrix, true);
				domino6rot = Bitmap.createBitmap(domino6, 0, 0, w, w, matrix, true);
				
				// Between them, the two loops below cover every ordered pair. The first makes keys
				// whose first value is not above the second, and the second makes keys whose first
				// value is not below it. For a double such as (4,4), both loops draw the same
				// picture.
				HashMap<Domino, Bitmap> dominoHashMap = new HashMap<Domino, Bitmap>();
				for (int j = 0; j < 7; j++) {
					for (int i = j; i < 7; i++) {
						// Horizontal tile: two w by w squares side by side.
						tempBitmap = Bitmap.createBitmap(w * 2, w,
								Bitmap.Config.ARGB_4444);
						canvas = new Canvas(tempBitmap);
						switch (j) {
						case 0:
							canvas.drawBitmap(domino0, 0, 0, null);
							break;
						case 1:
							canvas.drawBitmap(domino1, 0, 0, null);
							break;
						case 2:
							canvas.drawBitmap(domino2, 0, 0, null);
							break;
						case 3:
							canvas.drawBitmap(domino3, 0, 0, null);
							break;
						case 4:
							canvas.drawBitmap(domino4, 0, 0, null);
							break;
						case 5:
							canvas.drawBitmap(domino5, 0, 0, null);
							break;
						case 6:
							canvas.drawBitmap(domino6, 0, 0, null);
							break;
						}
						switch (i) {
						case 0:
							canvas.drawBitmap(domino0rot, w, 0, null);
							break;
						case 1:
							canvas.drawBitmap(domino1rot, w, 0, null);
							break;
						case 2:
							canvas.drawBitmap(domino2rot, w, 0, null);
							break;
						case 3:
							canvas.drawBitmap(domino3rot, w, 0, null);
							break;
						case 4:
							canvas.drawBitmap(domino4rot, w, 0, null);
							break;
						case 5:
							canvas.drawBitmap(domino5rot, w, 0, null);
							break;
						case 6:
							canvas.drawBitmap(domino6rot, w, 0, null);
							break;
						}
						// Key (j, i) shows j on the left and a turned i on the right.
						domino = new Domino(j, i);
						dominoHashMap.put(domino, tempBitmap);
					}
				}
				
				// Here j starts at i, so Domino(j, i) has the larger value first. The left half is
				// still the key's first value: Domino(5, 2) shows 5 on the left and a turned 2 on
				// the right.
				for (int i = 0; i < 7; i++) {
					for (int j = i; j < 7; j++) {
						tempBitmap = Bitmap.createBitmap(w * 2, w,
								Bitmap.Config.ARGB_4444);
						canvas = new Canvas(tempBitmap);
						switch (j) {
						case 0:
							canvas.drawBitmap(domino0, 0, 0, null);
							break;
						case 1:
							canvas.drawBitmap(domino1, 0, 0, null);
							break;
						case 2:
							canvas.drawBitmap(domino2, 0, 0, null);
							break;
						case 3:
							canvas.drawBitmap(domino3, 0, 0, null);
							break;
						case 4:
							canvas.drawBitmap(domino4, 0, 0, null);
							break;
						case 5:
							canvas.drawBitmap(domino5, 0, 0, null);
							break;
						case 6:
							canvas.drawBitmap(domino6, 0, 0, null);
							break;
						}
						switch (i) {
						case 0:
							canvas.drawBitmap(domino0rot, w, 0, null);
							break;
						case 1:
							canvas.drawBitmap(domino1rot, w, 0, null);
							break;
						case 2:
							canvas.drawBitmap(domino2rot, w, 0, null);
							break;
						case 3:
							canvas.drawBitmap(domino3rot, w, 0, null);
							break;
						case 4:
							canvas.drawBitmap(domino4rot, w, 0, null);
							break;
						case 5:
							canvas.drawBitmap(domino5rot, w, 0, null);
							break;
						case 6:
							canvas.drawBitmap(domino6rot, w, 0, null);
							break;
						}
						
						domino = new Domino(j, i);
						dominoHashMap.put(domino, tempBitmap);
					}
				}
				
				dominoSmallHorizontBitmap = dominoHashMap;
				smallDominoW = w;
				
				// повторяем уже с поворотом
				matrix.preRotate(90);
				
				domino0rot = Bitmap.createBitmap(domino0, 0, 0, w, w, matrix, true);
				domino1rot = Bitmap.createBitmap(domino1, 0, 0, w, w, matrix, true);
				domino2rot = Bitmap.createBitmap(domino2, 0, 0, w, w, matrix, true);
				domino3rot = Bitmap.createBitmap(domino3, 0, 0, w, w, matrix, true);
				domino4rot = Bitmap.createBitmap(domino4, 0, 0, w, w, matrix, true);
				domino5rot = Bitmap.createBitmap(domino5, 0, 0, w, w, matrix, true);
				domino6rot = Bitmap.createBitmap(domino6, 0, 0, w, w, matrix, true);
				
				// A further 180 degrees makes 450, the same as 90, so the rot1 halves face the
				// opposite way from the rot halves.
				matrix.preRotate(180);
				
				Bitmap domino0rot1 = Bitmap.createBitmap(domino0, 0, 0, w, w, matrix, true);
				Bitmap domino1rot1 = Bitmap.createBitmap(domino1, 0, 0, w, w, matrix, true);
				Bitmap domino2rot1 = Bitmap.createBitmap(domino2, 0, 0, w, w, matrix, true);
				Bitmap domino3rot1 = Bitmap.createBitmap(domino3, 0, 0, w, w, matrix, true);
				Bitmap domino4rot1 = Bitmap.createBitmap(domino4, 0, 0, w, w, matrix, true);
				Bitmap domino5rot1 = Bitmap.createBitmap(domino5, 0, 0, w, w, matrix, true);
				Bitmap domino6rot1 = Bitmap.createBitmap(domino6, 0, 0, w, w, matrix, true);
				
				// A fresh map, so the horizontal map just stored is left untouched.
				dominoHashMap = new HashMap<Domino, Bitmap>();
				
				for (int j = 0; j < 7; j++) {
					for (int i = j; i < 7; i++) {
						// Upright tile: the first value's half, turned 270 degrees, goes in the
						// bottom square; the second value's half, turned 90 degrees, goes in the
						// top square.
						tempBitmap = Bitmap.createBitmap(w, w * 2,
								Bitmap.Config.ARGB_4444);
						canvas = new Canvas(tempBitmap);
						switch (j) {
						case 0:
							canvas.drawBitmap(domino0rot, 0, w, null);
							break;
						case 1:
							canvas.drawBitmap(domino1rot, 0, w, null);
							break;
						case 2:
							canvas.drawBitmap(domino2rot, 0, w, null);
							break;
						case 3:
							canvas.drawBitmap(domino3rot, 0, w, null);
							break;
						case 4:
							canvas.drawBitmap(domino4rot, 0, w, null);
							break;
						case 5:
							canvas.drawBitmap(domino5rot, 0, w, null);
							break;
						case 6:
							canvas.drawBitmap(domino6rot, 0, w, null);
							break;
						}
						switch (i) {
						case 0:
							canvas.drawBitmap(domino0rot1, 0, 0, null);
							break;
						case 1:
							canvas.drawBitmap(domino1rot1, 0, 0, null);
							break;
						case 2:
							canvas.drawBitmap(domino2rot1, 0, 0, null);
							break;
						case 3:
							canvas.drawBitmap(domino3rot1, 0, 0, null);
							break;
						case 4:
							canvas.drawBitmap(domino4rot1, 0, 0, null);
							break;
						case 5:
							canvas.drawBitmap(domino5rot1, 0, 0, null);
							break;
						case 6:
							canvas.drawBitmap(domino6rot1, 0, 0, null);
							break;
						}
						domino = new Domino(j, i);
						dominoHashMap.put(domino, tempBitmap);
					}
				}
				
				// This loop handles keys with the larger value first. It draws the top (i, at 90
				// degrees) before the bottom (j, at 270 degrees), which gives the same layout as
				// the loop above: Domino(6, 1) shows 6 at the bottom and 1 at the top.
				for (int i = 0; i < 7; i++) {
					for (int j = i; j < 7; j++) {
						tempBitmap = Bitmap.createBitmap(w, w * 2,
								Bitmap.Config.ARGB_4444);
						canvas = new Canvas(tempBitmap);
						switch (i) {
						case 0:
							canvas.drawBitmap(domino0rot1, 0, 0, null);
							break;
						case 1:
							canvas.drawBitmap(domino1rot1, 0, 0, null);
							break;
						case 2:
							canvas.drawBitmap(domino2rot1, 0, 0, null);
							break;
						case 3:
							canvas.drawBitmap(domino3rot1, 0, 0, null);
							break;
						case 4:
							canvas.drawBitmap(domino4rot1, 0, 0, null);
							break;
						case 5:
							canvas.drawBitmap(domino5rot1, 0, 0, null);
							break;
						case 6:
							canvas.drawBitmap(domino6rot1, 0, 0, null);
							break;
						}
						switch (j) {
						case 0:
							canvas.drawBitmap(domino0rot, 0, w, null);
							break;
						case 1:
							canvas.drawBitmap(domino1rot, 0, w, null);
							break;
						case 2:
							canvas.drawBitmap(domino2rot, 0, w, null);
							break;
						case 3:
							canvas.drawBitmap(domino3rot, 0, w, null);
							break;
						case 4:
							canvas.drawBitmap(domino4rot, 0, w, null);
							break;
						case 5:
							canvas.drawBitmap(domino5rot, 0, w, null);
							break;
						case 6:
							canvas.drawBitmap(domino6rot, 0, w, null);
							break;
						}
						domino = new Domino(j, i);
						dominoHashMap.put(domino, tempBitmap);
					}
				}
				
				dominoSmallVerticalBitmap = dominoHashMap;
	}

	/**
	 * Drops references so the images can be collected once nothing else holds them; no bitmap is
	 * recycled here. The icon fields and fbPostImage keep their values. The collections are
	 * emptied in place rather than nulled, so code still holding them sees them empty until load
	 * builds new ones.
	 */
	public void onStop() {
		Utils.logI(getClass(), "onStop()");
		backgroundBitmap = null;
		buttonNormalBitmap = null;
		buttonPressedBitmap = null;
		headerBg = null;
		headerNameBg = null;
		drawNormalBitmap = null;
		drawPressedBitmap = null;
		drawDisableBitmap = null;
		gameHeaderLineBitmap = null;
		deckRemainBitmap = null;
		dominoBgBitmap = null;
		logoBitmap = null;
		totalsBitmap = null;
		movePlayerArrowBitmap = null;
		gameOverLogoBitmap = null;
		gameOverBlocBitmap = null;
		// These collections stay null until load has run, hence the checks.
		if(dominoBitmap != null){
			dominoBitmap.clear();	
		}
		if(dominoSmallHorizontBitmap != null){
			dominoSmallHorizontBitmap.clear();
		}
		if(dominoSmallVerticalBitmap != null){
			dominoSmallVerticalBitmap.clear();
		}
		if(mugginsDominoBitmap != null){
			mugginsDominoBitmap.clear();
		}
		if(loading != null){
			loading.clear();
		}
		
		arrow = null;
		
		chatBtnNormalBitmap = null;
		chatBtnPressedBitmap = null;
		chatBtnUnreadBitmap = null;
	}
}
