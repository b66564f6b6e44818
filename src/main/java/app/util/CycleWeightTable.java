/*
 * Maps a day index in a cycle to a float weight using fixed tables. Days inside the period get
 * 1.0, and the three days before the fertile start plus one get rising values. Days around the
 * fertile end plus one get a peaked table, and the remaining days fall back to 3 or 8 depending on
 * whether they lie within defaultCycle.
 */
package app.util;

public class CycleWeightTable {

    public static float getCycleWeight(int dayIndex, int periodSize, int periodFertilityFrom, int periodFertilityUntil, int defaultCycle) {
        int ovulation_from_BD = periodFertilityFrom + 1;
        int ovulation_to_BD = periodFertilityUntil + 1;
        float weight = 0.5f;

        if (dayIndex <= periodSize) {
            weight = 1.0f;
        }  else {
            // Example with periodSize 5, from 10, until 15 and defaultCycle 28: day 9 gives offset
            // -2 and 7.6, day 6 gives -5 and 3.0, and day 12 gives offset 1 and moves on to the
            // second table.
            int offset = dayIndex - ovulation_from_BD;
            // 排卵前
            if ( offset < 0 ) {
                switch (offset) {
                    case -3: weight = 7.4f;break;
                    case -2: weight = 7.6f;break;
                    case -1: weight = 7.8f;break;
                    default:
                        weight = 3.0f;
                        break;
                }
            } else {
                // 当日或排后
                offset = (dayIndex - ovulation_to_BD);
                if(offset >= -5 && offset <= 4) {
                    switch (offset) {
                        case -5: weight = 9f;break;
                        case -4: weight = 11.0f;break;
                        case -3: weight = 15.0f;break;
                        case -2: weight = 27.0f;break;
                        case -1: weight = 33.0f;break;
                        case 0: weight = 22.0f;break;
                        case 1: weight = 10.0f;break;
                        case 2: weight = 9.0f;break;
                        case 3: weight = 8.6f;break;
                        case 4: weight = 8.0f;break;
                    }

                } else {
                    if( (dayIndex - defaultCycle) <= 0) {
                        weight = 8f;
                    } else {
                        weight = 3f;
                    }
                }
            }
        }

        return weight;

    }
}
