/*
 * Builds the catalogue of collage layouts that LayoutProvider serves. A static initialiser calls
 * LayoutProvider.register for each layout once, when this class is first initialised, so nothing
 * is available until some code touches the class. Each Layout gets an id, a category string and a
 * list of Hole shapes placed on a square whose coordinates run from 0 to about 512. Rectangles are
 * given by a centre and an extent, or by two corners. Polygons are flat x,y vertex lists, and
 * circles and hexagons also appear. getLayoutName then maps a photo count to one default
 * rectangular layout id per count, capped by the provider's maximum hole count.
 */
package com.ixneren.collagemaker.lib;

import com.ixneren.common.android.collagemaker.LayoutProvider;
import com.ixneren.common.android.collagemaker.model.Hole;
import com.ixneren.common.android.collagemaker.model.Layout;

/**
 * Extends LayoutProvider so that getLayoutName can call the inherited getMaxHoleCount(). The
 * layout data is not kept in instance fields; it goes through the static LayoutProvider.register.
 * R is referenced without an import, so it resolves from this same package.
 */
public class Layouts extends LayoutProvider {
	
	/**
	 * Indexed by photo count: entry n is the id of a layout registered below with exactly n holes.
	 * For example, index 3 gives "rect_3_ubb", which has three holes, and index 9 gives
	 * "rect_9_33", which has nine. Entry 0 is the empty layout "0". Every id here matches a
	 * register call below, so renaming or removing one of those layouts means editing this array
	 * too. The array has ten slots, indices 0 to 9.
	 */
	private static final String[] layoutNames = new String[]{
			"0",
			"rect_1",
			"rect_2_h",
			"rect_3_ubb",
			"rect_4_sq",
			"rect_5_23v",
			"rect_6_33h",
			"rect_7_4br",
			"rect_8_24",
			"rect_9_33"
	};

