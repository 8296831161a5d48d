/*
 * Defines the pixel art for a virtual pet on a 25 by 25 grid. Body silhouettes are 25 strings of
 * 25 characters, where '#' marks a lit cell. Faces and props are arrays of (row, col) pairs into
 * that same grid, with row indexing the string array and col indexing the characters. HEART_SMALL
 * and SPARKLE hold relative offsets, while the other overlays hold absolute cells. The three
 * selector functions at the end pick a body from the pet's stage, then eye and mouth cell lists
 * from the stage plus the mood and a sleeping or eating flag, so each face set only lines up with
 * the body chosen for the same stage. The selectors return the shared arrays themselves, not
 * copies, so a caller that writes into one changes it for every later draw.
 */
package com.nordavik.glyph

import com.nordavik.data.models.Mood
import com.nordavik.data.models.PetStage

/**
 * 25x25 Pixel Art Sprites for Nordavik
 */
object Sprites {

    // CHILD body (blob creature)
    val CHILD_BODY = arrayOf(
        "                         ", // 0
        "                         ", // 1
        "                         ", // 2
        "                         ", // 3
        "          #####          ", // 4
        "        #########        ", // 5
        "       ###########       ", // 6
        "      #############      ", // 7
        "     ###############     ", // 8
        "     ###############     ", // 9
        "    #################    ", // 10
        "    #################    ", // 11
        "    #################    ", // 12
        "    #################    ", // 13
        "    #################    ", // 14
        "    #################    ", // 15
        "    #################    ", // 16
        "    #################    ", // 17
        "     ###############     ", // 18
        "      #   ###   ###      ", // 19
        "       ### ### ###       ", // 20
        "                         ", // 21
        "                         ", // 22
        "                         ", // 23
        "                         "  // 24
    )

    // TEEN body
    val TEEN_BODY = arrayOf(
        "                         ", // 0
        "                         ", // 1
        "                         ", // 2
        "                         ", // 3
        "                         ", // 4
        "           ###           ", // 5
        "          #####          ", // 6
        "         #######         ", // 7
        "        #########        ", // 8
        "        #########        ", // 9
        "       ###########       ", // 10
        "       ###########       ", // 11
        "       ###########       ", // 12
        "       ###########       ", // 13
        "       ###########       ", // 14
        "       ###########       ", // 15
        "        #########        ", // 16
        "         # ### #         ", // 17
        "          ## ##          ", // 18
        "                         ", // 19
        "                         ", // 20
        "                         ", // 21
        "                         ", // 22
        "                         ", // 23
        "                         "  // 24
    )

    // ADULT body
    val ADULT_BODY = arrayOf(
        "                         ", // 0
        "                         ", // 1
        "                         ", // 2
        "                         ", // 3
        "                         ", // 4
        "                         ", // 5
        "           ###           ", // 6
        "          #####          ", // 7
        "         #######         ", // 8
        "         #######         ", // 9
        "        #########        ", // 10
        "        #########        ", // 11
        "        #########        ", // 12
        "        #########        ", // 13
        "        #########        ", // 14
        "         #######         ", // 15
        "         # ### #         ", // 16
        "          ## ##          ", // 17
        "                         ", // 18
        "                         ", // 19
        "                         ", // 20
        "                         ", // 21
        "                         ", // 22
        "                         ", // 23
        "                         "  // 24
    )

    // Eye positions for the blob body (CHILD_BODY) based on mood
    val EYES_NORMAL = arrayOf(
        intArrayOf(8, 9), intArrayOf(8, 15)  // Normal eyes  -  (row, col)
    )

    /**
     * Eye cells for the TEEN_BODY grid, which getBodyForStage shows for the CHILD stage; row 8 of
     * that grid is filled from column 8 to 16, so columns 10 and 14 sit inside it two cells from
     * each edge.
     */
    val TEEN_EYES_NORMAL = arrayOf(
        intArrayOf(8, 10), intArrayOf(8, 14)
    )

