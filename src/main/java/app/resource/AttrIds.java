/*
 * Holds integer attribute ids in arrays and small integer constants, plus aliases to entries of
 * the generated R.styleable class. In the usual Android pattern an id array is passed to
 * obtainStyledAttributes and an index picks a value from the returned TypedArray; the last group
 * follows that pattern by aliasing R.styleable arrays and their index fields. The literal int
 * fields are compile-time constants, so callers inline them and must be recompiled when one
 * changes.
 */
package app.resource;

import com.cylerix.android.videoeditor.R;

public final class AttrIds {
    /**
     * Each literal array lists its ids in ascending order; sets A, J and L hold a single id.
     */
    public static final int[] attrSetA = {2130969196};
    public static final int[] attrSetB = {2130968749, 2130968769, 2130968770, 2130968771, 2130968772, 2130969543, 2130969929};
    public static final int[] attrSetD = {2130968751, 2130968752, 2130968960, 2130969333, 2130969334, 2130969605, 2130969607, 2130970036};
    public static final int[] attrSetG0 = {2130968877, 2130968878, 2130968879, 2130968944, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969628, 2130969630, 2130969849, 2130969861, 2130969987, 2130969990, 2130970004};
    public static final int[] attrSetJ = {2130969554};
    public static final int[] attrSetL = {2130969421};
    /**
     * Forty-six consecutive ids, so position n holds 2130969787 plus n, from 2130969787 at
     * position 0 to 2130969832 at position 45.
     */
    public static final int[] attrSetM = {2130969787, 2130969788, 2130969789, 2130969790, 2130969791, 2130969792, 2130969793, 2130969794, 2130969795, 2130969796, 2130969797, 2130969798, 2130969799, 2130969800, 2130969801, 2130969802, 2130969803, 2130969804, 2130969805, 2130969806, 2130969807, 2130969808, 2130969809, 2130969810, 2130969811, 2130969812, 2130969813, 2130969814, 2130969815, 2130969816, 2130969817, 2130969818, 2130969819, 2130969820, 2130969821, 2130969822, 2130969823, 2130969824, 2130969825, 2130969826, 2130969827, 2130969828, 2130969829, 2130969830, 2130969831, 2130969832};
    public static final int[] attrSetN = {2130969592, 2130969593, 2130969594, 2130969595};
    public static final int[] attrSetS = {2130969416, 2130969608, 2130969609, 2130969610, 2130969611, 2130969612, 2130969858, 2130969953, 2130969959, 2130969961};
    /**
     * The scalar constants range from 0 to 45 and several names share a value: attrA and attrL are
     * both 7, so a value does not identify a single name.
     */
    public static final int attrA = 7;
    public static final int attrA0 = 40;
    public static final int attrB = 8;
    public static final int attrB0 = 41;
    public static final int attrC = 9;
    public static final int attrC0 = 42;
    public static final int attrD0 = 43;
    /**
     * attrE, attrH0, attrLowerC, attrLowerK, attrLowerM, attrLowerO, attrLowerT and attrN are all
     * 0.
     */
    public static final int attrE = 0;
    public static final int attrE0 = 44;
    public static final int attrF = 1;
    public static final int attrF0 = 45;
    public static final int attrG = 2;
    public static final int attrH = 3;
    public static final int attrH0 = 0;
    public static final int attrI = 4;
    public static final int attrI0 = 1;
    public static final int attrJ = 5;
    public static final int attrJ0 = 2;
    public static final int attrK = 6;
    public static final int attrK0 = 3;
    public static final int attrL = 7;
    public static final int attrL0 = 4;
    /**
     * The lower-case names with a 0 suffix start at 13 and overlap the upper-case 0-suffixed
     * values, for example attrU0 is also 13.
     */
    public static final int attrLowerA0 = 13;
    public static final int attrLowerB0 = 14;
    public static final int attrLowerC = 0;
    public static final int attrLowerC0 = 15;
    public static final int attrLowerD = 1;
    public static final int attrLowerD0 = 16;
    public static final int attrLowerE = 2;
    public static final int attrLowerE0 = 17;
    public static final int attrLowerF = 3;
    public static final int attrLowerF0 = 18;
    public static final int attrLowerG = 4;
    public static final int attrLowerG0 = 19;
    public static final int attrLowerH = 5;
    public static final int attrLowerH0 = 20;
    public static final int attrLowerI = 6;
    public static final int attrLowerI0 = 21;
    public static final int attrLowerJ0 = 22;
    public static final int attrLowerK = 0;
    public static final int attrLowerK0 = 23;
    public static final int attrLowerL0 = 24;
    public static final int attrLowerM = 0;
    public static final int attrLowerM0 = 25;
    public static final int attrLowerN0 = 26;
    public static final int attrLowerO = 0;
    public static final int attrLowerO0 = 27;
    public static final int attrLowerP = 1;
    public static final int attrLowerP0 = 28;
    public static final int attrLowerQ = 2;
    public static final int attrLowerQ0 = 29;
    public static final int attrLowerR = 3;
    public static final int attrLowerR0 = 30;
    public static final int attrLowerS0 = 31;
    public static final int attrLowerT = 0;
    public static final int attrLowerT0 = 32;
    public static final int attrLowerU = 1;
    public static final int attrLowerU0 = 33;
    public static final int attrLowerV = 2;
    public static final int attrLowerV0 = 34;
    public static final int attrLowerW = 3;
    public static final int attrLowerW0 = 35;
    public static final int attrLowerX = 4;
    public static final int attrLowerX0 = 36;
    public static final int attrLowerY = 5;
    public static final int attrLowerY0 = 37;
    public static final int attrLowerZ = 6;
    public static final int attrLowerZ0 = 39;
    public static final int attrM0 = 5;
    public static final int attrN = 0;
    public static final int attrN0 = 6;
    public static final int attrO = 1;
    public static final int attrO0 = 7;
    public static final int attrP = 2;
    public static final int attrP0 = 8;
    public static final int attrQ = 3;
    public static final int attrQ0 = 9;
    public static final int attrR = 4;
    public static final int attrR0 = 10;
    public static final int attrS = 5;
    public static final int attrS0 = 11;
    public static final int attrT = 6;
    public static final int attrT0 = 12;
    public static final int attrU = 7;
    public static final int attrU0 = 13;
    public static final int attrV = 8;
    public static final int attrV0 = 14;
    public static final int attrW = 9;
    public static final int attrW0 = 15;
    public static final int attrX = 10;
    public static final int attrX0 = 16;
    public static final int attrY = 11;
    public static final int attrY0 = 17;
    public static final int attrZ = 12;
    public static final int attrZ0 = 18;
    /**
     * Values come from the generated R.styleable class rather than literals, so they follow the
     * resource build; the array is paired with its index field, here the ratio entry.
     */
    public static final int[] imageViewProportion = R.styleable.ImageViewProportion;
    public static final int imageViewProportionRatio = R.styleable.ImageViewProportion_ratio;
    /**
     * The maxHeight index selects that entry from this array's TypedArray.
     */
    public static final int[] maxHeightRecyclerView = R.styleable.MaxHeightRecyclerView;
    public static final int maxHeightRecyclerViewMaxHeight = R.styleable.MaxHeightRecyclerView_maxHeight;
    /**
     * Four index fields follow, one per corner entry, each read from this array's TypedArray.
     */
    public static final int[] radiusCardView = R.styleable.RadiusCardView;
    public static final int radiusCardViewTopLeftRadius = R.styleable.RadiusCardView_topLeftRadius;
    public static final int radiusCardViewTopRightRadius = R.styleable.RadiusCardView_topRightRadius;
    public static final int radiusCardViewBottomRightRadius = R.styleable.RadiusCardView_bottomRightRadius;
    public static final int radiusCardViewBottomLeftRadius = R.styleable.RadiusCardView_bottomLeftRadius;
}