	static {
		// The empty layout has id "0", an empty category string and no holes, and it is registered
		// before all others. Like rect_4_sqs and every circle, star and heart layout, it passes
		// false as the fourth argument. The other rectangle layouts and all diagonal ones pass
		// true.
		LayoutProvider
				.register(new Layout("0", "", R.drawable.layout_empty, false));

		// Throughout the rectangle layouts, the values fit the reading that the arguments are
		// centre x, centre y, half width and half height. Under that reading, this single hole
		// spans 256±256, which is the whole 0..512 square.
		LayoutProvider.register(new Layout("rect_1", "rect", R.drawable.layout_rect_1, true,
				Hole.newRectCenter(256, 256, 256, 256)));

		// Two stacked bands. Centres at y=128 and y=384 with half height 128 give the ranges
		// 0..256 and 256..512, and the full width comes from 256±256.
		LayoutProvider.register(new Layout("rect_2_v", "rect", R.drawable.layout_rect_2_v, true,
				Hole.newRectCenter(256, 128, 256, 128),
				Hole.newRectCenter(256, 384, 256, 128)));

		// Two side-by-side halves, the transpose of rect_2_v: x spans 0..256 and 256..512 while
		// each hole keeps the full height. This is the 2-photo default in layoutNames.
		LayoutProvider.register(new Layout("rect_2_h", "rect", R.drawable.layout_rect_2_h, true,
				Hole.newRectCenter(128, 256, 128, 256),
				Hole.newRectCenter(384, 256, 128, 256)));

		// Thirds of 512 are rounded to centres 85, 256 and 427 with half height 85. That gives
		// bands 0..170, 171..341 and 342..512, so neighbouring edges sit one unit apart rather
		// than on the same value.
		LayoutProvider.register(new Layout("rect_3_v", "rect", R.drawable.layout_rect_3_v, true,
				Hole.newRectCenter(256, 85, 256, 85),
				Hole.newRectCenter(256, 256, 256, 85),
				Hole.newRectCenter(256, 427, 256, 85)));

		// The same rounded thirds as rect_3_v, turned sideways: three full-height columns centred
		// at x 85, 256 and 427.
		LayoutProvider.register(new Layout("rect_3_h", "rect", R.drawable.layout_rect_3_h, true,
				Hole.newRectCenter(85, 256, 85, 256),
				Hole.newRectCenter(256, 256, 85, 256),
				Hole.newRectCenter(427, 256, 85, 256)));

		// A full-width top band over two bottom quarter squares at x 0..256 and 256..512. This is
		// the 3-photo default that layoutNames points to.
		LayoutProvider.register(new Layout("rect_3_ubb", "rect", R.drawable.layout_rect_3_ubb, true,
				Hole.newRectCenter(256, 128, 256, 128),
				Hole.newRectCenter(128, 384, 128, 128),
				Hole.newRectCenter(384, 384, 128, 128)));

		// The vertical mirror of rect_3_ubb: two top quarter squares above one full-width bottom
		// band.
		LayoutProvider.register(new Layout("rect_3_uub", "rect", R.drawable.layout_rect_3_uub, true,
				Hole.newRectCenter(128, 128, 128, 128),
				Hole.newRectCenter(384, 128, 128, 128),
				Hole.newRectCenter(256, 384, 256, 128)
		));

		// A full-height left half next to two stacked right quarter squares at y 0..256 and
		// 256..512.
		LayoutProvider.register(new Layout("rect_3_lrr", "rect", R.drawable.layout_rect_3_lrr, true,
				Hole.newRectCenter(128, 256, 128, 256),
				Hole.newRectCenter(384, 128, 128, 128),
				Hole.newRectCenter(384, 384, 128, 128)));

		// The horizontal mirror of rect_3_lrr: two stacked squares on the left and a full-height
		// band on the right.
		LayoutProvider.register(new Layout("rect_3_rrl", "rect", R.drawable.layout_rect_3_rrl, true,
				Hole.newRectCenter(128, 128, 128, 128),
				Hole.newRectCenter(128, 384, 128, 128),
				Hole.newRectCenter(384, 256, 128, 256)));

		// Like rect_3_lrr, but the right column is split unevenly. The upper cell is 85±85, giving
		// 0..170, and the lower cell is 341±171, giving 170..512, so it is about twice as tall.
		LayoutProvider.register(new Layout("rect_3_lrr2", "rect", R.drawable.layout_rect_3_lrr2, true,
				Hole.newRectCenter(128, 256, 128, 256),
				Hole.newRectCenter(384, 85, 128, 85),
				Hole.newRectCenter(384, 341, 128, 171)));

		// An even 2x2 grid of 256-unit squares. This is the 4-photo default in layoutNames.
		LayoutProvider.register(new Layout("rect_4_sq", "rect", R.drawable.layout_rect_4_sq, true,
				Hole.newRectCenter(128, 128, 128, 128),
				Hole.newRectCenter(384, 128, 128, 128),
				Hole.newRectCenter(128, 384, 128, 128),
				Hole.newRectCenter(384, 384, 128, 128)));

		// The same grid as rect_4_sq, but with half size 116 instead of 128. Each cell pulls in by
		// 12 units, which leaves 12 units at the outer border and 24 between cells (244 to 268).
		// It also passes false where the touching grid passes true.
		LayoutProvider.register(new Layout("rect_4_sqs", "rect", R.drawable.layout_rect_4_sqs, false,
				Hole.newRectCenter(128, 128, 116, 116),
				Hole.newRectCenter(384, 128, 116, 116),
				Hole.newRectCenter(128, 384, 116, 116),
				Hole.newRectCenter(384, 384, 116, 116)));

		// Three rounded thirds across the top half (y 0..256) and one full-width band over the
		// bottom half.
		LayoutProvider.register(new Layout("rect_4_uuub", "rect", R.drawable.layout_rect_4_uuub, true,
				Hole.newRectCenter(85, 128, 85, 128),
				Hole.newRectCenter(256, 128, 85, 128),
				Hole.newRectCenter(427, 128, 85, 128),
				Hole.newRectCenter(256, 384, 256, 128)));

		// The top row has three squares of about 170 units (85±85). The bottom band is centred at
		// 342 with half height 171, so it starts at y=171 and covers the remaining height.
		LayoutProvider.register(new Layout("rect_4_uuub2", "rect", R.drawable.layout_rect_4_uuub2, true,
				Hole.newRectCenter(85, 85, 85, 85),
				Hole.newRectCenter(256, 85, 85, 85),
				Hole.newRectCenter(427, 85, 85, 85),
				Hole.newRectCenter(256, 342, 256, 171)));

		// The mirror of rect_4_uuub: a full-width top band over three bottom thirds, each 256
		// high.
		LayoutProvider.register(new Layout("rect_4_ubbb", "rect", R.drawable.layout_rect_4_ubbb, true,
				Hole.newRectCenter(256, 128, 256, 128),
				Hole.newRectCenter(85, 384, 85, 128),
				Hole.newRectCenter(256, 384, 85, 128),
				Hole.newRectCenter(427, 384, 85, 128)));

		// The top band is 170±170, covering 0..340. Below it are three cells at 426±86, covering
		// 340..512, so the band takes roughly two thirds of the height.
		LayoutProvider.register(new Layout("rect_4_ubbb2", "rect", R.drawable.layout_rect_4_ubbb2, true,
				Hole.newRectCenter(256, 170, 256, 170),
				Hole.newRectCenter(85, 426, 85, 86),
				Hole.newRectCenter(256, 426, 85, 86),
				Hole.newRectCenter(427, 426, 85, 86)));

		// A full-height left half beside three stacked thirds on the right, centred at y 85, 256
		// and 427.
		LayoutProvider.register(new Layout("rect_4_lrrr", "rect", R.drawable.layout_rect_4_lrrr, true,
				Hole.newRectCenter(128, 256, 128, 256),
				Hole.newRectCenter(384, 85, 128, 85),
				Hole.newRectCenter(384, 256, 128, 85),
				Hole.newRectCenter(384, 427, 128, 85)));

		// The mirror of rect_4_lrrr: stacked thirds on the left and a full-height right half.
		LayoutProvider.register(new Layout("rect_4_rrrl", "rect", R.drawable.layout_rect_4_rrrl, true,
				Hole.newRectCenter(128, 85, 128, 85),
				Hole.newRectCenter(128, 256, 128, 85),
				Hole.newRectCenter(128, 427, 128, 85),
				Hole.newRectCenter(384, 256, 128, 256)));

		// Two columns are split at different heights. The left column runs 0..320 (160±160) and
		// then 320..512 (416±96). The right column runs 0..192 (96±96) and then 192..512
		// (352±160). The two horizontal seams therefore sit at different heights.
		LayoutProvider.register(new Layout("rect_4_unevenv", "rect", R.drawable.layout_rect_4_unevenv, true,
				Hole.newRectCenter(128, 160, 128, 160),
				Hole.newRectCenter(128, 416, 128, 96),
				Hole.newRectCenter(384, 96, 128, 96),
				Hole.newRectCenter(384, 352, 128, 160)));

		// The transpose of rect_4_unevenv. The top row splits at x=320 and the bottom row splits
		// at x=192, with the same 160/96 half sizes swapped into the width.
		LayoutProvider.register(new Layout("rect_4_unevenh", "rect", R.drawable.layout_rect_4_unevenh, true,
				Hole.newRectCenter(160, 128, 160, 128),
				Hole.newRectCenter(416, 128, 96, 128),
				Hole.newRectCenter(96, 384, 96, 128),
				Hole.newRectCenter(352, 384, 160, 128)));

		// Two quarter squares above three bottom thirds, making 2 + 3 = 5 holes. This is the
		// 5-photo default in layoutNames.
		LayoutProvider.register(new Layout("rect_5_23v", "rect", R.drawable.layout_rect_5_23v, true,
				Hole.newRectCenter(128, 128, 128, 128),
				Hole.newRectCenter(384, 128, 128, 128),
				Hole.newRectCenter(85, 384, 85, 128),
				Hole.newRectCenter(256, 384, 85, 128),
				Hole.newRectCenter(427, 384, 85, 128)));

		// The mirror of rect_5_23v: three thirds across the top half and two squares across the
		// bottom half.
		LayoutProvider.register(new Layout("rect_5_32v", "rect", R.drawable.layout_rect_5_32v, true,
				Hole.newRectCenter(85, 128, 85, 128),
				Hole.newRectCenter(256, 128, 85, 128),
				Hole.newRectCenter(427, 128, 85, 128),
				Hole.newRectCenter(128, 384, 128, 128),
				Hole.newRectCenter(384, 384, 128, 128)));

		// Three rows about 170 high: two cells, then one full-width band across the middle
		// (256±85), then two cells.
		LayoutProvider.register(new Layout("rect_5_212v", "rect", R.drawable.layout_rect_5_212v, true,
				Hole.newRectCenter(128, 85, 128, 85),
				Hole.newRectCenter(384, 85, 128, 85),
				Hole.newRectCenter(256, 256, 256, 85),
				Hole.newRectCenter(128, 427, 128, 85),
				Hole.newRectCenter(384, 427, 128, 85)));

		// A full-width top third above two rows of two cells each.
		LayoutProvider.register(new Layout("rect_5_122v", "rect", R.drawable.layout_rect_5_122v, true,
				Hole.newRectCenter(256, 85, 256, 85),
				Hole.newRectCenter(128, 256, 128, 85),
				Hole.newRectCenter(384, 256, 128, 85),
				Hole.newRectCenter(128, 427, 128, 85),
				Hole.newRectCenter(384, 427, 128, 85)));

		// rect_5_23v turned on its side: two stacked left squares and a right column of three
		// thirds.
		LayoutProvider.register(new Layout("rect_5_23h", "rect", R.drawable.layout_rect_5_23h, true,
				Hole.newRectCenter(128, 128, 128, 128),
				Hole.newRectCenter(128, 384, 128, 128),
				Hole.newRectCenter(384, 85, 128, 85),
				Hole.newRectCenter(384, 256, 128, 85),
				Hole.newRectCenter(384, 427, 128, 85)));

		// A left column of three thirds next to two stacked right squares.
		LayoutProvider.register(new Layout("rect_5_32h", "rect", R.drawable.layout_rect_5_32h, true,
				Hole.newRectCenter(128, 85, 128, 85),
				Hole.newRectCenter(128, 256, 128, 85),
				Hole.newRectCenter(128, 427, 128, 85),
				Hole.newRectCenter(384, 128, 128, 128),
				Hole.newRectCenter(384, 384, 128, 128)));

		// The big square is centred at (342,341) with half sizes 171 and 170, covering roughly
		// 171..513 by 171..511. Around it, the left strip spans y 0..342 (171±171) above the
		// bottom-left cell. The two top cells cover x 171..512 in the top 170 units.
		LayoutProvider.register(new Layout("rect_5_sqbr", "rect", R.drawable.layout_rect_5_sqbr, true,
				Hole.newRectCenter(342, 341, 171, 170),    //bottom-right sq
				Hole.newRectCenter(85, 171, 85, 171),    //left rect
				Hole.newRectCenter(256, 85, 85, 85),    //top-middle rect
				Hole.newRectCenter(427, 85, 85, 85),        //top-right rect
				Hole.newRectCenter(85, 427, 85, 85)));    //bottom-left rect

		// The big square is at the top left, spanning 0..342 each way. Around it, a 170-wide right
		// column is split into a top cell and a tall strip (342±171), and the bottom row has two
		// 170-unit cells.
		LayoutProvider.register(new Layout("rect_5_sqtl", "rect", R.drawable.layout_rect_5_sqtl, true,
				Hole.newRectCenter(171, 171, 171, 171),    //top-left sq
				Hole.newRectCenter(427, 85, 85, 85),    //top rect
				Hole.newRectCenter(427, 342, 85, 171),    //right rect
				Hole.newRectCenter(85, 427, 85, 85),        //left rect
				Hole.newRectCenter(256, 427, 85, 85)));    //bottom middle rect

        // A 2x2 grid whose bottom-right quarter is cut into two strips 128 high, centred at y 320
        // and 448 (64 half height each). Together the strips exactly fill y 256..512.
        LayoutProvider.register(new Layout("rect_5_4sbrh", "rect", R.drawable.layout_rect_5_4sbrh, true,
				Hole.newRectCenter(128, 128, 128, 128),        //tl sq
				Hole.newRectCenter(384, 128, 128, 128),        //tr sq
				Hole.newRectCenter(128, 384, 128, 128),        //bl sq
				Hole.newRectCenter(384, 320, 128, 64),        //br rect top
				Hole.newRectCenter(384, 448, 128, 64)        //br rect bottom
        ));

        // The same as rect_5_4sbrh, except that the bottom-right quarter is cut into two 128-wide
        // vertical strips centred at x 320 and 448.
        LayoutProvider.register(new Layout("rect_5_4sbrv", "rect", R.drawable.layout_rect_5_4sbrv, true,
				Hole.newRectCenter(128, 128, 128, 128),        //tl sq
				Hole.newRectCenter(384, 128, 128, 128),        //tr sq
				Hole.newRectCenter(128, 384, 128, 128),        //bl sq
				Hole.newRectCenter(320, 384, 64, 128),        //br rect left
				Hole.newRectCenter(448, 384, 64, 128)        //br rect right
        ));

		// Two rows of three cells, each 256 high and about 170 wide, with columns at x 85, 256 and
		// 427.
		LayoutProvider.register(new Layout("rect_6_33v", "rect", R.drawable.layout_rect_6_33v, true,
				Hole.newRectCenter(85, 128, 85, 128),
				Hole.newRectCenter(256, 128, 85, 128),
				Hole.newRectCenter(427, 128, 85, 128),
				Hole.newRectCenter(85, 384, 85, 128),
				Hole.newRectCenter(256, 384, 85, 128),
				Hole.newRectCenter(427, 384, 85, 128)));

		// Three rows of two cells, each 256 wide and about 170 high. This is the 6-photo default
		// in layoutNames.
		LayoutProvider.register(new Layout("rect_6_33h", "rect", R.drawable.layout_rect_6_33h, true,
				Hole.newRectCenter(128, 85, 128, 85),
				Hole.newRectCenter(384, 85, 128, 85),
				Hole.newRectCenter(128, 256, 128, 85),
				Hole.newRectCenter(384, 256, 128, 85),
				Hole.newRectCenter(128, 427, 128, 85),
				Hole.newRectCenter(384, 427, 128, 85)));

		// Two tall cells (y 0..340) over four narrow ones (y 340..512). The narrow ones are
		// 128-wide columns centred at 64, 192, 320 and 448.
		LayoutProvider.register(new Layout("rect_6_24v", "rect", R.drawable.layout_rect_6_24v, true,
				Hole.newRectCenter(128, 170, 128, 170),
				Hole.newRectCenter(384, 170, 128, 170),
				Hole.newRectCenter(64, 426, 64, 86),
				Hole.newRectCenter(192, 426, 64, 86),
				Hole.newRectCenter(320, 426, 64, 86),
				Hole.newRectCenter(448, 426, 64, 86)));

		// The transpose of rect_6_24v: two wide cells on the left (x 0..340) and four 128-high
		// strips stacked on the right.
		LayoutProvider.register(new Layout("rect_6_24h", "rect", R.drawable.layout_rect_6_24h, true,
				Hole.newRectCenter(170, 128, 170, 128),
				Hole.newRectCenter(170, 384, 170, 128),
				Hole.newRectCenter(426, 64, 86, 64),
				Hole.newRectCenter(426, 192, 86, 64),
				Hole.newRectCenter(426, 320, 86, 64),
				Hole.newRectCenter(426, 448, 86, 64)));

		// The top-left and bottom-right quarters stay whole. The other two quarters are each cut
		// into two 128-wide vertical strips, giving 2 + 4 = 6 holes.
		LayoutProvider.register(new Layout("rect_6_1x1rv", "rect", R.drawable.layout_rect_6_1x1rv, true,
				Hole.newRectCenter(128, 128, 128, 128),    //1x1 tl
				Hole.newRectCenter(384, 384, 128, 128),    //1x1 br
				Hole.newRectCenter(320, 128, 64, 128),    //right top
				Hole.newRectCenter(448, 128, 64, 128),    //2nd right
				Hole.newRectCenter(64, 384, 64, 128),        //left 3
				Hole.newRectCenter(192, 384, 64, 128)        //left 4
		));

		// As rect_6_1x1rv, but the top-right and bottom-left quarters are cut into 128-high
		// horizontal strips instead.
		LayoutProvider.register(new Layout("rect_6_1x1rh", "rect", R.drawable.layout_rect_6_1x1rh, true,
				Hole.newRectCenter(128, 128, 128, 128),    //1x1 tl
				Hole.newRectCenter(384, 384, 128, 128),    //1x1 br
				Hole.newRectCenter(384, 64, 128, 64),    //top 3
				Hole.newRectCenter(384, 192, 128, 64),    //top 4
				Hole.newRectCenter(128, 320, 128, 64),        //bottom 5
				Hole.newRectCenter(128, 448, 128, 64)        //bottom 6
		));

		// A mixed split: the top-right quarter is cut horizontally and the bottom-left quarter is
		// cut vertically.
		LayoutProvider.register(new Layout("rect_6_1x1rhv", "rect", R.drawable.layout_rect_6_1x1rhv, true,
				Hole.newRectCenter(128, 128, 128, 128),    //1x1 tl
				Hole.newRectCenter(384, 384, 128, 128),    //1x1 br
				Hole.newRectCenter(384, 64, 128, 64),    //top 3
				Hole.newRectCenter(384, 192, 128, 64),    //top 4
				Hole.newRectCenter(64, 384, 64, 128),        //left 5
				Hole.newRectCenter(192, 384, 64, 128)        //left 6
		));

		// The opposite mix: the top-right quarter is cut vertically and the bottom-left quarter
		// horizontally.
		LayoutProvider.register(new Layout("rect_6_1x1rvh", "rect", R.drawable.layout_rect_6_1x1rvh, true,
				Hole.newRectCenter(128, 128, 128, 128),    //1x1 tl
				Hole.newRectCenter(384, 384, 128, 128),    //1x1 br
				Hole.newRectCenter(320, 128, 64, 128),    //right top
				Hole.newRectCenter(448, 128, 64, 128),    //2nd right
				Hole.newRectCenter(128, 320, 128, 64),        //1st bottom
				Hole.newRectCenter(128, 448, 128, 64)        //2nd bottom
		));

        // Three whole quarter squares, plus a bottom-right quarter cut into a 2x2 of 128-unit
        // squares (64 half size). That makes 3 + 4 = 7 holes. This is the 7-photo default in
        // layoutNames.
        LayoutProvider.register(new Layout("rect_7_4br", "rect", R.drawable.layout_rect_7_4br, true,
				Hole.newRectCenter(128, 128, 128, 128),    //tl sq
				Hole.newRectCenter(384, 128, 128, 128),    //tr sq
                Hole.newRectCenter(128, 384, 128, 128),    //bl sq
                Hole.newRectCenter(320, 320, 64, 64),        //br sq tl
                Hole.newRectCenter(448, 320, 64, 64),        //br sq tr
                Hole.newRectCenter(320, 448, 64, 64),        //br sq bl
                Hole.newRectCenter(448, 448, 64, 64)        //br sq br
		));

        // The same pattern with the 2x2 split in the bottom-left quarter, x 0..256 and y 256..512.
        LayoutProvider.register(new Layout("rect_7_4bl", "rect", R.drawable.layout_rect_7_4bl, true,
				Hole.newRectCenter(128, 128, 128, 128),    //tl sq
				Hole.newRectCenter(384, 128, 128, 128),    //tr sq
				Hole.newRectCenter(384, 384, 128, 128),    //br sq
				Hole.newRectCenter(64, 320, 64, 64),        //bl sq tl
				Hole.newRectCenter(192, 320, 64, 64),        //bl sq tr
				Hole.newRectCenter(64, 448, 64, 64),        //bl sq bl
				Hole.newRectCenter(192, 448, 64, 64)        //bl sq br
		));

		// The 2x2 split moves to the top-right quarter, with small squares centred at y 64 and
		// 192.
		LayoutProvider.register(new Layout("rect_7_4tr", "rect", R.drawable.layout_rect_7_4tr, true,
				Hole.newRectCenter(128, 128, 128, 128),    //tl sq
				Hole.newRectCenter(128, 384, 128, 128),    //bl sq
				Hole.newRectCenter(384, 384, 128, 128),    //br sq
                Hole.newRectCenter(320, 64, 64, 64),        //tr sq tl
                Hole.newRectCenter(448, 64, 64, 64),        //tr sq tr
                Hole.newRectCenter(320, 192, 64, 64),        //tr sq bl
                Hole.newRectCenter(448, 192, 64, 64)        //tr sq br
		));

		// The 2x2 split is in the top-left quarter. The first hole is the whole top-right square,
		// as its existing label says.
		LayoutProvider.register(new Layout("rect_7_4tl", "rect", R.drawable.layout_rect_7_4tl, true,
				Hole.newRectCenter(384, 128, 128, 128),    //tR sq
				Hole.newRectCenter(128, 384, 128, 128),    //bl sq
				Hole.newRectCenter(384, 384, 128, 128),    //br sq
				Hole.newRectCenter(64, 64, 64, 64),            //tl sq tl
				Hole.newRectCenter(192, 64, 64, 64),        //tl sq tr
				Hole.newRectCenter(64, 192, 64, 64),        //tl sq bl
				Hole.newRectCenter(192, 192, 64, 64)        //tl sq br
		));

		// Only the bottom-right quarter stays whole. The other three quarters are each cut into
		// two 128-high strips, giving 1 + 6 = 7 holes.
		LayoutProvider.register(new Layout("rect_7_brh", "rect", R.drawable.layout_rect_7_brh, true,
				Hole.newRectCenter(384, 384, 128, 128),    //br sq
				Hole.newRectCenter(128, 64, 128, 64),        //8th top
				Hole.newRectCenter(128, 192, 128, 64),        //8th 2nd top
				Hole.newRectCenter(384, 64, 128, 64),        //8th 3rd top
				Hole.newRectCenter(384, 192, 128, 64),        //8th 4th top
				Hole.newRectCenter(128, 320, 128, 64),        //last bottom
				Hole.newRectCenter(128, 448, 128, 64)        //last bottom
		));

		// Only the bottom-left quarter stays whole. The top-left, top-right and bottom-right
		// quarters each give two horizontal strips.
		LayoutProvider.register(new Layout("rect_7_blh", "rect", R.drawable.layout_rect_7_blh, true,
				Hole.newRectCenter(128, 384, 128, 128),    //bl sq
				Hole.newRectCenter(128, 64, 128, 64),        //8th top
				Hole.newRectCenter(128, 192, 128, 64),        //8th 2nd top
				Hole.newRectCenter(384, 64, 128, 64),        //8th 3rd top
				Hole.newRectCenter(384, 192, 128, 64),        //8th 4th top
				Hole.newRectCenter(384, 320, 128, 64),        //last bottom
				Hole.newRectCenter(384, 448, 128, 64)        //last bottom
		));

		// Only the top-right quarter stays whole. The left half becomes four strips and the
		// bottom-right quarter becomes two.
		LayoutProvider.register(new Layout("rect_7_trh", "rect", R.drawable.layout_rect_7_trh, true,
				Hole.newRectCenter(384, 128, 128, 128),    //tr sq
				Hole.newRectCenter(128, 64, 128, 64),        //8th left top
				Hole.newRectCenter(128, 192, 128, 64),        //left 2nd
				Hole.newRectCenter(128, 320, 128, 64),        //left 3rd
				Hole.newRectCenter(128, 448, 128, 64),        //left bottom
				Hole.newRectCenter(384, 320, 128, 64),        //right bottom
				Hole.newRectCenter(384, 448, 128, 64)        //7th right bottom2
		));

		// Only the top-left quarter stays whole. The top-right quarter and both bottom quarters
		// each give two horizontal strips.
		LayoutProvider.register(new Layout("rect_7_tlh", "rect", R.drawable.layout_rect_7_tlh, true,
				Hole.newRectCenter(128, 128, 128, 128),    //tl sq
				Hole.newRectCenter(384, 64, 128, 64),        //8th top
				Hole.newRectCenter(384, 192, 128, 64),        //8th 2nd top
				Hole.newRectCenter(128, 320, 128, 64),        //left bottom
				Hole.newRectCenter(128, 448, 128, 64),        //left bottom
				Hole.newRectCenter(384, 320, 128, 64),        //7th right bottom1
				Hole.newRectCenter(384, 448, 128, 64)        //7th right bottom2
		));

		// The vertical-strip family. Only the bottom-right quarter stays whole, and every other
		// quarter is cut into two 128-wide columns.
		LayoutProvider.register(new Layout("rect_7_brv", "rect", R.drawable.layout_rect_7_brv, true,
				Hole.newRectCenter(384, 384, 128, 128),    //br sq
				Hole.newRectCenter(64, 128, 64, 128),    //left 1
				Hole.newRectCenter(192, 128, 64, 128),    //left 2
				Hole.newRectCenter(320, 128, 64, 128),        //middle
				Hole.newRectCenter(448, 128, 64, 128),        //right
				Hole.newRectCenter(64, 384, 64, 128),        //left 3
				Hole.newRectCenter(192, 384, 64, 128)        //left 4
		));

		// Only the bottom-left quarter stays whole. The top row becomes four columns and the
		// bottom-right quarter becomes two.
		LayoutProvider.register(new Layout("rect_7_blv", "rect", R.drawable.layout_rect_7_blv, true,
				Hole.newRectCenter(128, 384, 128, 128),    //bl sq
				Hole.newRectCenter(64, 128, 64, 128),    //left 1
				Hole.newRectCenter(192, 128, 64, 128),    //left 2
				Hole.newRectCenter(320, 128, 64, 128),        //middle
				Hole.newRectCenter(448, 128, 64, 128),        //right
				Hole.newRectCenter(320, 384, 64, 128),        //right 3
				Hole.newRectCenter(448, 384, 64, 128)        //right 4
		));

		// Only the top-right quarter stays whole. The top-left quarter and both bottom quarters
		// become pairs of columns.
		LayoutProvider.register(new Layout("rect_7_trv", "rect", R.drawable.layout_rect_7_trv, true,
				Hole.newRectCenter(384, 128, 128, 128),    //tr sq
				Hole.newRectCenter(64, 128, 64, 128),    //left 1
				Hole.newRectCenter(192, 128, 64, 128),    //left 2
				Hole.newRectCenter(320, 384, 64, 128),        //right
				Hole.newRectCenter(448, 384, 64, 128),        //right
				Hole.newRectCenter(64, 384, 64, 128),        //left 3
				Hole.newRectCenter(192, 384, 64, 128)        //left 4
		));

		// Only the top-left quarter stays whole. The top-right quarter and the whole bottom half
		// are cut into 128-wide columns.
		LayoutProvider.register(new Layout("rect_7_tlv", "rect", R.drawable.layout_rect_7_tlv, true,
				Hole.newRectCenter(128, 128, 128, 128),    //tl sq
				Hole.newRectCenter(320, 128, 64, 128),    //right top
				Hole.newRectCenter(448, 128, 64, 128),    //2nd right
				Hole.newRectCenter(320, 384, 64, 128),        //middle
				Hole.newRectCenter(448, 384, 64, 128),        //right
				Hole.newRectCenter(64, 384, 64, 128),        //left 3
				Hole.newRectCenter(192, 384, 64, 128)        //left 4
		));

		// Two rows of four 128-wide columns, each 256 high. This is the 8-photo default in
		// layoutNames.
		LayoutProvider.register(new Layout("rect_8_24", "rect", R.drawable.layout_rect_8_24, true,
				Hole.newRectCenter(64, 128, 64, 128),
				Hole.newRectCenter(192, 128, 64, 128),
				Hole.newRectCenter(320, 128, 64, 128),
				Hole.newRectCenter(448, 128, 64, 128),
				Hole.newRectCenter(64, 384, 64, 128),
				Hole.newRectCenter(192, 384, 64, 128),
				Hole.newRectCenter(320, 384, 64, 128),
				Hole.newRectCenter(448, 384, 64, 128)));

        // The transpose of rect_8_24: four rows of 128 height, each split into two 256-wide cells.
        LayoutProvider.register(new Layout("rect_8_42", "rect", R.drawable.layout_rect_8_42, true,
				Hole.newRectCenter(128, 64, 128, 64),
				Hole.newRectCenter(384, 64, 128, 64),
				Hole.newRectCenter(128, 192, 128, 64),
				Hole.newRectCenter(384, 192, 128, 64),
				Hole.newRectCenter(128, 320, 128, 64),
				Hole.newRectCenter(384, 320, 128, 64),
				Hole.newRectCenter(128, 448, 128, 64),
				Hole.newRectCenter(384, 448, 128, 64)));

		// A grid of three columns and two rows, with the top-left and bottom-right cells each
		// split into two 128-high strips. That gives 4 whole cells + 4 strips = 8 holes.
		LayoutProvider.register(new Layout("rect_8_33tlhbrh", "rect", R.drawable.layout_rect_8_33tlhbrh, true,
				Hole.newRectCenter(85, 64, 85, 64),
				Hole.newRectCenter(85, 192, 85, 64),
				Hole.newRectCenter(256, 128, 85, 128),
				Hole.newRectCenter(427, 128, 85, 128),
				Hole.newRectCenter(85, 384, 85, 128),
				Hole.newRectCenter(256, 384, 85, 128),
				Hole.newRectCenter(427, 320, 85, 64),
				Hole.newRectCenter(427, 448, 85, 64)));


		// The same grid with the split cells moved to the top-right and bottom-left.
		LayoutProvider.register(new Layout("rect_8_33trhblh", "rect", R.drawable.layout_rect_8_33trhblh, true,
				Hole.newRectCenter(85, 128, 85, 128),
				Hole.newRectCenter(256, 128, 85, 128),
				Hole.newRectCenter(427, 64, 85, 64),
				Hole.newRectCenter(427, 192, 85, 64),
				Hole.newRectCenter(85, 320, 85, 64),
				Hole.newRectCenter(85, 448, 85, 64),
				Hole.newRectCenter(256, 384, 85, 128),
				Hole.newRectCenter(427, 384, 85, 128)));

		// Seven 128-unit squares run along the top row and down the left column. They wrap one
		// large square at 320±192, which spans 128..512 both ways.
		LayoutProvider.register(new Layout("rect_8_largebr", "rect", R.drawable.layout_rect_8_largebr, true,
				Hole.newRectCenter(64, 64, 64, 64),
				Hole.newRectCenter(192, 64, 64, 64),
				Hole.newRectCenter(320, 64, 64, 64),
				Hole.newRectCenter(448, 64, 64, 64),
				Hole.newRectCenter(64, 192, 64, 64),
				Hole.newRectCenter(64, 320, 64, 64),
				Hole.newRectCenter(64, 448, 64, 64),
				Hole.newRectCenter(320, 320, 192, 192)));

		// The vertical mirror of rect_8_largebr. The small squares line the bottom row and left
		// column, and the large square covers x 128..512 and y 0..384.
		LayoutProvider.register(new Layout("rect_8_largetr", "rect", R.drawable.layout_rect_8_largetr, true,
				Hole.newRectCenter(64, 448, 64, 64),
				Hole.newRectCenter(192, 448, 64, 64),
				Hole.newRectCenter(320, 448, 64, 64),
				Hole.newRectCenter(448, 448, 64, 64),
				Hole.newRectCenter(64, 64, 64, 64),
				Hole.newRectCenter(64, 192, 64, 64),
				Hole.newRectCenter(64, 320, 64, 64),
				Hole.newRectCenter(320, 192, 192, 192)));

		// The small squares line the top row and right column. The large square at 192±192 covers
		// x 0..384 and y 128..512.
		LayoutProvider.register(new Layout("rect_8_largebl", "rect", R.drawable.layout_rect_8_largebl, true,
				Hole.newRectCenter(64, 64, 64, 64),
				Hole.newRectCenter(192, 64, 64, 64),
				Hole.newRectCenter(320, 64, 64, 64),
				Hole.newRectCenter(448, 64, 64, 64),
				Hole.newRectCenter(448, 192, 64, 64),
				Hole.newRectCenter(448, 320, 64, 64),
				Hole.newRectCenter(448, 448, 64, 64),
				Hole.newRectCenter(192, 320, 192, 192)));

		// The small squares line the bottom row and right column. The large square sits at 0..384
		// in both directions.
		LayoutProvider.register(new Layout("rect_8_largetl", "rect", R.drawable.layout_rect_8_largetl, true,
				Hole.newRectCenter(64, 448, 64, 64),
				Hole.newRectCenter(192, 448, 64, 64),
				Hole.newRectCenter(320, 448, 64, 64),
				Hole.newRectCenter(448, 448, 64, 64),
				Hole.newRectCenter(448, 64, 64, 64),
				Hole.newRectCenter(448, 192, 64, 64),
				Hole.newRectCenter(448, 320, 64, 64),
				Hole.newRectCenter(192, 192, 192, 192)));

		// An even 3x3 grid of about 170-unit cells. This is the 9-photo default and the last entry
		// of layoutNames.
		LayoutProvider.register(new Layout("rect_9_33", "rect", R.drawable.layout_rect_9_33, true,
				Hole.newRectCenter(85, 85, 85, 85),
				Hole.newRectCenter(256, 85, 85, 85),
				Hole.newRectCenter(427, 85, 85, 85),
				Hole.newRectCenter(85, 256, 85, 85),
				Hole.newRectCenter(256, 256, 85, 85),
				Hole.newRectCenter(427, 256, 85, 85),
				Hole.newRectCenter(85, 427, 85, 85),
				Hole.newRectCenter(256, 427, 85, 85),
				Hole.newRectCenter(427, 427, 85, 85)));

		// Three columns. The top row is 256 high, and the two lower rows are 128 high each
		// (centred at y 320 and 448).
		LayoutProvider.register(new Layout("rect_9_333t", "rect", R.drawable.layout_rect_9_333t, true,
				Hole.newRectCenter(85, 128, 85, 128),
				Hole.newRectCenter(256, 128, 85, 128),
				Hole.newRectCenter(427, 128, 85, 128),
				Hole.newRectCenter(85, 320, 85, 64),
				Hole.newRectCenter(256, 320, 85, 64),
				Hole.newRectCenter(427, 320, 85, 64),
				Hole.newRectCenter(85, 448, 85, 64),
				Hole.newRectCenter(256, 448, 85, 64),
				Hole.newRectCenter(427, 448, 85, 64)));

		// The reverse of rect_9_333t: two 128-high rows above one 256-high row.
		LayoutProvider.register(new Layout("rect_9_333b", "rect", R.drawable.layout_rect_9_333b, true,
				Hole.newRectCenter(85, 64, 85, 64),
				Hole.newRectCenter(256, 64, 85, 64),
				Hole.newRectCenter(427, 64, 85, 64),
				Hole.newRectCenter(85, 192, 85, 64),
				Hole.newRectCenter(256, 192, 85, 64),
				Hole.newRectCenter(427, 192, 85, 64),
				Hole.newRectCenter(85, 384, 85, 128),
				Hole.newRectCenter(256, 384, 85, 128),
				Hole.newRectCenter(427, 384, 85, 128)));

		// DIAGONAL LAYOUTS

		LayoutProvider.register(new Layout("diagonal_2_d2trbl", "diagonal", R.drawable.layout_diagonal_2_d2trbl, true,
				Hole.newPath(0, 0, 511, 0, 0, 511),
				Hole.newPath(511, 0, 511, 511, 0, 511)));
		// Diagonal holes are polygons given as flat x,y pairs on a 0..511 range. The layout just
		// above splits the square along the top-right to bottom-left diagonal. This one uses the
		// other diagonal: the lower-left triangle (0,0)-(511,511)-(0,511) and the upper-right
		// triangle that shares that edge.
		LayoutProvider.register(new Layout("diagonal_2_d2tlbr", "diagonal", R.drawable.layout_diagonal_2_d2tlbr, true,
				Hole.newPath(0, 0, 511, 511, 0, 511),
				Hole.newPath(0, 0, 511, 0, 511, 511)));


		// Two quads sharing the slanted edge from (170,0) to (340,511). Together they cover the
		// square, and each vertex list runs around its shape in order.
		LayoutProvider.register(new Layout("diagonal_2_d2tb1", "diagonal", R.drawable.layout_diagonal_2_d2tb1, true,
				Hole.newPath(0, 0, 170, 0, 340, 511, 0, 511),
				Hole.newPath(170, 0, 511, 0, 511, 511, 340, 511)));
		// The same as diagonal_2_d2tb1 with the slant reversed, so the shared edge runs from
		// (340,0) to (170,511).
		LayoutProvider.register(new Layout("diagonal_2_d2tb2", "diagonal", R.drawable.layout_diagonal_2_d2tb2, true,
				Hole.newPath(0, 0, 340, 0, 170, 511, 0, 511),
				Hole.newPath(340, 0, 511, 0, 511, 511, 170, 511)));

		// A horizontal version: the two holes share the line from (0,170) on the left edge to
		// (511,340) on the right edge.
		LayoutProvider.register(new Layout("diagonal_2_d2lr1", "diagonal", R.drawable.layout_diagonal_2_d2lr1, true,
				Hole.newPath(0, 0, 0, 170, 511, 340, 511, 0),
				Hole.newPath(0, 170, 0, 511, 511, 511, 511, 340)));
		// The same with the line tilted the other way, from (0,340) to (511,170).
		LayoutProvider.register(new Layout("diagonal_2_d2lr2", "diagonal", R.drawable.layout_diagonal_2_d2lr2, true,
				Hole.newPath(0, 0, 0, 340, 511, 170, 511, 0),
				Hole.newPath(0, 340, 0, 511, 511, 511, 511, 170)));

		// Three vertical bands bounded by two nearly parallel slanted lines, (150,0)-(190,511) and
		// (320,0)-(360,511). The middle hole lists the four ends of those lines.
		LayoutProvider.register(new Layout("diagonal_3_d3vlns1", "diagonal", R.drawable.layout_diagonal_3_d3vlns1, true,
				Hole.newPath(0, 0, 150, 0, 190, 511, 0, 511),
				Hole.newPath(150, 0, 190, 511, 360, 511, 320, 0),
				Hole.newPath(320, 0, 511, 0, 511, 511, 360, 511)));
		// The same bands with both lines leaning the other way: (190,0)-(150,511) and
		// (360,0)-(320,511).
		LayoutProvider.register(new Layout("diagonal_3_d3vlns2", "diagonal", R.drawable.layout_diagonal_3_d3vlns2, true,
				Hole.newPath(0, 0, 190, 0, 150, 511, 0, 511),
				Hole.newPath(190, 0, 150, 511, 320, 511, 360, 0),
				Hole.newPath(360, 0, 511, 0, 511, 511, 320, 511)));

		// The horizontal counterpart: the band edges run from (0,150) to (511,190) and from
		// (0,320) to (511,360).
		LayoutProvider.register(new Layout("diagonal_3_d3hlns1", "diagonal", R.drawable.layout_diagonal_3_d3hlns1, true,
				Hole.newPath(0, 0, 511, 0, 511, 190, 0, 150),
				Hole.newPath(0, 150, 511, 190, 511, 360, 0, 320),
				Hole.newPath(0, 320, 511, 360, 511, 511, 0, 511)));
		// The horizontal bands with reversed tilt: edges from (0,190) to (511,150) and from
		// (0,360) to (511,320).
		LayoutProvider.register(new Layout("diagonal_3_d3hlns2", "diagonal", R.drawable.layout_diagonal_3_d3hlns2, true,
				Hole.newPath(0, 0, 511, 0, 511, 150, 0, 190),
				Hole.newPath(0, 190, 511, 150, 511, 320, 0, 360),
				Hole.newPath(0, 360, 511, 320, 511, 511, 0, 511)));

		// The middle hole is a triangle with its apex at (256,0) and its base from x=130 to x=380
		// on the bottom edge. The two side quads reuse those exact points so the edges coincide.
		LayoutProvider.register(new Layout("diagonal_3_d3pyr1", "diagonal", R.drawable.layout_diagonal_3_d3pyr1, true,
				Hole.newPath(0, 0, 256, 0, 130, 511, 0, 511),
				Hole.newPath(256, 0, 130, 511, 380, 511),
				Hole.newPath(256, 0, 511, 0, 511, 511, 380, 511)));
		// The same pyramid turned sideways. The triangle's apex is at (511,256) and its base runs
		// from y=130 to y=380 on the left edge.
		LayoutProvider.register(new Layout("diagonal_3_d3pyr2", "diagonal", R.drawable.layout_diagonal_3_d3pyr2, true,
				Hole.newPath(0, 0, 511, 0, 511, 256, 0, 130),
				Hole.newPath(0, 130, 511, 256, 0, 380),
				Hole.newPath(0, 380, 511, 256, 511, 511, 0, 511)));

		// The first triangle is the upper-left half of the square. The lower-right half is then
		// cut at the centre (256,256) into a bottom triangle and a right triangle.
		LayoutProvider.register(new Layout("diagonal_3_d3t1", "diagonal", R.drawable.layout_diagonal_3_d3t1, true,
				Hole.newPath(0, 0, 511, 0, 0, 511),
				Hole.newPath(0, 511, 256, 256, 511, 511),
				Hole.newPath(511, 511, 511, 0, 256, 256)));

        // The left and right parts each have a notch that wraps the middle diamond. The diamond's
        // points are near (256,129), (129,255), (256,384) and (384,256). The left part stops at
        // x=255 and the right part starts at x=256 along the vertical centre line.
        LayoutProvider.register(new Layout("diagonal_3_d3diamond1", "diagonal", R.drawable.layout_diagonal_3_d3diamond1, true,
				Hole.newPath(0, 0, 255, 0, 255, 128, 128, 255, 255, 384, 255, 511, 0, 511),    //left part
				Hole.newPath(256, 129, 129, 255, 256, 384, 384, 256),                        //middle diamond
				Hole.newPath(256, 0, 256, 128, 385, 256, 256, 385, 256, 511, 511, 511, 511, 0))//right part
        );

		// Four triangles, one per edge of the square, that all meet at the centre (256,256).
		LayoutProvider.register(new Layout("diagonal_4_d4x", "diagonal", R.drawable.layout_diagonal_4_d4x, true,
				Hole.newPath(0, 0, 511, 0, 256, 256),
				Hole.newPath(511, 0, 256, 256, 511, 511),
				Hole.newPath(511, 511, 256, 256, 0, 511),
				Hole.newPath(0, 511, 256, 256, 0, 0)));

		// The top 340 units form three slanted bands split by lines (200,0)-(160,340) and
		// (370,0)-(330,340). Below them, one full-width strip covers y 340..511.
		LayoutProvider.register(new Layout("diagonal_4_d4hsln1", "diagonal", R.drawable.layout_diagonal_4_d4hsln1, true,
				Hole.newPath(0, 0, 200, 0, 160, 340, 0, 340),
				Hole.newPath(200, 0, 160, 340, 330, 340, 370, 0),
				Hole.newPath(370, 0, 330, 340, 511, 340, 511, 0),
				Hole.newPath(0, 340, 511, 340, 511, 511, 0, 511)));

		// A pinwheel of four quads that all touch the point (250,250). Each quad shares one edge
		// with the next, for example (0,102)-(250,250) between the first and second. The outer
		// points 102 and 408 sit on different edges of the square.
		LayoutProvider.register(new Layout("diagonal_4_rot1", "diagonal", R.drawable.layout_diagonal_4_rot1, true,
				Hole.newPath(0, 0, 0, 102, 250, 250, 408, 0),
				Hole.newPath(   0, 102, 0, 511, 102, 511, 250, 250),    //pinwheel
				Hole.newPath(250, 250, 408, 0, 511, 0, 511, 408),
				Hole.newPath(511, 408, 250, 250, 102, 511, 511, 511)
		));

		// Four corner triangles with legs of 256, plus a centre diamond. The diamond's vertices
		// (256,0), (511,256), (256,511) and (0,256) are exactly the inner corners of the
		// triangles.
		LayoutProvider.register(new Layout("diagonal_5_d5diamond1", "diagonal", R.drawable.layout_diagonal_5_d5diamond1, true,
				Hole.newPath(0, 0, 256, 0, 0, 256),        //top-left triangle
				Hole.newPath(256, 0, 511, 0, 511, 256),    //top-right triangle
				Hole.newPath(511, 256, 511, 511, 256, 511),    //bottom-right triangle
				Hole.newPath(256, 511, 0, 511, 0, 256),        //bottom-left triangle
				Hole.newPath(256, 0, 511, 256, 256, 511, 0, 256)));    //center diamond

		// Two columns by three rows of quads with shifted joints. The inner column line bends
		// through (216,0), (244,176), (269,341) and (296,511). The row lines slope: the first goes
		// from y 200 at the left to y 150 at the right.
		LayoutProvider.register(new Layout("diagonal_6_d6xrisxros1", "diagonal", R.drawable.layout_diagonal_6_d6xrisxros1, true,
				Hole.newPath(  0,   0, 216,   0, 244, 176, 0, 200),
				Hole.newPath(216,   0, 511,   0, 511, 150, 244, 176),
				Hole.newPath(  0, 200, 244, 176, 269, 341, 0, 330),
				Hole.newPath(244, 176, 511, 150, 511, 350, 269, 341),
				Hole.newPath(  0, 330, 269, 341, 296, 511, 0, 511),
				Hole.newPath(269, 341, 511, 350, 511, 511, 296, 511)));

		// The same 2x3 structure with the inner line bending the other way, through (276,0),
		// (256,172), (235,348) and (216,511).
		LayoutProvider.register(new Layout("diagonal_6_d6xrisxros2", "diagonal", R.drawable.layout_diagonal_6_d6xrisxros2, true,
				Hole.newPath(  0,   0, 276,   0, 256, 172, 0, 155),
				Hole.newPath(276,   0, 511,   0, 511, 188, 256, 172),
				Hole.newPath(  0, 155, 256, 172, 235, 348, 0, 360),
				Hole.newPath(256, 172, 511, 188, 511, 333, 235, 348),
				Hole.newPath(  0, 360, 235, 348, 216, 511, 0, 511),
				Hole.newPath(235, 348, 511, 333, 511, 511, 216, 511)));

        // A 2x4 version. Each hole reuses its neighbours' vertices exactly; for example, (261,130)
        // is a corner of each of the first four holes. Moving one joint therefore means editing
        // every hole that lists it.
        LayoutProvider.register(new Layout("diagonal_8_d8xrisxros1", "diagonal", R.drawable.layout_diagonal_8_d8xrisxros1, true,
				Hole.newPath(0, 0, 276, 0, 261, 130, 0, 113),
				Hole.newPath(276, 0, 511, 0, 511, 146, 261, 130),
				Hole.newPath(0, 113, 261, 130, 245, 263, 0, 276),
				Hole.newPath(261, 130, 511, 146, 511, 249, 245, 263),
				Hole.newPath(0, 276, 245, 263, 231, 383, 0, 372),
				Hole.newPath(245, 263, 511, 249, 511, 397, 231, 383),
				Hole.newPath(0, 372, 231, 383, 216, 511, 0, 511),
				Hole.newPath(231, 383, 511, 397, 511, 511, 216, 511)));

		// The other 2x4 version, with its middle joint placed exactly at the centre (256,256).
		LayoutProvider.register(new Layout("diagonal_8_d8xrisxros2", "diagonal", R.drawable.layout_diagonal_8_d8xrisxros2, true,
				Hole.newPath(0, 0, 216, 0, 236, 126, 0, 108),
				Hole.newPath(216, 0, 511, 0, 511, 148, 236, 126),
				Hole.newPath(0, 108, 236, 126, 256, 256, 0, 236),
				Hole.newPath(236, 126, 511, 148, 511, 276, 256, 256),
				Hole.newPath(0, 236, 256, 256, 276, 386, 0, 364),
				Hole.newPath(256, 256, 511, 276, 511, 404, 276, 386),
				Hole.newPath(0, 364, 276, 386, 296, 511, 0, 511),
				Hole.newPath(276, 386, 511, 404, 511, 511, 296, 511))
		);

		// END DIAGONAL LAYOUTS

		// CIRCLES
		LayoutProvider.register(new Layout("circle_1_c", "circle", R.drawable.layout_circle_1_c, false, Hole.newCircle(256, 256, 220)));

		// Circle holes take a centre x, a centre y and a third size value. circle_1_c just above
		// uses 220 at the centre. Here two equal circles sit at the centres of the left and right
		// halves.
		LayoutProvider.register(new Layout("circle_2_h", "circle", R.drawable.layout_circle_2_h, false,
				Hole.newCircle(128, 256, 110),
				Hole.newCircle(384, 256, 110)));

		// The vertical counterpart of circle_2_h, with centres at y 128 and 384 on the middle
		// column.
		LayoutProvider.register(new Layout("circle_2_v", "circle", R.drawable.layout_circle_2_v, false,
				Hole.newCircle(256, 128, 110),
				Hole.newCircle(256, 384, 110)));

		// Two circles of different size, 110 and 180. Their centres are offset by 156 in both x
		// and y, putting the small one lower left and the large one upper right.
		LayoutProvider.register(new Layout("circle_2_d1", "circle", R.drawable.layout_circle_2_d1, false,
				Hole.newCircle(140, 372, 110),
				Hole.newCircle(296, 216, 180)));

		// One layout can mix shapes: a circle above a rectangle hole. The rectangle uses the same
		// centre-plus-half-size form, 110 each way.
		LayoutProvider.register(new Layout("circle_2_vrect", "circle", R.drawable.layout_circle_2_vrect, false,
				Hole.newCircle(256, 128, 110),
				Hole.newRectCenter(256, 384, 110, 110)));

		// The same as circle_2_vrect, but the rectangle is widened to a half width of 180 while
		// its height stays the same.
		LayoutProvider.register(new Layout("circle_2_vrect2", "circle", R.drawable.layout_circle_2_vrect2, false,
				Hole.newCircle(256, 128, 110),
				Hole.newRectCenter(256, 384, 180, 110)));

		// Three equal circles on a triangle with the apex circle at (256,155) above two base
		// circles at y 365.
		LayoutProvider.register(new Layout("circle_3_eqtri1", "circle", R.drawable.layout_circle_3_eqtri1, false,
				Hole.newCircle(130, 365, 110),
				Hole.newCircle(382, 365, 110),
				Hole.newCircle(256, 155, 110)));

		// The flipped triangle: two circles at y 155 above a single circle at (256,365).
		LayoutProvider.register(new Layout("circle_3_eqtri2", "circle", R.drawable.layout_circle_3_eqtri2, false,
				Hole.newCircle(130, 155, 110),
				Hole.newCircle(382, 155, 110),
				Hole.newCircle(256, 365, 110)));

		// Like circle_3_eqtri1, but the top circle is larger (170 instead of 110) and its centre
		// moves down to y 200.
		LayoutProvider.register(new Layout("circle_3_lgtri1", "circle", R.drawable.layout_circle_3_lgtri1, false,
				Hole.newCircle(130, 365, 110),
				Hole.newCircle(382, 365, 110),
				Hole.newCircle(256, 200, 170)));

		// Two circles of size 100 in the top quarters, over a rectangle with half sizes 200 by 110
		// centred in the bottom half.
		LayoutProvider.register(new Layout("circle_3_2vrect", "circle", R.drawable.layout_circle_3_2vrect, false,
				Hole.newCircle(128, 128, 100),
				Hole.newCircle(384, 128, 100),
				Hole.newRectCenter(256, 384, 200, 110)));

		// One circle centred in each quadrant, at 128 or 384 on each axis.
		LayoutProvider.register(new Layout("circle_4_eq", "circle", R.drawable.layout_circle_4_eq, false,
				Hole.newCircle(128, 128, 110),
				Hole.newCircle(384, 128, 110),
				Hole.newCircle(128, 384, 110),
				Hole.newCircle(384, 384, 110)));

		// The three circles of circle_3_eqtri1 plus a fourth at the centre (256,256), whose centre
		// is 101 units below the top circle's centre.
		LayoutProvider.register(new Layout("circle_4_tri", "circle", R.drawable.layout_circle_4_tri, false,
				Hole.newCircle(130, 365, 110),
				Hole.newCircle(382, 365, 110),
				Hole.newCircle(256, 155, 110),
				Hole.newCircle(256, 256, 110)));

		// The four quadrant circles of circle_4_eq plus a fifth at the centre (256,256).
		LayoutProvider.register(new Layout("circle_5_eq", "circle", R.drawable.layout_circle_5_eq, false,
				Hole.newCircle(128, 128, 110),
				Hole.newCircle(384, 128, 110),
				Hole.newCircle(128, 384, 110),
				Hole.newCircle(384, 384, 110),
				Hole.newCircle(256, 256, 110)));

		// STARS
		LayoutProvider.register(new Layout("star_1_p5", "star", R.drawable.layout_star_1_p5, false,
				Hole.newPath(499, 177, 378, 296, 406, 463, 256, 384, 106, 463, 134, 296, 13, 177, 181, 152, 256, 0, 331, 152)));

		// Each star is a single polygon whose points alternate between far and near the middle.
		// star_1_p5 above has 10 vertices; this one has 12.
		LayoutProvider.register(new Layout("star_1_p6", "star", R.drawable.layout_star_1_p6, false,
				Hole.newPath(503, 190, 411, 297, 437, 437, 297, 411, 190, 503, 143, 369, 9, 322, 101, 215, 75, 75, 215, 101, 322, 9, 369, 143)));

		// A 14-vertex star. Its lowest point is at (256,512).
		LayoutProvider.register(new Layout("star_1_p7", "star", R.drawable.layout_star_1_p7, false,
				Hole.newPath(506, 199, 431, 296, 456, 416, 334, 418, 256, 512, 178, 418, 56, 416, 81, 296, 6, 199, 115, 144, 145, 25, 256, 76, 367, 25, 397, 144)));

		// A 16-vertex star with points reaching close to every edge, for example (507,206) and
		// (5,306).
		LayoutProvider.register(new Layout("star_1_p8", "star", R.drawable.layout_star_1_p8, false,
				Hole.newPath(507, 206, 452, 295, 469, 398, 367, 422, 306, 507, 217, 452, 114, 469, 90, 367, 5, 306, 60, 217, 43, 114, 145, 90, 206, 5, 295, 60, 398, 43, 422, 145)));

		// An 18-vertex star with its top point at (256,0) and the inner point opposite it at
		// (256,481).
		LayoutProvider.register(new Layout("star_1_p9", "star", R.drawable.layout_star_1_p9, false,
				Hole.newPath(508, 212, 478, 295, 478, 384, 401, 428, 344, 497, 256, 481, 168, 497, 111, 428, 34, 384, 34, 295, 4, 212, 61, 144, 91, 60, 179, 45, 256, 0, 333, 45, 421, 60, 451, 144)));

		// Two stars in one layout: an 18-vertex star in the lower right, spanning x 143..497, and
		// a 10-vertex star in the upper-left corner.
		LayoutProvider.register(new Layout("star_2_p9_p5", "star", R.drawable.layout_star_2_p9_p5, false,
				Hole.newPath(497, 289, 478, 348, 476, 410, 423, 443, 382, 489, 320, 480, 258, 489, 217, 443, 164, 410, 162, 348, 143, 289, 181, 240, 204, 182, 265, 170, 320, 140, 375, 170, 436, 182, 459, 240),
				Hole.newPath(205, 89, 177, 142, 169, 201, 110, 190, 51, 201, 43, 142, 15, 89, 69, 63, 110, 20, 151, 63)));

		// Four copies of one 10-vertex star, one per quadrant. Each copy is the first shifted by
		// 256 in x, y or both; for example, (250,88) becomes (506,88), (250,344) and (506,344).
		LayoutProvider.register(new Layout("star_4_p4_eq", "star", R.drawable.layout_star_4_p4_eq, false,
				Hole.newPath(250, 88, 208, 154, 203, 232, 128, 212, 53, 232, 48, 154, 6, 88, 78, 60, 128, 0, 178, 60),
				Hole.newPath(506, 88, 464, 154, 459, 232, 384, 212, 309, 232, 304, 154, 262, 88, 334, 60, 384, 0, 434, 60),
				Hole.newPath(250, 344, 208, 410, 203, 488, 128, 468, 53, 488, 48, 410, 6, 344, 78, 316, 128, 256, 178, 316),
				Hole.newPath(506, 344, 464, 410, 459, 488, 384, 468, 309, 488, 304, 410, 262, 344, 334, 316, 384, 256, 434, 316)));

		// The same quadrant tiling with an 18-vertex star. Compare (254,106) with (510,106),
		// (254,362) and (510,362).
		LayoutProvider.register(new Layout("star_4_p9_eq", "star", R.drawable.layout_star_4_p9_eq, false,
				Hole.newPath(254, 106, 229, 146, 239, 192, 194, 206, 172, 248, 128, 230, 84, 248, 62, 206, 17, 192, 27, 146, 2, 106, 39, 77, 46, 30, 93, 32, 128, 0, 163, 32, 210, 30, 217, 77),
				Hole.newPath(510, 106, 485, 146, 495, 192, 450, 206, 428, 248, 384, 230, 340, 248, 318, 206, 273, 192, 283, 146, 258, 106, 295, 77, 302, 30, 349, 32, 384, 0, 419, 32, 466, 30, 473, 77),
				Hole.newPath(254, 362, 229, 402, 239, 448, 194, 462, 172, 504, 128, 486, 84, 504, 62, 462, 17, 448, 27, 402, 2, 362, 39, 333, 46, 286, 93, 288, 128, 256, 163, 288, 210, 286, 217, 333),
				Hole.newPath(510, 362, 485, 402, 495, 448, 450, 462, 428, 504, 384, 486, 340, 504, 318, 462, 273, 448, 283, 402, 258, 362, 295, 333, 302, 286, 349, 288, 384, 256, 419, 288, 466, 286, 473, 333)));

		// HEARTS
		LayoutProvider.register(new Layout("heart_1_c", "heart", R.drawable.layout_heart_1_c, false,
				Hole.newPath(256, 116, 275, 87, 299, 62, 325, 45, 348, 36, 369, 32, 390, 33,
						409, 36, 436, 47, 455, 62, 474, 85, 488, 114, 496, 147, 500, 175, 500,
						194, 498, 211, 488, 241, 478, 262, 461, 289, 441, 315, 422, 337, 400, 359,
						373, 386, 335, 420, 296, 451, 256, 480, 256, 480, 216, 451, 177, 420, 139,
						386, 112, 359, 90, 337, 71, 315, 51, 289, 34, 262, 24, 241, 14, 211, 12,
						194, 12, 175, 16, 147, 24, 114, 38, 85, 57, 62, 76, 47, 103, 36, 122, 33,
						143, 32, 164, 36, 187, 45, 213, 62, 237, 87, 256, 116)));

		// The outline of heart_1_c split along x=256 into two halves. Each half starts at the top
		// notch (256,116) and ends at the bottom tip (256,480), so both halves share the straight
		// cut between those two points.
		LayoutProvider.register(new Layout("heart_2_half", "heart", R.drawable.layout_heart_2_half, false,
				Hole.newPath(256, 116, 275, 87, 299, 62, 325, 45, 348, 36, 369, 32, 390, 33, 409,
						36, 436, 47, 455, 62, 474, 85, 488, 114, 496, 147, 500, 175, 500, 194, 498,
						211, 488, 241, 478, 262, 461, 289, 441, 315, 422, 337, 400, 359, 373, 386,
						335, 420, 296, 451, 256, 480),
				// left half of the heart
				Hole.newPath(256, 116, 237, 87, 213, 62, 187, 45, 164, 36, 143, 32, 122, 33, 103,
						36, 76, 47, 57, 62, 38, 85, 24, 114, 16, 147, 12, 175, 12, 194, 14, 211,
						24, 241, 34, 262, 51, 289, 71, 315, 90, 337, 112, 359, 139, 386, 177, 420,
						216, 451, 256, 480)));

		// Both halves run round the heart outline as in heart_2_half. After the tip (256,480),
		// each list then climbs the same five-point zigzag from (247,413) to (225,146). Listing
		// those points identically in both holes keeps the two cut edges matching.
		LayoutProvider.register(new Layout("heart_2_broken", "heart", R.drawable.layout_heart_2_broken, false,
				Hole.newPath(
						// right half of the heart
						256, 116, 275, 87, 299, 62, 325, 45, 348, 36, 369, 32, 390, 33, 409, 36,
						436, 47, 455, 62, 474, 85, 488, 114, 496, 147, 500, 175, 500, 194, 498,
						211, 488, 241, 478, 262, 461, 289, 441, 315, 422, 337, 400, 359, 373, 386,
						335, 420, 296, 451, 256, 480,
						// crack up the middle
						247, 413, 268, 347, 234, 241, 267, 185, 225, 146),
				// left half, with the same crack
				Hole.newPath(256, 116, 237, 87, 213, 62, 187, 45, 164, 36, 143, 32, 122, 33, 103,
						36, 76, 47, 57, 62, 38, 85, 24, 114, 16, 147, 12, 175, 12, 194, 14, 211,
						24, 241, 34, 262, 51, 289, 71, 315, 90, 337, 112, 359, 139, 386, 177, 420,
						216, 451, 256, 480, 247, 413, 268, 347, 234, 241, 267, 185, 225, 146)));

		// FLOATING templates
		LayoutProvider.register(new Layout("floating_templates_layout_id", "floating_templates_generic_theme"));

		// Template layouts use a shorter constructor with no drawable and no boolean.
		// floating_templates_layout_id just above has no holes at all. This board template has one
		// quad from (61,77) to (452,466).
		LayoutProvider.register(new Layout("template_board_1", "template_board",
				Hole.newPath(61, 77, 452, 77, 452, 466, 61, 466)));
		// Two quads, each slightly rotated; the first one's top edge goes from y 42 at x 27 to y
		// 28 at x 382.
		LayoutProvider.register(new Layout("template_board_2", "template_board",
				Hole.newPath(27, 42, 382, 28, 391, 241, 33, 254),
				Hole.newPath(131, 256, 487, 272, 477, 486, 121, 472)));
		// Two upright squares side by side above a wide quad whose top edge runs from y 251 down
		// to y 246.
		LayoutProvider.register(new Layout("template_board_3", "template_board",
				Hole.newPath(50, 37, 246, 37, 246, 235, 50, 235),
				Hole.newPath(265, 37, 462, 37, 462, 235, 265, 235),
				Hole.newPath(48, 251, 461, 246, 463, 486, 51, 490)));
		// The top two quads are upright 212-unit squares. The bottom two are tilted by offsets of
		// about 11 to 17 units.
		LayoutProvider.register(new Layout("template_board_4", "template_board",
				Hole.newPath(29, 39, 241, 39, 241, 252, 29, 252),
				Hole.newPath(262, 39, 474, 39, 474, 252, 262, 252),
				Hole.newPath(26, 274, 238, 263, 249, 475, 37, 487),
				Hole.newPath(267, 249, 479, 266, 464, 478, 253, 462)));
		// Five holes: two upright squares on top, two tilted ones in the middle row, and one wide
		// upright rectangle at the bottom.
		LayoutProvider.register(new Layout("template_board_5", "template_board",
				Hole.newPath(84, 25, 240, 25, 240, 182, 84, 182),
				Hole.newPath(256, 25, 412, 25, 412, 182, 256, 182),
				Hole.newPath(70, 194, 225, 185, 234, 342, 77, 350),
				Hole.newPath(260, 180, 417, 192, 405, 348, 249, 338),
				Hole.newPath(93, 352, 406, 352, 406, 490, 93, 490)));
		// Six holes: a small grid of upright and tilted quads, a tall strip on the right (x
		// 348..488), and a wide strip along the bottom.
		LayoutProvider.register(new Layout("template_board_6", "template_board",
				Hole.newPath(32, 23, 180, 23, 180, 171, 32, 171),
				Hole.newPath(194, 23, 343, 23, 343, 171, 194, 171),
				Hole.newPath(29, 187, 177, 178, 185, 326, 37, 334),
				Hole.newPath(200, 169, 346, 181, 335, 327, 187, 317),
				Hole.newPath(348, 23, 488, 23, 488, 289, 348, 289),
				Hole.newPath(110, 340, 423, 340, 423, 480, 110, 480)));
		// A single quad for the wall templates, nearly upright, with its corners within three
		// units of a rectangle.
		LayoutProvider.register(new Layout("template_wall_1", "template_wall",
				Hole.newPath(266, 160, 437, 158, 440, 375, 268, 377)));
		// The quad from template_wall_1 plus a small upright frame at x 75..134 and y 317..407.
		LayoutProvider.register(new Layout("template_wall_2", "template_wall",
				Hole.newPath(266, 160, 437, 158, 440, 375, 268, 377),
				Hole.newPath(75, 317, 134, 317, 134, 407, 75, 407)));
		// The two holes of template_wall_2 plus a matching small frame higher up, at y 89..180.
		LayoutProvider.register(new Layout("template_wall_3", "template_wall",
				Hole.newPath(266, 160, 437, 158, 440, 375, 268, 377),
				Hole.newPath(75, 317, 134, 317, 134, 407, 75, 407),
				Hole.newPath(75, 89, 134, 89, 134, 180, 75, 180)));
		// Four equal upright frames about 64 wide and 98 high, placed symmetrically at x 117 or
		// 337 and y 95 or 343.
		LayoutProvider.register(new Layout("template_wall_4", "template_wall",
				Hole.newPath(117, 95, 181, 95, 181, 193, 117, 193),
				Hole.newPath(337, 95, 400, 95, 400, 193, 337, 193),
				Hole.newPath(117, 343, 181, 343, 181, 442, 117, 442),
				Hole.newPath(337, 343, 400, 343, 400, 442, 337, 442)));
		// Four small frames around a larger one at x 237..458 and y 75..250.
		LayoutProvider.register(new Layout("template_wall_5", "template_wall",
				Hole.newPath(67, 97, 127, 97, 127, 187, 67, 187),
				Hole.newPath(67, 324, 127, 324, 127, 414, 67, 414),
				Hole.newPath(239, 364, 297, 364, 297, 454, 239, 454),
				Hole.newPath(399, 364, 458, 364, 458, 454, 399, 454),
				Hole.newPath(237, 75, 458, 75, 458, 250, 237, 250)));
		// Two rows of three equal frames about 60 wide and 91 high, with columns at x 66, 226 and
		// 392.
		LayoutProvider.register(new Layout("template_wall_6", "template_wall",
				Hole.newPath(66, 102, 126, 102, 126, 193, 66, 193),
				Hole.newPath(226, 102, 286, 102, 286, 193, 226, 193),
				Hole.newPath(392, 102, 452, 102, 452, 193, 392, 193),
				Hole.newPath(66, 316, 126, 316, 126, 407, 66, 407),
				Hole.newPath(226, 316, 286, 316, 286, 407, 226, 407),
				Hole.newPath(392, 316, 452, 316, 452, 407, 392, 407)));

		// newRectCorners takes two corner points rather than a centre. In every call here the
		// third value exceeds the first and the fourth exceeds the second, so this hole spans x
		// 71..429 and y 89..447.
		LayoutProvider.register(new Layout("template_wanted_1", "template_wanted", Hole.newRectCorners(71, 89, 429, 447)));
		// Two side-by-side rectangles of the same height, y 114..400, with a 22-unit gap between x
		// 246 and 268.
		LayoutProvider.register(new Layout("template_wanted_2", "template_wanted",
				Hole.newRectCorners(62, 114, 246, 400),
				Hole.newRectCorners(268, 114, 454, 400)));
		// A wide top rectangle over two smaller ones that share the same left and right outer
		// edges (x 82 and 435).
		LayoutProvider.register(new Layout("template_wanted_3", "template_wanted",
				Hole.newRectCorners(82, 96, 435, 264),
				Hole.newRectCorners(82, 282, 244, 446),
				Hole.newRectCorners(272, 282, 435, 446)));
		// A tall left rectangle next to a right column of three stacked boxes about 113 wide,
		// sharing the overall y 89..446 range.
		LayoutProvider.register(new Layout("template_wanted_4", "template_wanted",
				Hole.newRectCorners(79, 89, 283, 446),
				Hole.newRectCorners(296, 89, 410, 202),
				Hole.newRectCorners(296, 213, 410, 325),
				Hole.newRectCorners(296, 334, 410, 446)));
		// Two stacked rectangles on the left, y 90..261 and 274..446, and three stacked boxes on
		// the right.
		LayoutProvider.register(new Layout("template_wanted_5", "template_wanted",
				Hole.newRectCorners(86, 90, 280, 261),
				Hole.newRectCorners(86, 274, 280, 446),
				Hole.newRectCorners(296, 90, 411, 202),
				Hole.newRectCorners(296, 212, 411, 324),
				Hole.newRectCorners(296, 334, 411, 446)));
		// Two columns of three equal boxes. The column x ranges are 89..249 and 260..418, and the
		// row y ranges are 80..205, 212..336 and 343..468.
		LayoutProvider.register(new Layout("template_wanted_6", "template_wanted",
				Hole.newRectCorners(89, 80, 249, 205),
				Hole.newRectCorners(89, 212, 249, 336),
				Hole.newRectCorners(89, 343, 249, 468),
				Hole.newRectCorners(260, 80, 418, 205),
				Hole.newRectCorners(260, 212, 418, 336),
				Hole.newRectCorners(260, 343, 418, 468)));

		// A single circle offset toward the upper left, centre (126,194) with size 120.
		LayoutProvider.register(new Layout("template_valentines_1_1", "template_valentines_1", Hole.newCircle(126, 194, 120)));
		// Two circles of size 90 stacked on the left at the same x, 192 units apart vertically.
		LayoutProvider.register(new Layout("template_valentines_1_2", "template_valentines_1",
				Hole.newCircle(100, 98, 90),
				Hole.newCircle(100, 290, 90)
		));

		// Two circles of size 90 at the same height, mirrored around x=256 (112 and 400).
		LayoutProvider.register(new Layout("template_uandme_2", "template_uandme",
				Hole.newCircle(112, 190, 90),
				Hole.newCircle(400, 190, 90)
		));

		// Hexagon holes come from newHexagonH or newHexagonV, each with a centre and one size.
		// This one sits at the canvas centre with size 245.
		LayoutProvider.register(new Layout("template_birthday_1_1", "template_birthday_1", Hole.newHexagonH(256, 256, 245)));
		// Two hexagons of size 145 on a diagonal, from (149,194) to (375,333).
		LayoutProvider.register(new Layout("template_birthday_1_2", "template_birthday_1",
				Hole.newHexagonH(149, 194, 145),
				Hole.newHexagonH(375, 333, 145)
		));
		// Three newHexagonV holes of size 143: two on top, 253 apart, and one centred below them.
		LayoutProvider.register(new Layout("template_birthday_1_3", "template_birthday_1",
				Hole.newHexagonV(130, 149, 143),
				Hole.newHexagonV(383, 149, 143),
				Hole.newHexagonV(256, 366, 143)
		));
		// Four hexagons of size 110 in a zigzag, alternating x between 169 and 345 as y steps down
		// by about 101.
		LayoutProvider.register(new Layout("template_birthday_1_4", "template_birthday_1",
				Hole.newHexagonH(169, 105, 110),
				Hole.newHexagonH(345, 206, 110),
				Hole.newHexagonH(169, 308, 110),
				Hole.newHexagonH(345, 409, 110)
		));
		// Five newHexagonV holes of size 97: three across at y 170 spaced 168 apart, then two at y
		// 340 set in between them.
		LayoutProvider.register(new Layout("template_birthday_1_5", "template_birthday_1",
				Hole.newHexagonV(88, 170, 97),
				Hole.newHexagonV(256, 170, 97),
				Hole.newHexagonV(424, 170, 97),
				Hole.newHexagonV(172, 340, 97),
				Hole.newHexagonV(340, 340, 97)
		));
		// Six hexagons of size 102 in a ring around the centre, with x at 104, 257 or 410 and y at
		// 79, 167, 344 or 433.
		LayoutProvider.register(new Layout("template_birthday_1_6", "template_birthday_1",
				Hole.newHexagonH(104, 167, 102),
				Hole.newHexagonH(257, 79, 102),
				Hole.newHexagonH(410, 167, 102),
				Hole.newHexagonH(410, 344, 102),
				Hole.newHexagonH(257, 433, 102),
				Hole.newHexagonH(104, 344, 102)
		));

		// These holes use float coordinates: 102.4, 204.8, 307.2 and 409.6 are 1/5, 2/5, 3/5 and
		// 4/5 of 512. Every hole in this family therefore sits on a 5x5 grid; this one spans from
		// 1/5 to 4/5 on both axes.
		LayoutProvider.register(new Layout("templates_xmas_2015_6_1", "templates_xmas_2015_6",
				Hole.newRectCorners(102.4f, 102.4f, 409.6f, 409.6f)
		));
		// Two grid-aligned rectangles: a 2x2-cell block in the top-right corner and a 3x3-cell
		// block filling the bottom-left corner from y 204.8.
		LayoutProvider.register(new Layout("templates_xmas_2015_6_2", "templates_xmas_2015_6",
				Hole.newRectCorners(307.2f, 0, 512, 204.8f),
				Hole.newRectCorners(0, 204.8f, 307.2f, 512)
		));
		// Two corner blocks on the left edge, each 2x2 cells, and one 2x2 block on the right edge
		// spanning y 204.8..409.6.
		LayoutProvider.register(new Layout("templates_xmas_2015_6_3", "templates_xmas_2015_6",
				Hole.newRectCorners(0, 0, 204.8f, 204.8f),
				Hole.newRectCorners(0, 307.2f, 204.8f, 512),
				Hole.newRectCorners(307.2f, 204.8f, 512, 409.6f)
		));
		// Four 2x2-cell blocks, one in each corner, leaving a one-fifth cross between them.
		LayoutProvider.register(new Layout("templates_xmas_2015_6_4", "templates_xmas_2015_6",
				Hole.newRectCorners(0, 0, 204.8f, 204.8f),
				Hole.newRectCorners(0, 307.2f, 204.8f, 512),
				Hole.newRectCorners(307.2f, 0, 512, 204.8f),
				Hole.newRectCorners(307.2f, 307.2f, 512, 512)
		));

		//HOLES LAYOUTS
		LayoutProvider.register(new Layout("template_holes_love_layout_1"
				,"template_holes_love"
				, Hole.newPath(205, 163, 434, 150, 452, 409, 144, 427, 130, 194, 206, 189)));
		// Two tilted quads about 200 wide: one lower left and one upper right. The single-hole
		// layout above is a six-point polygon.
		LayoutProvider.register(new Layout("template_holes_love_layout_2"
				,"template_holes_love",
				Hole.newPath(29, 278, 222, 281, 220, 448, 22, 444),
				Hole.newPath(287, 45, 483, 50, 481, 216, 283, 211)));
		// The two quads of layout_2, with corners shifted by a unit or so, plus a third tilted
		// quad in the upper left.
		LayoutProvider.register(new Layout("template_holes_love_layout_3"
				,"template_holes_love",
				Hole.newPath(25, 44, 221, 32, 231, 199, 34, 210),
				Hole.newPath(26, 277, 222, 282, 219, 449, 22, 444),
				Hole.newPath(288, 45, 484, 49, 481, 217, 283, 213)));
		// The three quads of layout_3 plus a fourth in the lower right, so each quadrant holds one
		// tilted hole.
		LayoutProvider.register(new Layout("template_holes_love_layout_4"
				,"template_holes_love",
				Hole.newPath(25, 44, 221, 32, 231, 199, 34, 210),
				Hole.newPath(26, 277, 222, 282, 219, 449, 22, 444),
				Hole.newPath(288, 45, 484, 49, 481, 217, 283, 213),
				Hole.newPath(279, 289, 475, 282, 483, 449, 286, 455)));
	}

    /**
     * Returns the default layout id for a number of photos by indexing layoutNames. With 4 photos,
     * and getMaxHoleCount() at least 4, the index is 4 and the result is "rect_4_sq". If
     * getMaxHoleCount() returned 9 and 12 photos were asked for, the index would be clamped to 9,
     * giving "rect_9_33".
     */
    public String getLayoutName(int numberOfItems) {
        // Math.min only caps from above. A negative count stays negative, and the index must end
        // up in 0..9; otherwise the array access on the next line throws
        // ArrayIndexOutOfBoundsException.
        final int index = Math.min(numberOfItems, getMaxHoleCount());
        // A count of zero yields "0", the id of the empty layout registered first in the static
        // block.
        return layoutNames[index];
    }

}
