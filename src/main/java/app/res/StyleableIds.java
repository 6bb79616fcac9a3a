/*
 * Holds fixed tables of attribute resource ids. Each int[] lists its ids in ascending numeric
 * order, and the int constants after it give the zero-based position of one id inside that array.
 * An index constant is only meaningful together with the array whose name forms its prefix. The
 * same id can sit at different positions in different arrays, so an index from one group never
 * carries over to another. Adding, removing or reordering a value in an array shifts the positions
 * of every value after it, so the matching constants have to move with it.
 */
package app.res;

/**
 * Contains all the styleable IDs.
 *
 * Each attribute array is named after the ids of its first and last attribute.
 * Each index constant adds the id of the attribute it points at in that array.
 */

public final class StyleableIds {

    /**
     * Eight ids. The first, 16842964, is 0x010100D4 and the last, 2130969529, is 0x7F0403B9, which
     * is how the array name is formed. Every array here is sorted ascending, so within any one
     * array the ids in the 0x0101 range come before those in the 0x7F04 range.
     */
    public static final int[] ATTRS_010100D4_7F0403B9 = {
            16842964, 16843919, 16844096, 2130968950, 2130968977, 2130969208, 2130969209, 2130969529
    };
    /**
     * Positions are zero-based. An array's first id pairs with index 0, and an array of n ids has
     * positions 0 to n-1.
     */
    public static final int ATTRS_010100D4_7F0403B9_010100D4 = 0;
    public static final int ATTRS_010100D4_7F0403B9_0101048F = 1;
    public static final int ATTRS_010100D4_7F0403B9_01010540 = 2;
    /**
     * Traced: 2130968950 minus 0x7F040000 (2130968576) is 374, which is 0x176. That value is the
     * fourth entry, so its suffix 7F040176 pairs with index 3.
     */
    public static final int ATTRS_010100D4_7F0403B9_7F040176 = 3;
    public static final int ATTRS_010100D4_7F0403B9_7F040191 = 4;
    public static final int ATTRS_010100D4_7F0403B9_7F040278 = 5;
    public static final int ATTRS_010100D4_7F0403B9_7F040279 = 6;
    /**
     * The suffix equals the array's own last id, so this constant is the highest position, 7, in
     * an eight-entry array.
     */
    public static final int ATTRS_010100D4_7F0403B9_7F0403B9 = 7;

    /**
     * Two ids, 2130969205 and 2130969206, that differ by one. They give the names 7F040275 and
     * 7F040276 at indices 0 and 1.
     */
    public static final int[] ATTRS_7F040275_7F040276 = {
            2130969205, 2130969206
    };
    public static final int ATTRS_7F040275_7F040276_7F040275 = 0;
    public static final int ATTRS_7F040275_7F040276_7F040276 = 1;

    /**
     * Seven ids. 2130968655 is 0x7F04004F and 2130969715 is 0x7F040473; these two ends form the
     * name.
     */
    public static final int[] ATTRS_7F04004F_7F040473 = {
            2130968655, 2130968665, 2130968667, 2130969061, 2130969266, 2130969345, 2130969715
    };
    public static final int ATTRS_7F04004F_7F040473_7F04004F = 0;
    public static final int ATTRS_7F04004F_7F040473_7F040059 = 1;
    public static final int ATTRS_7F04004F_7F040473_7F04005B = 2;
    public static final int ATTRS_7F04004F_7F040473_7F0401E5 = 3;
    public static final int ATTRS_7F04004F_7F040473_7F0402B2 = 4;
    public static final int ATTRS_7F04004F_7F040473_7F040301 = 5;
    /**
     * This is the last id of the group, so index 6 is one less than the array length of 7.
     */
    public static final int ATTRS_7F04004F_7F040473_7F040473 = 6;

    /**
     * A one-entry array repeats its single id in place of the usual first and last pair, and its
     * only index is 0.
     */
    public static final int[] ATTRS_7F04020E = {
            2130969102
    };
    public static final int ATTRS_7F04020E_7F04020E = 0;

    /**
     * Eighteen ids. The pair 7F040383 and 7F040386 (2130969475 and 2130969478) also appears in
     * several other arrays here, at other positions.
     */
    public static final int[] ATTRS_0101011F_7F040386 = {
            16843039, 16843840, 2130968663, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678,
            2130968680, 2130968681, 2130968682, 2130969040, 2130969359, 2130969361, 2130969362, 2130969365,
            2130969475, 2130969478
    };
    public static final int ATTRS_0101011F_7F040386_0101011F = 0;
    public static final int ATTRS_0101011F_7F040386_01010440 = 1;
    public static final int ATTRS_0101011F_7F040386_7F040057 = 2;
    public static final int ATTRS_0101011F_7F040386_7F040062 = 3;
    public static final int ATTRS_0101011F_7F040386_7F040063 = 4;
    public static final int ATTRS_0101011F_7F040386_7F040064 = 5;
    public static final int ATTRS_0101011F_7F040386_7F040065 = 6;
    public static final int ATTRS_0101011F_7F040386_7F040066 = 7;
    public static final int ATTRS_0101011F_7F040386_7F040068 = 8;
    public static final int ATTRS_0101011F_7F040386_7F040069 = 9;
    public static final int ATTRS_0101011F_7F040386_7F04006A = 10;
    public static final int ATTRS_0101011F_7F040386_7F0401D0 = 11;
    public static final int ATTRS_0101011F_7F040386_7F04030F = 12;
    public static final int ATTRS_0101011F_7F040386_7F040311 = 13;
    public static final int ATTRS_0101011F_7F040386_7F040312 = 14;
    public static final int ATTRS_0101011F_7F040386_7F040315 = 15;
    /**
     * 7F040383 sits at index 16 here. The same id is at 37 in the next large group and at 0 in
     * ATTRS_7F040383_7F040386, so an index only holds for the array named in its prefix.
     */
    public static final int ATTRS_0101011F_7F040386_7F040383 = 16;