    /**
     * ADULT_BODY row 9 is filled only across columns 9 to 15, so the eyes at columns 11 and 13
     * have a single body cell, column 12, between them.
     */
    val ADULT_EYES_NORMAL = arrayOf(
        intArrayOf(9, 11), intArrayOf(9, 13)
    )

    /**
     * Happy eyes keep the normal cells at row 8 and add the cell directly below each, making each
     * eye two pixels tall.
     */
    val TEEN_EYES_HAPPY = arrayOf(
        intArrayOf(8, 10), intArrayOf(8, 14),
        intArrayOf(9, 10), intArrayOf(9, 14)
    )

    /**
     * Sad eyes keep only the lower cell, so each eye sits one row below its normal position.
     */
    val TEEN_EYES_SAD = arrayOf(
        intArrayOf(9, 10), intArrayOf(9, 14)
    )

    /**
     * Closed eyes are two three-cell horizontal bars centred on the normal eye columns 10 and 14,
     * with column 12 left out of the set between them.
     */
    val TEEN_EYES_CLOSED = arrayOf(
        intArrayOf(8, 9), intArrayOf(8, 10), intArrayOf(8, 11),
        intArrayOf(8, 13), intArrayOf(8, 14), intArrayOf(8, 15)
    )

    // ADULT EYES
    val ADULT_EYES_HAPPY = arrayOf(
        intArrayOf(9, 11), intArrayOf(9, 13),
        intArrayOf(10, 11), intArrayOf(10, 13)
    )

    /**
     * Same drop-by-one-row pattern as the other sad sets: row 10 instead of the normal adult row
     * 9.
     */
    val ADULT_EYES_SAD = arrayOf(
        intArrayOf(10, 11), intArrayOf(10, 13)
    )

    /**
     * Unlike the child and teen sets, the adult closed eyes form one unbroken five-cell bar across
     * columns 10 to 14, spanning both eye columns 11 and 13.
     */
    val ADULT_EYES_CLOSED = arrayOf(
        intArrayOf(9, 10), intArrayOf(9, 11), intArrayOf(9, 12),
        intArrayOf(9, 13), intArrayOf(9, 14)
    )

    // CHILD EYES
    val EYES_HAPPY = arrayOf(
        intArrayOf(8, 9), intArrayOf(8, 15),
        intArrayOf(9, 9), intArrayOf(9, 15)
    )

    /**
     * Used for the TEEN stage together with CHILD_BODY; the sad cells at row 9 stay inside that
     * body, whose rows 8 and 9 span columns 5 to 19.
     */
    val EYES_SAD = arrayOf(
        intArrayOf(9, 9), intArrayOf(9, 15)
    )

    /**
     * Two three-cell bars at columns 8 to 10 and 14 to 16, each centred on a normal eye column, 9
     * or 15.
     */
    val EYES_CLOSED = arrayOf(
        intArrayOf(8, 8), intArrayOf(8, 9), intArrayOf(8, 10),
        intArrayOf(8, 14), intArrayOf(8, 15), intArrayOf(8, 16)
    )

    // Mouth positions based on mood
    val MOUTH_NORMAL = arrayOf(
        intArrayOf(11, 11), intArrayOf(11, 12), intArrayOf(11, 13)
    )

    /**
     * Rows grow downward, so corners at row 11 with the middle three cells at row 12 draw a
     * five-cell upturned curve across columns 10 to 14.
     */
    val MOUTH_HAPPY = arrayOf(
        intArrayOf(11, 10), intArrayOf(12, 11), intArrayOf(12, 12),
        intArrayOf(12, 13), intArrayOf(11, 14)
    )

    /**
     * Mirror of MOUTH_HAPPY: the corners drop to row 12 and the middle rises to row 11, turning
     * the curve downward.
     */
    val MOUTH_SAD = arrayOf(
        intArrayOf(12, 10), intArrayOf(11, 11), intArrayOf(11, 12),
        intArrayOf(11, 13), intArrayOf(12, 14)
    )

