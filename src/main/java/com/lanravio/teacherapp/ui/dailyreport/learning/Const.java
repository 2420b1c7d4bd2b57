/*
 * Holds shared constants for the daily learning screens: string keys, messages, a color, a time
 * pattern and small integer codes. The class cannot be instantiated, so its values are used only
 * through static access.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning;

public class Const {

    public static final String DAILY_EXTRA = "DailyLearning";
    public static final String NOT_SAVE_CHANGES = "You did not save changes";
    public static final String CAMERA_CAPTION_EXTRA = "camera_caption";
    public static final String CAMERA_URL_EXTRA = "camera_urls";
    public static final String CAMERA_FILES_EXTRA = "camera_files";
    public static final String MEALS_EXTRA = "meals_extra";

    public static final String KINDIEBLUE_COLOR = "#51c0e1";
    public static final String DRINK_UNIT_GLASS = "GLASS";

    /**
     * AssessmentFragment uses this value as the Bundle key for the Curriculum argument.
     */
    public static final String CURRICULUMS = "curriculums";
    public static final String CHILD = "children";
    public static final String NOTES = "notes";
    /**
     * Pattern for a 24-hour clock showing hours and minutes, such as 09:05 or 17:30.
     */
    public static final String TIME_FORMAT = "HH:mm";

    /**
     * Hex RGB color string, one hash sign and six hex digits.
     */
    public static final String EMPTY_STRING = "";
    public static final String PATH_BARIER ="////";
    public static final String SPACE =" ";
    /**
     * CAMERA, GALLERY and ALBUM are three distinct codes: 0, 1 and 2.
     */
    public static final int CAMERA = 0;
    public static final int GALLERY = 1;
    public static final int ALBUM = 2;


    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int ZERO = 0;


    /**
     * The private constructor blocks instantiation.
     */
    private Const(){}
}