    /**
     * Forty-two ids: seven from the 0x0101 range followed by thirty-five from the 0x7F04 range.
     */
    public static final int[] ATTRS_01010034_7F04041B = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968749, 2130968750,
            2130968753, 2130968754, 2130968756, 2130968757, 2130968758, 2130968760, 2130968761, 2130968762,
            2130968763, 2130968764, 2130968765, 2130968766, 2130968771, 2130968772, 2130968773, 2130968775,
            2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968964,
            2130969052, 2130969064, 2130969069, 2130969442, 2130969475, 2130969478, 2130969486, 2130969618,
            2130969627
    };
    public static final int ATTRS_01010034_7F04041B_01010034 = 0;
    public static final int ATTRS_01010034_7F04041B_01010095 = 1;
    public static final int ATTRS_01010034_7F04041B_01010098 = 2;
    public static final int ATTRS_01010034_7F04041B_010100AB = 3;
    /**
     * Worked check: 16843039 minus 0x01010000 (16842752) is 287, or 0x11F. It is the fifth value,
     * hence index 4; the same id is index 0 in ATTRS_0101011F_7F040386.
     */
    public static final int ATTRS_01010034_7F04041B_0101011F = 4;
    public static final int ATTRS_01010034_7F04041B_0101014F = 5;
    public static final int ATTRS_01010034_7F04041B_010101E5 = 6;
    public static final int ATTRS_01010034_7F04041B_7F0400AD = 7;
    public static final int ATTRS_01010034_7F04041B_7F0400AE = 8;
    public static final int ATTRS_01010034_7F04041B_7F0400B1 = 9;
    public static final int ATTRS_01010034_7F04041B_7F0400B2 = 10;
    public static final int ATTRS_01010034_7F04041B_7F0400B4 = 11;
    public static final int ATTRS_01010034_7F04041B_7F0400B5 = 12;
    public static final int ATTRS_01010034_7F04041B_7F0400B6 = 13;
    public static final int ATTRS_01010034_7F04041B_7F0400B8 = 14;
    public static final int ATTRS_01010034_7F04041B_7F0400B9 = 15;
    public static final int ATTRS_01010034_7F04041B_7F0400BA = 16;
    public static final int ATTRS_01010034_7F04041B_7F0400BB = 17;
    public static final int ATTRS_01010034_7F04041B_7F0400BC = 18;
    public static final int ATTRS_01010034_7F04041B_7F0400BD = 19;
    public static final int ATTRS_01010034_7F04041B_7F0400BE = 20;
    public static final int ATTRS_01010034_7F04041B_7F0400C3 = 21;
    public static final int ATTRS_01010034_7F04041B_7F0400C4 = 22;
    public static final int ATTRS_01010034_7F04041B_7F0400C5 = 23;
    public static final int ATTRS_01010034_7F04041B_7F0400C7 = 24;
    public static final int ATTRS_01010034_7F04041B_7F0400D6 = 25;
    public static final int ATTRS_01010034_7F04041B_7F0400D7 = 26;
    public static final int ATTRS_01010034_7F04041B_7F0400D8 = 27;
    public static final int ATTRS_01010034_7F04041B_7F0400D9 = 28;
    public static final int ATTRS_01010034_7F04041B_7F0400DA = 29;
    public static final int ATTRS_01010034_7F04041B_7F0400DB = 30;
    public static final int ATTRS_01010034_7F04041B_7F0400DC = 31;
    /**
     * 7F040184 is index 32 here, while in ATTRS_0101000E_7F04046B the same id is index 5.
     */
    public static final int ATTRS_01010034_7F04041B_7F040184 = 32;
    public static final int ATTRS_01010034_7F04041B_7F0401DC = 33;
    public static final int ATTRS_01010034_7F04041B_7F0401E8 = 34;
    public static final int ATTRS_01010034_7F04041B_7F0401ED = 35;
    public static final int ATTRS_01010034_7F04041B_7F040362 = 36;
    public static final int ATTRS_01010034_7F04041B_7F040383 = 37;
    public static final int ATTRS_01010034_7F04041B_7F04038E = 39;
    public static final int ATTRS_01010034_7F04041B_7F040412 = 40;
    public static final int ATTRS_01010034_7F04041B_7F04041B = 41;

    /**
     * Seven ids. The last two, 7F040395 and 7F040397, are not adjacent ids because 0x7F040396 is
     * not in the array, yet their indices 5 and 6 are adjacent.
     */
    public static final int[] ATTRS_7F0400AC_7F040397 = {
            2130968748, 2130968767, 2130968768, 2130968769, 2130969470, 2130969493, 2130969495
    };
    public static final int ATTRS_7F0400AC_7F040397_7F0400AC = 0;
    public static final int ATTRS_7F0400AC_7F040397_7F0400BF = 1;
    public static final int ATTRS_7F0400AC_7F040397_7F0400C0 = 2;
    public static final int ATTRS_7F0400AC_7F040397_7F0400C1 = 3;
    /**
     * 7F04037E (2130969470) is index 4 here but index 1 in ATTRS_7F0400AB_7F040397, which also
     * ends with the same last id, 7F040397.
     */
    public static final int ATTRS_7F0400AC_7F040397_7F04037E = 4;
    public static final int ATTRS_7F0400AC_7F040397_7F040395 = 5;
    public static final int ATTRS_7F0400AC_7F040397_7F040397 = 6;

    /**
     * Two ids three apart, 2130968786 and 2130968789. The name jumps from 7F0400D2 to 7F0400D5
     * while the indices stay 0 and 1, because an index counts entries, not the distance between
     * ids.
     */
    public static final int[] ATTRS_7F0400D2_7F0400D5 = {
            2130968786, 2130968789
    };
    public static final int ATTRS_7F0400D2_7F0400D5_7F0400D2 = 0;
    public static final int ATTRS_7F0400D2_7F0400D5_7F0400D5 = 1;

    /**
     * Three ids. The middle one, 7F0402AA, is also the only entry of ATTRS_7F0402AA, where it is
     * index 0 instead of 1.
     */
    public static final int[] ATTRS_7F0400D3_7F04037F = {
            2130968787, 2130969258, 2130969471
    };
    public static final int ATTRS_7F0400D3_7F04037F_7F0400D3 = 0;
    public static final int ATTRS_7F0400D3_7F04037F_7F0402AA = 1;
    public static final int ATTRS_7F0400D3_7F04037F_7F04037F = 2;

    /**
     * Twenty ids, all in the 0x7F04 range.
     */
    public static final int[] ATTRS_7F0400E1_7F040442 = {
            2130968801, 2130968802, 2130968856, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983,
            2130968984, 2130968985, 2130968988, 2130969035, 2130969269, 2130969451, 2130969453, 2130969530,
            2130969652, 2130969654, 2130969655, 2130969666
    };
    public static final int ATTRS_7F0400E1_7F040442_7F0400E1 = 0;
    public static final int ATTRS_7F0400E1_7F040442_7F0400E2 = 1;
    public static final int ATTRS_7F0400E1_7F040442_7F040118 = 2;
    public static final int ATTRS_7F0400E1_7F040442_7F040193 = 3;
    public static final int ATTRS_7F0400E1_7F040442_7F040194 = 4;
    public static final int ATTRS_7F0400E1_7F040442_7F040195 = 5;
    /**
     * Within a run of consecutive ids the index grows with the id: 7F040193 is index 3, so
     * 7F040196 is 3 plus 3, which is 6.
     */
    public static final int ATTRS_7F0400E1_7F040442_7F040196 = 6;
    public static final int ATTRS_7F0400E1_7F040442_7F040197 = 7;
    public static final int ATTRS_7F0400E1_7F040442_7F040198 = 8;
    public static final int ATTRS_7F0400E1_7F040442_7F040199 = 9;
    /**
     * 7F04019A and 7F04019B are not in the array. After 7F040199 at index 9, the next id,
     * 7F04019C, takes index 10 rather than 13.
     */
    public static final int ATTRS_7F0400E1_7F040442_7F04019C = 10;
    public static final int ATTRS_7F0400E1_7F040442_7F0401CB = 11;
    public static final int ATTRS_7F0400E1_7F040442_7F0402B5 = 12;
    public static final int ATTRS_7F0400E1_7F040442_7F04036B = 13;
    public static final int ATTRS_7F0400E1_7F040442_7F04036D = 14;
    public static final int ATTRS_7F0400E1_7F040442_7F0403BA = 15;
    public static final int ATTRS_7F0400E1_7F040442_7F040434 = 16;
    public static final int ATTRS_7F0400E1_7F040442_7F040436 = 17;
    public static final int ATTRS_7F0400E1_7F040442_7F040437 = 18;
    public static final int ATTRS_7F0400E1_7F040442_7F040442 = 19;

    /**
     * Two consecutive ids, 2130969143 and 2130969144, at indices 0 and 1.
     */
    public static final int[] ATTRS_7F040237_7F040238 = {
            2130969143, 2130969144
    };
    public static final int ATTRS_7F040237_7F040238_7F040237 = 0;
    public static final int ATTRS_7F040237_7F040238_7F040238 = 1;

    /**
     * Its first id, 2130968672, is also the single entry of ATTRS_7F040060, and both arrays put it
     * at index 0.
     */
    public static final int[] ATTRS_7F040060_7F040061 = {
            2130968672, 2130968673
    };
    public static final int ATTRS_7F040060_7F040061_7F040060 = 0;
    public static final int ATTRS_7F040060_7F040061_7F040061 = 1;

    /**
     * Seventeen ids, starting with one from the 0x0101 range at index 0.
     */
    public static final int[] ATTRS_0101000E_7F04046B = {
            16842766, 2130968663, 2130968664, 2130968687, 2130968950, 2130968964, 2130968994, 2130968995,
            2130969052, 2130969062, 2130969268, 2130969418, 2130969442, 2130969475, 2130969478, 2130969486,
            2130969707
    };
    public static final int ATTRS_0101000E_7F04046B_0101000E = 0;
    public static final int ATTRS_0101000E_7F04046B_7F040057 = 1;
    public static final int ATTRS_0101000E_7F04046B_7F040058 = 2;
    public static final int ATTRS_0101000E_7F04046B_7F04006F = 3;
    /**
     * 7F040176 is index 4 here, 3 in ATTRS_010100D4_7F0403B9 and 9 in ATTRS_010100D4_7F0403BC.
     */
    public static final int ATTRS_0101000E_7F04046B_7F040176 = 4;
    public static final int ATTRS_0101000E_7F04046B_7F040184 = 5;
    public static final int ATTRS_0101000E_7F04046B_7F0401A2 = 6;
    public static final int ATTRS_0101000E_7F04046B_7F0401A3 = 7;
    public static final int ATTRS_0101000E_7F04046B_7F0401DC = 8;
    public static final int ATTRS_0101000E_7F04046B_7F0401E6 = 9;
    public static final int ATTRS_0101000E_7F04046B_7F0402B4 = 10;
    public static final int ATTRS_0101000E_7F04046B_7F04034A = 11;
    public static final int ATTRS_0101000E_7F04046B_7F040362 = 12;
    public static final int ATTRS_0101000E_7F04046B_7F04038E = 15;
    public static final int ATTRS_0101000E_7F04046B_7F04046B = 16;

    /**
     * Holds only 2130968672, the id that also opens ATTRS_7F040060_7F040061.
     */
    public static final int[] ATTRS_7F040060 = {
            2130968672
    };
    public static final int ATTRS_7F040060_7F040060 = 0;

    /**
     * Two ids far apart, 2130969116 and 2130969214; their positions are still 0 and 1.
     */
    public static final int[] ATTRS_7F04021C_7F04027E = {
            2130969116, 2130969214
    };
    public static final int ATTRS_7F04021C_7F04027E_7F04021C = 0;
    public static final int ATTRS_7F04021C_7F04027E_7F04027E = 1;

    /**
     * Three ids: two from the 0x0101 range and one from the 0x7F04 range.
     */
    public static final int[] ATTRS_01010109_7F0401CC = {
            16843017, 16843264, 2130969036
    };
    public static final int ATTRS_01010109_7F0401CC_01010109 = 0;
    public static final int ATTRS_01010109_7F0401CC_01010200 = 1;
    public static final int ATTRS_01010109_7F0401CC_7F0401CC = 2;

    /**
     * A single-entry array holding 16843296. That is 16842752 plus 544, or 0x01010220.
     */
    public static final int[] ATTRS_01010220 = {
            16843296
    };
    public static final int ATTRS_01010220_01010220 = 0;

    /**
     * Twenty-one ids. The four at indices 1 to 4, 010101B7 to 010101BA, are also the first four
     * entries of ATTRS_010101B7_7F040222.
     */
    public static final int[] ATTRS_010100D4_7F0403BC = {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968663, 2130968664, 2130968865,
            2130968950, 2130969063, 2130969065, 2130969066, 2130969067, 2130969070, 2130969071, 2130969442,
            2130969475, 2130969478, 2130969531, 2130969532
    };
    public static final int ATTRS_010100D4_7F0403BC_010100D4 = 0;
    /**
     * 010101B7 is index 1 here but 0 in ATTRS_010101B7_7F040222, because this array puts 010100D4
     * before it.
     */
    public static final int ATTRS_010100D4_7F0403BC_010101B7 = 1;
    public static final int ATTRS_010100D4_7F0403BC_010101B8 = 2;
    public static final int ATTRS_010100D4_7F0403BC_010101B9 = 3;
    public static final int ATTRS_010100D4_7F0403BC_010101BA = 4;
    public static final int ATTRS_010100D4_7F0403BC_010101E5 = 5;
    public static final int ATTRS_010100D4_7F0403BC_7F040057 = 6;
    public static final int ATTRS_010100D4_7F0403BC_7F040058 = 7;
    public static final int ATTRS_010100D4_7F0403BC_7F040121 = 8;
    public static final int ATTRS_010100D4_7F0403BC_7F040176 = 9;
    public static final int ATTRS_010100D4_7F0403BC_7F0401E7 = 10;
    public static final int ATTRS_010100D4_7F0403BC_7F0401E9 = 11;
    public static final int ATTRS_010100D4_7F0403BC_7F0401EA = 12;
    public static final int ATTRS_010100D4_7F0403BC_7F0401EB = 13;
    public static final int ATTRS_010100D4_7F0403BC_7F0401EE = 14;
    public static final int ATTRS_010100D4_7F0403BC_7F0401EF = 15;
    public static final int ATTRS_010100D4_7F0403BC_7F040362 = 16;
    public static final int ATTRS_010100D4_7F0403BC_7F0403BB = 19;
    public static final int ATTRS_010100D4_7F0403BC_7F0403BC = 20;

    /**
     * Three ids. The first is 2130968747, or 0x7F0400AB, and the other two are shared with
     * ATTRS_7F0400AC_7F040397.
     */
    public static final int[] ATTRS_7F0400AB_7F040397 = {
            2130968747, 2130969470, 2130969495
    };
    public static final int ATTRS_7F0400AB_7F040397_7F0400AB = 0;
    public static final int ATTRS_7F0400AB_7F040397_7F04037E = 1;
    public static final int ATTRS_7F0400AB_7F040397_7F040397 = 2;

    /**
     * Ten ids. The first, 16843277, is 0x0101020D and the last, 2130969744, is 0x7F040490.
     */
    public static final int[] ATTRS_0101020D_7F040490 = {
            16843277, 2130968894, 2130968895, 2130968896, 2130968897, 2130969342, 2130969428, 2130969742,
            2130969743, 2130969744
    };
    /**
     * 7F04013E to 7F040141 are four consecutive ids, so their indices run from 1 to 4 without a
     * break.
     */
    public static final int ATTRS_0101020D_7F040490_7F04013E = 1;
    public static final int ATTRS_0101020D_7F040490_7F04013F = 2;
    public static final int ATTRS_0101020D_7F040490_7F040140 = 3;
    public static final int ATTRS_0101020D_7F040490_7F040141 = 4;
    public static final int ATTRS_0101020D_7F040490_7F040354 = 6;
    public static final int ATTRS_0101020D_7F040490_7F04048E = 7;
    public static final int ATTRS_0101020D_7F040490_7F04048F = 8;
    public static final int ATTRS_0101020D_7F040490_7F040490 = 9;

    /**
     * Ten ids. The first four are consecutive in the 0x0101 range, 16843191 to 16843194.
     */
    public static final int[] ATTRS_010101B7_7F040222 = {
            16843191, 16843192, 16843193, 16843194, 2130969100, 2130969109, 2130969110, 2130969117,
            2130969118, 2130969122
    };
    public static final int ATTRS_010101B7_7F040222_010101B7 = 0;
    public static final int ATTRS_010101B7_7F040222_010101B8 = 1;
    public static final int ATTRS_010101B7_7F040222_010101B9 = 2;
    public static final int ATTRS_010101B7_7F040222_010101BA = 3;
    public static final int ATTRS_010101B7_7F040222_7F04020C = 4;
    public static final int ATTRS_010101B7_7F040222_7F040215 = 5;
    public static final int ATTRS_010101B7_7F040222_7F040216 = 6;
    public static final int ATTRS_010101B7_7F040222_7F04021D = 7;
    public static final int ATTRS_010101B7_7F040222_7F04021E = 8;
    /**
     * The last id, 7F040222, is also index 8 in ATTRS_7F040057_7F0402B9 and index 19 in
     * ATTRS_010100D4_7F040386.
     */
    public static final int ATTRS_010101B7_7F040222_7F040222 = 9;

    /**
     * Holds the same two ids in the same order as ATTRS_7F04008D_7F04046C_COPY. They are separate
     * array objects, so they compare unequal with == even though their contents match.
     */
    public static final int[] ATTRS_7F04008D_7F04046C = {
            2130968717, 2130969708
    };
    public static final int ATTRS_7F04008D_7F04046C_7F04008D = 0;
    public static final int ATTRS_7F04008D_7F04046C_7F04046C = 1;

    public static final int[] ATTRS_7F04008D_7F04046C_COPY = {
            2130968717, 2130969708
    };
    /**
     * These constants carry the COPY prefix, which ties them to that array even though their
     * values match the ones for ATTRS_7F04008D_7F04046C.
     */
    public static final int ATTRS_7F04008D_7F04046C_COPY_7F04008D = 0;
    public static final int ATTRS_7F04008D_7F04046C_COPY_7F04046C = 1;

    /**
     * Two ids three apart, 2130969475 and 2130969478, at indices 0 and 1.
     */
    public static final int[] ATTRS_7F040383_7F040386 = {
            2130969475, 2130969478
    };
    public static final int ATTRS_7F040383_7F040386_7F040383 = 0;
    public static final int ATTRS_7F040383_7F040386_7F040386 = 1;

    /**
     * Shares its last two ids, 0101057F and 7F04027D, with ATTRS_01010034_7F04027D at the same
     * indices 1 and 2. Only index 0 differs: 16843958 here against 16842804 there.
     */
    public static final int[] ATTRS_010104B6_7F04027D = {
            16843958, 16844159, 2130969213
    };
    public static final int ATTRS_010104B6_7F04027D_010104B6 = 0;
    public static final int ATTRS_010104B6_7F04027D_0101057F = 1;
    public static final int ATTRS_010104B6_7F04027D_7F04027D = 2;

    public static final int[] ATTRS_01010034_7F04027D = {
            16842804, 16844159, 2130969213
    };
    public static final int ATTRS_01010034_7F04027D_01010034 = 0;
    public static final int ATTRS_01010034_7F04027D_0101057F = 1;
    public static final int ATTRS_01010034_7F04027D_7F04027D = 2;

    /**
     * Three ids, 2130969335, 2130969537 and 2130969653, which correspond to 7F0402F7, 7F0403C1 and
     * 7F040435.
     */
    public static final int[] ATTRS_7F0402F7_7F040435 = {
            2130969335, 2130969537, 2130969653
    };
    public static final int ATTRS_7F0402F7_7F040435_7F0402F7 = 0;
    public static final int ATTRS_7F0402F7_7F040435_7F0403C1 = 1;
    public static final int ATTRS_7F0402F7_7F040435_7F040435 = 2;

    /**
     * Eleven ids. The first, 2130968663 or 7F040057, is also index 6 in ATTRS_010100D4_7F0403BC
     * and index 4 in ATTRS_0101011F_7F0402B0.
     */
    public static final int[] ATTRS_7F040057_7F0402B9 = {
            2130968663, 2130968950, 2130969099, 2130969104, 2130969105, 2130969108, 2130969120, 2130969121,
            2130969122, 2130969129, 2130969273
    };
    public static final int ATTRS_7F040057_7F0402B9_7F040057 = 0;
    public static final int ATTRS_7F040057_7F0402B9_7F040176 = 1;
    public static final int ATTRS_7F040057_7F0402B9_7F04020B = 2;
    public static final int ATTRS_7F040057_7F0402B9_7F040210 = 3;
    public static final int ATTRS_7F040057_7F0402B9_7F040211 = 4;
    public static final int ATTRS_7F040057_7F0402B9_7F040214 = 5;
    public static final int ATTRS_7F040057_7F0402B9_7F040220 = 6;
    public static final int ATTRS_7F040057_7F0402B9_7F040221 = 7;
    public static final int ATTRS_7F040057_7F0402B9_7F040222 = 8;
    public static final int ATTRS_7F040057_7F0402B9_7F040229 = 9;
    public static final int ATTRS_7F040057_7F0402B9_7F0402B9 = 10;

    /**
     * Twenty-three ids, with three from the 0x0101 range at indices 0 to 2.
     */
    public static final int[] ATTRS_010100D4_7F040386 = {
            16842964, 16842973, 16843039, 2130968950, 2130969045, 2130969099, 2130969101, 2130969103,
            2130969104, 2130969105, 2130969106, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113,
            2130969114, 2130969115, 2130969119, 2130969122, 2130969273, 2130969475, 2130969478
    };
    public static final int ATTRS_010100D4_7F040386_010100D4 = 0;
    public static final int ATTRS_010100D4_7F040386_010100DD = 1;
    public static final int ATTRS_010100D4_7F040386_0101011F = 2;
    public static final int ATTRS_010100D4_7F040386_7F040176 = 3;
    public static final int ATTRS_010100D4_7F040386_7F0401D5 = 4;
    public static final int ATTRS_010100D4_7F040386_7F04020B = 5;
    public static final int ATTRS_010100D4_7F040386_7F04020D = 6;
    public static final int ATTRS_010100D4_7F040386_7F04020F = 7;
    public static final int ATTRS_010100D4_7F040386_7F040210 = 8;
    public static final int ATTRS_010100D4_7F040386_7F040211 = 9;
    public static final int ATTRS_010100D4_7F040386_7F040212 = 10;
    public static final int ATTRS_010100D4_7F040386_7F040215 = 11;
    public static final int ATTRS_010100D4_7F040386_7F040216 = 12;
    /**
     * 7F040215 to 7F04021B are consecutive here, so their indices 11 to 17 step by one with the
     * id; 7F040217 is 11 plus 2.
     */
    public static final int ATTRS_010100D4_7F040386_7F040217 = 13;
    public static final int ATTRS_010100D4_7F040386_7F040218 = 14;
    public static final int ATTRS_010100D4_7F040386_7F040219 = 15;
    public static final int ATTRS_010100D4_7F040386_7F04021A = 16;
    public static final int ATTRS_010100D4_7F040386_7F04021B = 17;
    public static final int ATTRS_010100D4_7F040386_7F04021F = 18;
    public static final int ATTRS_010100D4_7F040386_7F040222 = 19;
    public static final int ATTRS_010100D4_7F040386_7F0402B9 = 20;

    /**
     * Like the two arrays after it, this holds one id, always at index 0.
     */
    public static final int[] ATTRS_7F0402AA = {
            2130969258
    };
    public static final int ATTRS_7F0402AA_7F0402AA = 0;

    public static final int[] ATTRS_7F040207 = {
            2130969095
    };
    public static final int ATTRS_7F040207_7F040207 = 0;

    public static final int[] ATTRS_7F040067 = {
            2130968679
    };
    public static final int ATTRS_7F040067_7F040067 = 0;

    /**
     * Ten ids. 7F04011C to 7F040120 are consecutive at indices 0 to 4. 7F040121 is not present, so
     * 7F040122 takes index 5.
     */
    public static final int[] ATTRS_7F04011C_7F040126 = {
            2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968866, 2130968867, 2130968868,
            2130968869, 2130968870
    };
    public static final int ATTRS_7F04011C_7F040126_7F04011C = 0;
    public static final int ATTRS_7F04011C_7F040126_7F04011D = 1;
    public static final int ATTRS_7F04011C_7F040126_7F04011E = 2;
    public static final int ATTRS_7F04011C_7F040126_7F04011F = 3;
    public static final int ATTRS_7F04011C_7F040126_7F040120 = 4;
    public static final int ATTRS_7F04011C_7F040126_7F040122 = 5;
    public static final int ATTRS_7F04011C_7F040126_7F040123 = 6;
    public static final int ATTRS_7F04011C_7F040126_7F040124 = 7;
    public static final int ATTRS_7F04011C_7F040126_7F040125 = 8;
    public static final int ATTRS_7F04011C_7F040126_7F040126 = 9;

    /**
     * Eight ids: one from the 0x0101 range followed by seven from the 0x7F04 range.
     */
    public static final int[] ATTRS_0101011F_7F0402B0 = {
            16843039, 2130968614, 2130968638, 2130968660, 2130968663, 2130968664, 2130968950, 2130969264
    };
    public static final int ATTRS_0101011F_7F0402B0_0101011F = 0;
    public static final int ATTRS_0101011F_7F0402B0_7F040026 = 1;
    public static final int ATTRS_0101011F_7F0402B0_7F04003E = 2;
    public static final int ATTRS_0101011F_7F0402B0_7F040054 = 3;
    public static final int ATTRS_0101011F_7F0402B0_7F040057 = 4;
    public static final int ATTRS_0101011F_7F0402B0_7F040058 = 5;
    public static final int ATTRS_0101011F_7F0402B0_7F040176 = 6;
    public static final int ATTRS_0101011F_7F0402B0_7F0402B0 = 7;

    /**
     * Three ids, all in the 0x0101 range: 16842754 is 0x01010002 and 16843087 is 0x0101014F.
     */
    public static final int[] ATTRS_01010002_0101014F = {
            16842754, 16842994, 16843087
    };
    public static final int ATTRS_01010002_0101014F_01010002 = 0;
    public static final int ATTRS_01010002_0101014F_010100F2 = 1;
    public static final int ATTRS_01010002_0101014F_0101014F = 2;

    /**
     * Twenty-six ids from 2130969556 (0x7F0403D4) upward. They step by one up to 0x7F0403EA at
     * index 22, and 0x7F0403EB is not present.
     */
    public static final int[] ATTRS_7F0403D4_7F0403EE = {
            2130969556, 2130969557, 2130969558, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563,
            2130969564, 2130969565, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571,
            2130969572, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969580,
            2130969581, 2130969582
    };
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403D4 = 0;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403D5 = 1;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403D6 = 2;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403D7 = 3;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403D8 = 4;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403D9 = 5;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403DA = 6;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403DB = 7;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403DC = 8;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403DD = 9;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403DE = 10;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403DF = 11;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403E0 = 12;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403E1 = 13;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403E2 = 14;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403E3 = 15;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403E4 = 16;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403E5 = 17;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403E6 = 18;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403E7 = 19;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403E8 = 20;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403E9 = 21;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403EA = 22;
    /**
     * Because 0x7F0403EB is skipped, index equals id minus 0x7F0403D4 no longer holds here.
     * 0x7F0403EC minus 0x7F0403D4 is 24, yet the index is 23, so take positions from the array
     * rather than computing them from the id.
     */
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403EC = 23;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403ED = 24;
    public static final int ATTRS_7F0403D4_7F0403EE_7F0403EE = 25;

    /**
     * Sixteen ids: twelve from the 0x0101 range followed by four from the 0x7F04 range.
     */
    public static final int[] ATTRS_01010095_7F040416 = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969024, 2130969033, 2130969588, 2130969622
    };
    public static final int ATTRS_01010095_7F040416_01010095 = 0;
    public static final int ATTRS_01010095_7F040416_01010096 = 1;
    public static final int ATTRS_01010095_7F040416_01010097 = 2;
    public static final int ATTRS_01010095_7F040416_01010098 = 3;
    public static final int ATTRS_01010095_7F040416_0101009A = 4;
    public static final int ATTRS_01010095_7F040416_0101009B = 5;
    public static final int ATTRS_01010095_7F040416_01010161 = 6;
    public static final int ATTRS_01010095_7F040416_01010162 = 7;
    public static final int ATTRS_01010095_7F040416_01010163 = 8;
    public static final int ATTRS_01010095_7F040416_01010164 = 9;
    /**
     * 16843692 minus 0x01010000 is 940, or 0x3AC. It is the eleventh value, so its index is 10.
     */
    public static final int ATTRS_01010095_7F040416_010103AC = 10;
    public static final int ATTRS_01010095_7F040416_7F0401C0 = 12;
    public static final int ATTRS_01010095_7F040416_7F0403F4 = 14;

    /**
     * A one-entry array holding 2130969620, at index 0.
     */
    public static final int[] ATTRS_7F040414 = {
            2130969620
    };
    public static final int ATTRS_7F040414_7F040414 = 0;

    /**
     * Sixty-five ids, the largest group: five from the 0x0101 range at indices 0 to 4, then sixty
     * from the 0x7F04 range.
     */
    public static final int[] ATTRS_0101000E_7F0403C7 = {
            16842766, 16842906, 16843039, 16843071, 16843088, 2130968693, 2130968694, 2130968695, 2130968696,
            2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968873,
            2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968956, 2130968957, 2130968958,
            2130968959, 2130968960, 2130968961, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972,
            2130968973, 2130968974, 2130968978, 2130969047, 2130969048, 2130969049, 2130969050, 2130969055,
            2130969056, 2130969057, 2130969058, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375,
            2130969391, 2130969392, 2130969393, 2130969414, 2130969415, 2130969416, 2130969475, 2130969478,
            2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969541, 2130969542, 2130969543
    };
    public static final int ATTRS_0101000E_7F0403C7_0101000E = 0;
    public static final int ATTRS_0101000E_7F0403C7_0101009A = 1;
    public static final int ATTRS_0101000E_7F0403C7_0101011F = 2;
    public static final int ATTRS_0101000E_7F0403C7_0101013F = 3;
    public static final int ATTRS_0101000E_7F0403C7_01010150 = 4;
    /**
     * Traced: 2130968693 minus 0x7F040000 is 117, or 0x75, and it is the sixth value, so its index
     * is 5. The eleven ids from 7F040075 to 7F04007F run in steps of one through index 15.
     */
    public static final int ATTRS_0101000E_7F0403C7_7F040075 = 5;
    public static final int ATTRS_0101000E_7F0403C7_7F040076 = 6;
    public static final int ATTRS_0101000E_7F0403C7_7F040077 = 7;
    public static final int ATTRS_0101000E_7F0403C7_7F040078 = 8;
    public static final int ATTRS_0101000E_7F0403C7_7F040079 = 9;
    public static final int ATTRS_0101000E_7F0403C7_7F04007A = 10;
    public static final int ATTRS_0101000E_7F0403C7_7F04007B = 11;
    public static final int ATTRS_0101000E_7F0403C7_7F04007C = 12;
    public static final int ATTRS_0101000E_7F0403C7_7F04007D = 13;
    public static final int ATTRS_0101000E_7F0403C7_7F04007E = 14;
    public static final int ATTRS_0101000E_7F0403C7_7F04007F = 15;
    /**
     * After 7F04007F the next id is 7F040129, so index 16 follows 15 even though the ids jump.
     */
    public static final int ATTRS_0101000E_7F0403C7_7F040129 = 16;
    public static final int ATTRS_0101000E_7F0403C7_7F04012A = 17;
    public static final int ATTRS_0101000E_7F0403C7_7F04012B = 18;
    public static final int ATTRS_0101000E_7F0403C7_7F04012C = 19;
    public static final int ATTRS_0101000E_7F0403C7_7F04012D = 20;
    public static final int ATTRS_0101000E_7F0403C7_7F04012E = 21;
    public static final int ATTRS_0101000E_7F0403C7_7F04017C = 22;
    public static final int ATTRS_0101000E_7F0403C7_7F04017D = 23;
    public static final int ATTRS_0101000E_7F0403C7_7F04017E = 24;
    public static final int ATTRS_0101000E_7F0403C7_7F04017F = 25;
    public static final int ATTRS_0101000E_7F0403C7_7F040180 = 26;
    public static final int ATTRS_0101000E_7F0403C7_7F040181 = 27;
    public static final int ATTRS_0101000E_7F0403C7_7F040188 = 28;
    public static final int ATTRS_0101000E_7F0403C7_7F040189 = 29;
    public static final int ATTRS_0101000E_7F0403C7_7F04018A = 30;
    public static final int ATTRS_0101000E_7F0403C7_7F04018B = 31;
    public static final int ATTRS_0101000E_7F0403C7_7F04018C = 32;
    public static final int ATTRS_0101000E_7F0403C7_7F04018D = 33;
    public static final int ATTRS_0101000E_7F0403C7_7F04018E = 34;
    public static final int ATTRS_0101000E_7F0403C7_7F040192 = 35;
    public static final int ATTRS_0101000E_7F0403C7_7F0401D7 = 36;
    public static final int ATTRS_0101000E_7F0403C7_7F0401D8 = 37;
    public static final int ATTRS_0101000E_7F0403C7_7F0401D9 = 38;
    public static final int ATTRS_0101000E_7F0403C7_7F0401DA = 39;
    public static final int ATTRS_0101000E_7F0403C7_7F0401DF = 40;
    public static final int ATTRS_0101000E_7F0403C7_7F0401E0 = 41;
    public static final int ATTRS_0101000E_7F0403C7_7F0401E1 = 42;
    public static final int ATTRS_0101000E_7F0403C7_7F0401E2 = 43;
    public static final int ATTRS_0101000E_7F0403C7_7F04031B = 44;
    public static final int ATTRS_0101000E_7F0403C7_7F04031C = 45;
    public static final int ATTRS_0101000E_7F0403C7_7F04031D = 46;
    public static final int ATTRS_0101000E_7F0403C7_7F04031E = 47;
    public static final int ATTRS_0101000E_7F0403C7_7F04031F = 48;
    public static final int ATTRS_0101000E_7F0403C7_7F04032F = 49;
    public static final int ATTRS_0101000E_7F0403C7_7F040330 = 50;
    public static final int ATTRS_0101000E_7F0403C7_7F040331 = 51;
    public static final int ATTRS_0101000E_7F0403C7_7F040346 = 52;
    public static final int ATTRS_0101000E_7F0403C7_7F040347 = 53;
    public static final int ATTRS_0101000E_7F0403C7_7F040348 = 54;
    public static final int ATTRS_0101000E_7F0403C7_7F0403AD = 57;
    public static final int ATTRS_0101000E_7F0403C7_7F0403AE = 58;
    public static final int ATTRS_0101000E_7F0403C7_7F0403AF = 59;
    public static final int ATTRS_0101000E_7F0403C7_7F0403B0 = 60;
    public static final int ATTRS_0101000E_7F0403C7_7F0403B1 = 61;
    public static final int ATTRS_0101000E_7F0403C7_7F0403C5 = 62;
    public static final int ATTRS_0101000E_7F0403C7_7F0403C6 = 63;
    /**
     * This is the last id, so index 64 is the array length of 65 minus one.
     */
    public static final int ATTRS_0101000E_7F0403C7_7F0403C7 = 64;

    /**
     * Three ids: 16842804 (0x01010034), 2130968962 (0x7F040182) and 2130968963 (0x7F040183).
     */
    public static final int[] ATTRS_01010034_7F040183 = {
            16842804, 2130968962, 2130968963
    };
    public static final int ATTRS_01010034_7F040183_01010034 = 0;
    /**
     * Index 1 pairs with 2130968962, which is 386 (0x182) above 0x7F040000 and one below the
     * array's last id, 7F040183, at index 2.
     */
    public static final int ATTRS_01010034_7F040183_7F040182 = 1;

}