    /**
     * A 3 by 3 block covering rows 11 to 13 and columns 11 to 13; getMouthForMood returns it for
     * every stage except BABY whenever eating is true, whatever the mood.
     */
    val MOUTH_OPEN = arrayOf(
        intArrayOf(11, 11), intArrayOf(11, 12), intArrayOf(11, 13),
        intArrayOf(12, 11), intArrayOf(12, 12), intArrayOf(12, 13),
        intArrayOf(13, 11), intArrayOf(13, 12), intArrayOf(13, 13)
    )

    // FOOD sprite - 3x3 block at rows 12-14, cols 18-20, to the right of the mouth
    val FOOD = arrayOf(
        intArrayOf(12, 18), intArrayOf(12, 19), intArrayOf(12, 20),
        intArrayOf(13, 18), intArrayOf(13, 19), intArrayOf(13, 20),
        intArrayOf(14, 18), intArrayOf(14, 19), intArrayOf(14, 20)
    )

    // Small heart sprite (offsets relative to where it is drawn)
    val HEART_SMALL = arrayOf(
        intArrayOf(0, 0), intArrayOf(0, 2),
        intArrayOf(1, 0), intArrayOf(1, 1), intArrayOf(1, 2),
        intArrayOf(2, 1)
    )

    // Heart positions array for hearts scattered around pet
    val HEART_POSITIONS = arrayOf(
        intArrayOf(3, 3),   // top-left
        intArrayOf(3, 19),  // top-right
        intArrayOf(5, 6),   // middle-left
        intArrayOf(5, 18)   // middle-right
    )

    // Sleep sprite (ZZZ) frame 1 - in the upper right area
    val ZZZ_FRAME1 = arrayOf(
        intArrayOf(2, 18), intArrayOf(2, 19), intArrayOf(2, 20),
        intArrayOf(3, 19),
        intArrayOf(4, 18), intArrayOf(4, 19), intArrayOf(4, 20),
        intArrayOf(4, 22), intArrayOf(4, 23),
        intArrayOf(5, 22), intArrayOf(5, 23),
        intArrayOf(6, 24)
    )

    // Sleep sprite (ZZZ) frame 2  -  one row higher
    val ZZZ_FRAME2 = arrayOf(
        intArrayOf(1, 18), intArrayOf(1, 19), intArrayOf(1, 20),
        intArrayOf(2, 19),
        intArrayOf(3, 18), intArrayOf(3, 19), intArrayOf(3, 20),
        intArrayOf(3, 22), intArrayOf(3, 23),
        intArrayOf(4, 22), intArrayOf(4, 23),
        intArrayOf(5, 24)
    )

    // Sparkle decoration
    val SPARKLE = arrayOf(
        intArrayOf(0, 1),
        intArrayOf(1, 0), intArrayOf(1, 1), intArrayOf(1, 2),
        intArrayOf(2, 1)
    )

    // Poop sprite - positioned to the LEFT of the pet, at bottom
    val POOP = arrayOf(
        intArrayOf(20, 4), intArrayOf(20, 5),
        intArrayOf(21, 3), intArrayOf(21, 4), intArrayOf(21, 5), intArrayOf(21, 6),
        intArrayOf(22, 3), intArrayOf(22, 4), intArrayOf(22, 5), intArrayOf(22, 6),
        intArrayOf(23, 4), intArrayOf(23, 5)
    )

    // EGG body  -  egg shape for the egg stage
    val EGG = arrayOf(
        "                         ", // 0
        "                         ", // 1
        "                         ", // 2
        "                         ", // 3
        "                         ", // 4
        "                         ", // 5
        "          ###            ", // 6
        "         #####           ", // 7
        "        #######          ", // 8
        "       #########         ", // 9
        "      ###########        ", // 10
        "      ###########        ", // 11
        "      ###########        ", // 12
        "      ###########        ", // 13
        "      ###########        ", // 14
        "       #########         ", // 15
        "        #######          ", // 16
        "         #####           ", // 17
        "          ###            ", // 18
        "                         ", // 19
        "                         ", // 20
        "                         ", // 21
        "                         ", // 22
        "                         ", // 23
        "                         "  // 24
    )

    // BABY body  -  small body for the baby stage
    val BABY_BODY = arrayOf(
        "                         ", // 0
        "                         ", // 1
        "                         ", // 2
        "                         ", // 3
        "                         ", // 4
        "                         ", // 5
        "                         ", // 6
        "          ###            ", // 7
        "         #####           ", // 8
        "        #######          ", // 9
        "        #######          ", // 10
        "       #########         ", // 11
        "       #########         ", // 12
        "       #########         ", // 13
        "       #########         ", // 14
        "        #######          ", // 15
        "         # # #           ", // 16
        "                         ", // 17
        "                         ", // 18
        "                         ", // 19
        "                         ", // 20
        "                         ", // 21
        "                         ", // 22
        "                         ", // 23
        "                         "  // 24
    )

    // BABY eyes - simple dots for small creature
    val BABY_EYES_NORMAL = arrayOf(
        intArrayOf(9, 10), intArrayOf(9, 13)
    )

    /**
     * Same two-pixel-tall pattern as the other happy sets, at columns 10 and 13 on rows 9 and 10,
     * inside BABY_BODY rows that both span columns 8 to 14.
     */
    val BABY_EYES_HAPPY = arrayOf(
        intArrayOf(9, 10), intArrayOf(9, 13),
        intArrayOf(10, 10), intArrayOf(10, 13)
    )

    /**
     * Lower row only, one row below BABY_EYES_NORMAL.
     */
    val BABY_EYES_SAD = arrayOf(
        intArrayOf(10, 10), intArrayOf(10, 13)
    )

    /**
     * One continuous four-cell bar from column 10 to 13 that joins both eye columns.
     */
    val BABY_EYES_CLOSED = arrayOf(
        intArrayOf(9, 10), intArrayOf(9, 11), intArrayOf(9, 12), intArrayOf(9, 13)
    )

    // BABY mouth - simple positions
    val BABY_MOUTH_NORMAL = arrayOf(
        intArrayOf(11, 11), intArrayOf(11, 12)
    )

    /**
     * These four cells form a filled 2 by 2 block, the same cells as BABY_MOUTH_OPEN listed in a
     * different order, so a happy baby and an eating baby show the same mouth.
     */
    val BABY_MOUTH_HAPPY = arrayOf(
        intArrayOf(11, 11), intArrayOf(12, 11), intArrayOf(12, 12), intArrayOf(11, 12)
    )

    /**
     * Two cells on a diagonal: lower-left at (12, 11) and upper-right at (11, 12).
     */
    val BABY_MOUTH_SAD = arrayOf(
        intArrayOf(12, 11), intArrayOf(11, 12)
    )

    /**
     * Returned whenever eating is true for the BABY stage, ahead of any mood check.
     */
    val BABY_MOUTH_OPEN = arrayOf(
        intArrayOf(11, 11), intArrayOf(11, 12), intArrayOf(12, 11), intArrayOf(12, 12)
    )

    /**
     * Get body sprite for a given pet stage
     */
    fun getBodyForStage(stage: PetStage): Array<String> {
        // The when is used as a value with no else branch, so adding a PetStage value stops this
        // from compiling until a body is chosen for it.
        return when (stage) {
            PetStage.EGG -> EGG
            PetStage.BABY -> BABY_BODY
            PetStage.CHILD -> TEEN_BODY  // CHILD stage shows the TEEN_BODY sprite
            PetStage.TEEN -> CHILD_BODY  // TEEN stage shows the CHILD_BODY sprite (blob shape)
            PetStage.ADULT -> ADULT_BODY
            // LEAVING and EXPLODED reuse the adult silhouette; only their eyes differ, and
            // getEyesForMood sets those.
            PetStage.LEAVING -> ADULT_BODY
            PetStage.EXPLODED -> ADULT_BODY
        }
    }

    /**
     * Get eye positions based on mood and sleep state
     */
    fun getEyesForMood(mood: Mood, sleeping: Boolean, stage: PetStage): Array<IntArray> {
        // Uses the same exhaustive when as getBodyForStage. Within each stage, sleeping is tested
        // first, so a sleeping pet shows closed eyes regardless of mood; any mood other than
        // HAPPY, ECSTATIC, SAD and SICK falls to the normal set.
        return when (stage) {
            PetStage.EGG -> emptyArray() // Eggs have no eyes
            PetStage.BABY -> when {
                // Example: a sleeping ECSTATIC baby gets BABY_EYES_CLOSED, because the sleeping
                // branch matches before the mood branches are reached.
                sleeping -> BABY_EYES_CLOSED
                mood == Mood.HAPPY || mood == Mood.ECSTATIC -> BABY_EYES_HAPPY
                mood == Mood.SAD || mood == Mood.SICK -> BABY_EYES_SAD
                else -> BABY_EYES_NORMAL
            }
            // Uses the TEEN_ eye sets because getBodyForStage draws TEEN_BODY for CHILD; the two
            // mappings must change together, or the eyes land outside the silhouette.
            PetStage.CHILD -> when {
                sleeping -> TEEN_EYES_CLOSED
                mood == Mood.HAPPY || mood == Mood.ECSTATIC -> TEEN_EYES_HAPPY
                mood == Mood.SAD || mood == Mood.SICK -> TEEN_EYES_SAD
                else -> TEEN_EYES_NORMAL
            }
            // TEEN pairs with CHILD_BODY, so it takes the unprefixed EYES_ sets laid out for that
            // wider blob.
            PetStage.TEEN -> when {
                sleeping -> EYES_CLOSED
                mood == Mood.HAPPY || mood == Mood.ECSTATIC -> EYES_HAPPY
                mood == Mood.SAD || mood == Mood.SICK -> EYES_SAD
                else -> EYES_NORMAL
            }
            PetStage.ADULT -> when {
                sleeping -> ADULT_EYES_CLOSED
                mood == Mood.HAPPY || mood == Mood.ECSTATIC -> ADULT_EYES_HAPPY
                mood == Mood.SAD || mood == Mood.SICK -> ADULT_EYES_SAD
                else -> ADULT_EYES_NORMAL
            }
            // LEAVING ignores both mood and sleeping and always shows the adult sad eyes.
            PetStage.LEAVING -> ADULT_EYES_SAD
            // EXPLODED still gets ADULT_BODY from getBodyForStage, but no eye cells are overlaid.
            PetStage.EXPLODED -> emptyArray()
        }
    }

    /**
     * Get mouth positions based on mood and whether eating
     */
    fun getMouthForMood(mood: Mood, eating: Boolean = false, stage: PetStage): Array<IntArray> {
        // Only BABY has its own mouth sets. This when has an else, so every other stage, EGG,
        // LEAVING and EXPLODED included, gets the general sets, and a new PetStage value compiles
        // without change here. eating has a default but stage does not, so a caller that leaves
        // out eating must pass stage by name, as in getMouthForMood(mood, stage = s).
        return when (stage) {
            PetStage.BABY -> when {
                // eating is checked before mood, so a HAPPY baby that is eating shows
                // BABY_MOUTH_OPEN.
                eating -> BABY_MOUTH_OPEN
                mood == Mood.HAPPY || mood == Mood.ECSTATIC -> BABY_MOUTH_HAPPY
                mood == Mood.SAD || mood == Mood.SICK -> BABY_MOUTH_SAD
                else -> BABY_MOUTH_NORMAL
            }
            else -> when {
                // The general mouths all lie within columns 10 to 14 and rows 11 to 13, which fall
                // inside TEEN_BODY, CHILD_BODY and ADULT_BODY on those rows.
                eating -> MOUTH_OPEN
                mood == Mood.HAPPY || mood == Mood.ECSTATIC -> MOUTH_HAPPY
                mood == Mood.SAD || mood == Mood.SICK -> MOUTH_SAD
                else -> MOUTH_NORMAL
            }
        }
    }
}
