/*
 * Holds the app's shared constants and its process-wide mutable state as static fields on one
 * class. The groups are request codes, file names, settings option lists with their description
 * arrays, help and upgrade texts, sample input for each computation screen, and the UTM zone
 * table. No logic runs here; other classes read the fields directly. Several groups are parallel
 * arrays that must be read with the same index. The non-final fields act as globals that any code
 * can set or read, so their values last only as long as the process and start as null, false or
 * zero unless set here.
 */
package pelraro.survey.survey_soft;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Const {
    /**
     * Has no trailing slash, so any path appended to it needs its own leading '/'.
     */
    public static final String SERVER = "https://survey.example";
    /**
     * Content type tags are distinct upper-case words, so an equals check against one of them
     * matches exactly one type.
     */
    public static final String WEBIMAGE = "IMAGE";
    public static final String WEBYOUTUBE = "YOUTUBE";
    public static final String WEBVIDEO = "VIDEO";
    public static final String WEBTEXT = "TEXT";
    public static final String WEBPAGESURVEYSOFT = "VOTAPAGESURVEYSOFTSECTION";
    public static final String WEBSURVEYSOFT = "VOTASURVEYSOFTSECTION";
    /**
     * Fixed marker tokens; none of these five strings occurs inside another, so searching text for
     * one can never hit another by accident.
     */
    public static final String VL = "bc-ul-bc";
    public static final String VLON_CONSTANT = "bchat-----ulzi-----bchat";
    public static final String VLON_CONSTANT_ST = "dst-----ulzidv-----dst";
    public static final String VLON_CONSTANT_SEP = "dsep-----ulzidv-----dsep";
    public static final String VLON_CONSTANT_IDE = "dide-----ulzidv-----dide";
    /**
     * WEBDIV and PELRARO_CONSTANT_DIVISION hold the same literal, so they compare equal; as
     * compile-time constants they are also the same interned String object.
     */
    public static final String WEBCLASS = "VLONNDENCLASSINZXYZRTVLONN";
    public static final String WEBDIV = "VLONNDENDIVINZXYZRTVLONN";
    public static final String WEBVIDEODIV = "VLONNDENVIDEOINZXYZRTVLONN";
    public static final String PELRARO_CONSTANT_DIVISION = "VLONNDENDIVINZXYZRTVLONN";

    /**
     * Plain static flag, false when the class loads; it returns to false whenever the process
     * restarts, so a value that must persist has to be stored elsewhere.
     */
    public static boolean subscribe=false;
    /**
     * Shared helper references, null until other code assigns them; readers need that assignment
     * to have happened first or must check for null.
     */
    public static FetchUri fetchUri;
    /**
     * Null until some code creates the list; every user of Const sees the same list instance.
     */
    public static ArrayList<String> webSavedList;
    public static FetchUrl fetchurl;
    /**
     * Four counters declared together, all starting at 0 and shared by every reader in the
     * process.
     */
    public static int notificationCountInput, notificationCountfbinput, notificationCountProfile, notificationCountCrossSection;
    /** Display names of the datums, field [1] of each R.array.datumDetails entry, in its order. */
    public static String[] datumName;
    /** Plot theme colours as alpha, red, green, blue (0-255 each). */
    public static Integer[] colorBackground = {255, 255, 255, 255};
    /**
     * Same alpha-first four-entry layout as colorBackground. These arrays are not final and their
     * elements can be replaced, so any change is seen at once by every reader.
     */
    public static Integer[] colorBoundary = {255, 21, 101, 192};
    public static Integer[] colorStation = {255, 198, 40, 40};
    public static Integer[] colorGrid = {255, 189, 189, 189};
    public static final String SubAlert ="SUBALERT";

    /**
     * Integer codes kept in one place so every user refers to the same number; only equality of
     * the values matters, not their size or order.
     */
    public static final int MainActivity_Billing_Const=42;
    public static final int Billing_Const=41;
    public static final int UTM_Const=0;
    public static final int DATUM_SELECTION=0;
    public final static int OS=29;
    public static final int MaxNo=5;
    public static final int GPS_INTENT=3;
    public static final int GPS_BACK=5;
    public static final int EXPORT_VIEW=4;
    public final static int intent_settings=10;
    public static final int permission_writeFile=11;
    public static final int permission_readfile=12;
    public static final int permission_access_fine_location=13;
    public static final int permission_access_coarse_location=14;
    public static final int INTENT_COORDINATE=28;
    public static final int INTENT_COORDINATE_CLEAR=35;
    public final static int INTENT_INPUT=29;
    public final static int INTENT_GPS=30;
    public static final int INTENT_OPEN=31;
    public static final int INTENT_SAVEANDQUIT=32;
    public static final int INTENT_HELP=33;
    public static final int INTENT_DIST_BRG=34;
    public static final int INTENT_DIST_BRG_CLEAR=36;
    public static final int INTENT_RECENT=37;
    public static final int INTENT_SAVETXTAS=38;
    public static final int INTENT_SAVEJPGAS=39;
    public static int INTENT_SETTINGS=40;
    public static final int INTENT_NOTIFICATION=41;
    public static final int INTENT_SAVEEXCELAS=27;

/**
 * Status words held as constants so that writers and readers compare identical text.
 */
public static final String Notification_Update="Update";
public static final String Notification_Read="Read";

    /**
     * Sample back-computation input in the layout back_computation_help describes: a title line
     * and a blank line, then for each traverse a name line followed by
     * "name,coordinate,coordinate" lines, with "<c>" marking a control. Traverse one starts at
     * Ctrl 1 and ends by repeating Ctrl 1, and traverse two ends by repeating Stn 1, so each ring
     * closes on its first point. The string ends with a newline.
     */
    public final static String D_BM="Mr Harlow landed property\n" +
            "\n" +
            "Traverse one\n" +
            "<c> Ctrl 1,507680.135,157560.210\n" +
            "<c> Ctrl 2,507670.135,157550.210\n" +
            "<c> Ctrl 3,507650.135,157565.210\n" +
            "Stn 1,507638.768,157570.712\n" +
            "Stn 2,507650.136,157590.146\n" +
            "Stn 3,507665.979,157580.135\n" +
            "Stn 4,507675.979,157580.165\n" +
            "Stn 5,507680.979,157570.135\n" +
            "<c> Ctrl 1,507680.135,157560.210\n" +
            "Traverse two\n" +
            "Stn 1,507638.768,157570.712\n" +
            "Stn 2,507650.136,157590.146\n" +
            "Stn 3,507665.979,157580.135\n" +
            "Stn 4,507675.979,157580.165\n" +
            "Stn 5,507680.979,157570.135\n" +
            "Stn 1,507638.768,157570.712\n";

    /**
     * Sample forward-computation input. Each traverse first gives points with known coordinates,
     * then "from,bearing,distance,to" legs whose bearing is space-separated degrees, minutes and
     * seconds. For example "Stn 3,089 49 41,10.000,Stn 4" is 89 degrees 49 minutes 41 seconds over
     * 10.000 from Stn 3 to Stn 4. In traverse one the first leg leaves the known Ctrl 3, and in
     * both traverses the last leg returns to Stn 1.
     */
    public final static String D_FB="Mr Harlow landed property\n" +
            "\n" +
            "Traverse one\n" +
            "<c> Ctrl 1,507680.768,157560.712\n" +
            "<c> Ctrl 2,507670.135,157550.210\n" +
            "<c> Ctrl 3,507650.135,157565.210\n" +
            "<c> Ctrl 3,295 49 42,12.629,Stn 1\n" +
            "Stn 1,030 19 32,22.515,Stn 2\n" +
            "Stn 2,122 17 17,18.741,Stn 3\n" +
            "Stn 3,089 49 41,10.000,Stn 4\n" +
            "Stn 4,153 30 12,11.207,Stn 5\n" +
            "Stn 5,270 46 51,42.215,Stn 1\n" +
            "Traverse two\n" +
            "Stn 1,507638.768,157570.712\n" +
            "Stn 1,030 19 32,22.515,Stn 2\n" +
            "Stn 2,122 17 17,18.741,Stn 3\n" +
            "Stn 3,089 49 41,10.000,Stn 4\n" +
            "Stn 4,153 30 12,11.207,Stn 5\n" +
            "Stn 5,270 46 51,42.215,Stn 1";

        /**
         * Three parallel six-entry arrays read with one index. Values fall in descending order,
         * and each value is the lower bound printed in its interval text. The first index whose
         * value a number reaches is therefore the class whose interval contains it. Example: 12000
         * fails 100000, 50000 and 20000, then reaches 10000 at index 3, giving "3rd order class 1"
         * and "(10,000 to 19,999)". A number below 2500 reaches none of them.
         */
        public static final Integer[] JOB_ORDER_VALUE = {100000, 50000, 20000, 10000, 5000, 2500};
    public static final String[] JOB_ORDER_NAME = {"Ist Order", "2nd order class 1", "2nd order class 2", "3rd order class 1", "3rd order class 2", "4th order"};
    public static final String[] JOB_ORDER_INTERVAL = {"(100000 above)", "(50,000 to 99,999)", "(20,000 to 49,999)", "(10,000 to 19,999)", "(5,000 to 9,999)", "(2,500 to 4,999)"};


    /**
     * Process-wide selections and counters that start at the values shown; any value not saved
     * elsewhere is lost when the process ends.
     */
    public static int datumNo=0;
    public static String intent_setting_adapter="intent_setting_adapter";
    public final static String  input="input";
    public final static String  coordinate="coordinate";
    /**
     * Null until assigned by other code.
     */
    public static String internal;
    public static int sNo=0;
    public static boolean startNotificationNoSearch=false;
    /**
     * Both flags start true and are shared by all threads that read Const; plain static booleans
     * give no visibility guarantee between threads.
     */
    public static boolean startThread=true;
    public static boolean startThread1=true;
    /**
     * A static reference keeps the bitmap reachable, so it stays in memory until this field is
     * replaced or set back to null.
     */
    public static Bitmap bitmap=null;
    public static String space = " ";
    /**
     * Bare file names with no path separator. The entries that begin with '/' are instead relative
     * paths for a base directory that has no trailing slash. For example, base +
     * profile_leveling_input gives base/survey/profile_leveling(input).txt.
     */
    public static final String datum_settings="vlon_survey_datum_setting.txt";
    public static final String datum_no="datum_no";
    public static final String datum1_settings="vlon_survey_datum1_setting.txt";
    public static final String profile_leveling_input="/survey/profile_leveling(input).txt";
    public static final String cross_section_leveling_input="/survey/cross_section_leveling(input).txt";
    /**
     * The file name contains spaces and parentheses, so code that builds a URI from it must encode
     * these.
     */
    public static final String traverse_computation_plot="/survey/traverse computation(plot).jpg";
    public static final String back_computation_leveling_plot="/survey/back computation(plot).jpg";
    public static final String BACKCOMPUTATION_INTERNAL_FILE="vlon_survey_back_input.txt";
    public static final String CROSS_SECTION_LEVELING_INPUT_INTERNAL_FILE="vlon_survey_c_input.txt";
    public static final String FORWORD_COMPUTATION_BEARING_EXTERNAL_FILE="vlon_survey_fb_output.txt";
    public static final String FORWORD_COMPUTATION_BEARING_INTERNAL_FILE="vlon_survey_fb_input.txt";
    public static final String PROFILE_INPUT_INTERNAL_FILE="vlon_survey_p_input.txt";
    /**
     * User-facing help texts are built from concatenated lines; "\n\n" puts a blank line between
     * paragraphs.
     */
    public static final String gps_help="This Activity contains Action Menu Bar which has four icons, the Add, Ok, Settings and Help respectively.\n" +
            "The Add icon helps you to add coordinate displayed at the unlocked reading to the locked reading.\n" +
            "The Ok button export all locked readings added or modified back to input activity.\n" +
            "The Settings helps you to select datum, Gps accuracy and GPS pause timing.\n" +
            "The blue icon beside locked reading label is for automatic obtainance of GPS data when it has reached a specified accuracy.\n" +
            "The pause timing is the interval between GPS update.\n\n" +
            "You can modify data from locked reading by clicking on any of the list items which will be displayed at the unlocked reading. After the GPS update you can click back on the same item to update it.\n\n";
    /**
     * The embedded samples use the same line formats as D_FB. The third sample mixes decimal
     * bearings such as 34.48657 with degree-minute-second bearings in one traverse.
     */
    public static final String forward_computation_help="The Action Menu Bar in this activity has two icons, the compute and more icon respectively. The compute icon computes the input data while the more icon shows another menu bar beneath it which contains GPS, Open, Save, Share, Settings and Help icon respectively. An error sign is normally displayed on top of the text field and beside the line of input field for each error occurance.\n" +
            "To get started, you will arrange the data such that for every traverse, a plot name(contains no comma) will be written on top of it's coordinates.\n" +
            "An illustration is shown below for two plots/traverse in a given layout. The first traverse is reference to 3 controls while the other is not.\n" +
            "\n" +
            "Traverse two\n" +
            "<c> Ctrl 1,507680.135,157560.210\n" +
            "<c> Ctrl 2,507660.135,157540.210\n" +
            "<c> Ctrl 3,507640.135,157580.210\n" +
            "<c> Ctrl 3,357 02 50,26.537,Stn 1\n" +
            "Stn 1,025 52 42,26.046,Stn 2\n" +
            "Stn 2,034 48 00,36.521,Stn 3\n" +
            "Stn 3,123 41 24,36.056,Stn 4\n" +
            "Stn 4,171 52 11,70.711,Stn 5\n" +
            "Stn 5,252 09 46,32.402,Ctrl 1\n" +
            "Traverse three\n" +
            "Stn 1,507680.135,157560.210\n" +
            "Stn 1,025 52 42,26.046,Stn 2\n" +
            "Stn 2,034 48 00,36.521,Stn 3\n" +
            "Stn 3,123 41 24,36.056,Stn 4\n" +
            "Stn 4,171 52 11,70.711,Stn 5\n" +
            "Stn 5,252 09 46,32.402,Stn 1\n" +
            "\n" +
            "The app works with two different bearing format (Degree:Minute:Second and/or Decimal degree in the same input e.g\n" +
            "\n" +
            "Traverse one\n" +
            "Stn 1,507680.135,157560.210\n" +
            "Stn 1,025 52 42,26.046,Stn 2\n" +
            "Stn 2,34.48657,36.521,Stn 3\n" +
            "Stn 3,123.4123,36.056,Stn 4\n" +
            "Stn 4,171 52 11,70.711,Stn 5\n" +
            "Stn 5,252 09 46,32.402,Stn 1\n" +
            "\n" +
            "Inorder to produce the plot of the traverse, coordinates must be reference to at least one station or control with a known coordinate.\n" +
            "This means before inputing distance and bearing of unknown coordinate, you must show the bearing and distance of the station/control with known coordinate connecting to unknown coordinate.\n" +
            "This helps the App to convert bearings and distances to coordinates and also shows that measurement of bearing and distance started from a known point.";
    /**
     * The embedded sample uses the same coordinate layout as D_BM, with "<c>" marking control
     * lines.
     */
    public static final String back_computation_help="This Activity contains;\n" +
            "\n" +
            "THE ACTION MENU BAR which has two icons, the compute and more icon respectively. The compute icon computes the input data while the more icon shows another menu bar beneath it which contains GPS, Open, Save, Share, Settings and Help icon respectively.\n" +
            "\n" +
            "An error sign is displayed on top of the text field and beside the line of input field for each error occurance while entering coordinates.\n" +
            "To get started, you will arrange the data such that for every traverse, a plot name(contains no comma) will be written on top of it's coordinates.\n" +
            "An illustration is shown below for two plots/traverse in a given layout.\n" +
            "\n" +
            "Traverse one\n" +
            "<c> Ctrl 1,507680.135,157560.210\n" +
            "<c> Ctrl 2,507660.135,157540.210\n" +
            "<c> Ctrl 3,507640.135,157580.210\n" +
            "Stn 1,507658.768,157606.712\n" +
            "Stn 2,507650.136,157620.146\n" +
            "Stn 3,507660.979,157640.135\n" +
            "Stn 4,50765.979,157630.135\n" +
            "Stn 5,507710.979,157615.135\n" +
            "<c> Ctrl 1,507680.135,157560.210\n" +
            "Traverse two\n" +
            "Stn 1,507658.768,157606.712\n" +
            "Stn 2,507650.136,157620.146\n" +
            "Stn 3,507670.979,157640.135\n" +
            "Stn 4,507700.979,157630.135\n" +
            "Stn 5,507710.979,157615.135\n" +
            "Stn 1,507658.768,157606.712\n" +
            "\n" +
            "NOTE: Traverse one has control while two doesn't and the area gotten is calculated within traverse points excluding controls.\n" +
            "Control feature is introduced to enable user compute and plot traverse that may contain control(s).\n" +
            "Coordinate lines identified as control must start with <c> otherwise app will assume you are working with station points.\n" +
            "The error handler will be checking for other errors that may occur while inputing data.";
    /**
     * Help text for coordinate conversion between geodetic and other forms.
     */
    public static final String convert_help="This Activity converts Polar coordinate (WGS84) to Local datums or UTM and vice versa.\n" +
            "It contains two icons, Add, setting, compute and more icon respectively at the action menu bar.\n" +
            "The Add icon helps you to add new converted coordinate to input activity.\n" +
            "\n" +
            "The Settings icon shows settings activity.\n" +
            "At the middle of the layout are four icons, First icon enable switch from geodetic to cartesian coordinate and vice versa.\n" +
            "The second icon converts from decimal degree to degree minutes and seconds and vice versa.\n" +
            "The Third icon add the converted coordinates to input activity\n" +
            "The final icon carries out the convertion";
    /**
     * Help text for the local datum and UTM conversion screen.
     */
    public static final String convert_UTM_help="This Activity converts Local datums to UTM and vice versa. It contains;\n" +
            "The Action Menu bar which has two icons, Add, Setting, Compute and More icon respectively.\n" +
            "The Add icon helps you to add new converted coordinate to input activity.\n" +
            "\n" +
            "The Settings icon shows settings activity.\n" +
            "At the middle of the layout are four icons, First icon enable switch from geodetic to cartesian coordinate and vice versa.\n" +
            "The Second icon add the converted coordinates to input activity\n" +
            "The final icon carries out the convertion\n" +
            "\n" +
            "You can change from one datum to another by touching the datum icon block or the menu setting icon.\n" +
            "\n";
    /**
     * Help text for the profile leveling input screen.
     */
    public static final String profile_leveling_help="The Menu Bar has four icons, the Add, Remove, Compute and More icon respectively.\n" +
            "The Add icon helps you to add new row for new data entry.\n" +
            "The Remove icon remove the last row.\n" +
            "The more icon shows another menu bar beneath it which contains Open, Save, Settings and Help icon respectively.";

    /**
     * Bare .txt file names for notification and settings storage, without any directory part.
     */
    public static final String notification="notification_list.txt";
    public static final String notificationSavedNo="notificationSavedList.txt";
    public static final String notificationWeb="notificationweb.txt";
    public static final String Str_leveling_method="String_leveling_method.txt";
    public static final String Str_leveling_misclosure="String_leveling_misclosure.txt";
    public static final String Str_job_accuracy="String_gps_accuracy.txt";
    public static final String Str_gps_accuracy="String_job_accuracy.txt";
    public static final String Str_gps_pause_time="String_gps_pause_time.txt";
    public static final String Str_error_handling="String_error_handling.txt";
    public static final String Str_undo_speed="undo_speed.txt";
    public static final String Str_undo_redo="undo_redo.txt";
    public static final String webRead="webRead.txt";
    public static final String b_job_name="b_job_name.txt";


    /**
     * Mutable string, "MENU" at start; reassigning it changes the value for every reader in the
     * process.
     */
    public static String GPSDIRECTION="MENU";
    public static final int WGS84_1N=-180;

    /**
     * Fixed key strings; a writer and a reader must use exactly the same text, and keeping them
     * here as constants guarantees that.
     */
    public final static String  message="message";
    public final static String  recentFile="recent_file";
    public final static String  open="open";
    public final static String saveAs="saveAs";
    public final static String notification_view="notification_view";
    /**
     * leveling_method, leveling_method_Abbrev and p1 run in parallel with three entries each. For
     * example, index 1 gives "Rise and Fall", "R & F" and the Rise and Fall description.
     */
    public static final String[] leveling_method={"Height of Instrument", "Rise and Fall","Both method"};
    public static final String[] leveling_method_Abbrev={"H.I", "R & F","Both"};
    /**
     * Fourteen entries running in parallel with leveling_misclosure_Abbrev and p2, with each class
     * appearing twice in a row. The even index is the variant where p2 defines K as the number of
     * instrument set-ups, and the odd index is the one where K is the level length in km. Example:
     * index 3 is "Second order class II", "(±8√K)mm", with K as level length in km.
     */
    public static final String[] leveling_allowable_misclosure={"Third order class", "Third order class","Second order class II", "Second order class II"
    ,"Second order class I", "Second order class I","First order class II (loop closure)", "First order class II (loop closure)",
    "First order class II (sectional closure)","First order class II (sectional closure)","First order class I (loop closure)","First order class I (loop closure)"
    ,"First order class I (sectional closure)","First order class I (sectional closure)"};
    public static final String[] leveling_misclosure_Abbrev={"(±12√K)mm", "(±12√K)mm","(±8√K)mm", "(±8√K)mm","(±6√K)mm", "(±6√K)mm",
            "(±5√K)mm", "(±5√K)mm", "(±4√K)mm", "(±4√K)mm", "(±4√K)mm", "(±4√K)mm",
            "(±3√K)mm", "(±3√K)mm" };
    /**
     * gps_accuracy pairs with p3 (five entries) and gps_pause_time with p4 (four entries), matched
     * by index; "None" sits at index 0 in both.
     */
    public static final String[] gps_accuracy={"None","1 meter","3 meter","5 meter","10 meter"};
    public static final String[] gps_pause_time={"None","3s","5s","10s"};
    /**
     * error_handling and undo_redo hold ON at index 0 and OFF at index 1. undo_speed holds seven
     * multipliers as strings, so a caller needs to parse them to get a number.
     */
    public static final String[] error_handling={"ON", "OFF"};
    public static final String[] undo_speed={"1","2","5","10","15","20","50"};
    public static final String[] undo_redo={"ON", "OFF"};
    /**
     * p1 through p7 each describe one option list entry by entry: p1 with leveling_method, p2 with
     * leveling_allowable_misclosure, p3 with gps_accuracy, p4 with gps_pause_time, p5 with
     * error_handling, p6 with undo_speed and p7 with undo_redo. Adding an option means inserting
     * into both arrays at the same position, or later descriptions shift onto the wrong option.
     */
    public static final String[] p1={"Make use of instrument height, simple and easier, can now check Intermediate error but not commonly recommended.", "Make use of Rise and fall method, not really easier but good in checking intermediate error.","Make use of both, checks intermediate error and show instrument heights."};
    public static final String[] p2={"±(12√K)mm; K=no of instrument set up in mm", "(±12√K)mm; K=level length in km","(±8√K)mm; K=no of instrument set up in mm","(±8√K)mm; K=level length in km"
                ,"(±6√K)mm; K=no of instrument set up in mm","(±6√K)mm; K=level length in km","(±5√K)mm; K=no of instrument set up in mm"
                ,"(±5√K)mm; K=level length in km","(±4√K)mm; K=no of instrument set up in mm","(±4√K)mm; K=level length in km",
                "(±4√K)mm; K=no of instrument set up in mm","(±4√K)mm; K=level length in km","(±3√K)mm; K=no of instrument set up in mm"
                ,"(±3√K)mm; K=level length in km"};
    public static final String[] p3={"Display data at any accuracy","Display data only at an accuracy of 1 meter and below within the sphere of position","Display data only at an accuracy of 3 meter and below within the sphere of position","Display data only at an accuracy of 5 meter and below, within the sphere of position","Display data only at an accuracy of 10 meter and below within the sphere of position."};
    public static final String[] p4={"Frequently update gps data, drains battery easily but acquires accuracy faster with the help of mobile data.","Update gps data every 3 seconds, good in battery saving. Although accuracy is not acquired as fast as the previous option but is ideal for working with Gps.","Update gps data every 5 seconds, saves battery more but accuracy fix is slow.","Update gps data every 10 seconds, save battery most but very slow in accuracy fix."};
    public static final String[] p5={"Check error before computation, need less computation knowledge","Don't check error before computation, requires more computation knowledge else app may misbehave"};
    public static final String[] p6={"Set undo or redo to move at the speed of x1","Set undo or redo to move at the speed of x2","Set undo or redo to move at the speed of x5","Set undo or redo to move at the speed of X10","Set undo or redo to move at the speed of X15","Set undo & redo to move at the speed of X20","Set undo or redo to move at the speed of X50"};
    public static final String[] p7={"Set undo or redo to be ON","Set undo or redo to be OFF"};
    /**
     * Upgrade prompt text; each feature line starts with a star and ends with a newline.
     */
    public static final String  upgrade="This feature is locked for premium access. You can unlock the premium features and enjoy;\n" +
            "★Opening and saving of data.\n" +
            "★Computation with Unlimited lines of input.\n" +
            "★Access for replacing adjusted traverse.\n" +
            "★Access to use CPROJ WIZARD premium features for coordinate transformation.\n" +
            "★Access to Undo/Redo feature\n" +
            "★Unlocking of profile and cross section leveling plot and other interesting features.\n";
    // EPSG codes in the same order as UTM_ZONE
    public static final String[] UTMCode={ "EPSG:32601","EPSG:32602","EPSG:32603","EPSG:32604","EPSG:32605","EPSG:32606","EPSG:32607",//1st- 7th
            "EPSG:32608","EPSG:32609","EPSG:32610","EPSG:32611","EPSG:32612","EPSG:32613","EPSG:32614", //8th -14th
            "EPSG:32615","EPSG:32616","EPSG:32617","EPSG:32618","EPSG:32619","EPSG:32620",  //15th - 20th
            "EPSG:32621","EPSG:32622","EPSG:32623","EPSG:32624","EPSG:32625","EPSG:32626","EPSG:32627","EPSG:32628",
            "EPSG:32629","EPSG:32630","EPSG:32631","EPSG:32632","EPSG:32633","EPSG:32634","EPSG:32635","EPSG:32636","EPSG:32637",  //29th - 37th
            "EPSG:32638","EPSG:32639","EPSG:32640","EPSG:32641","EPSG:32642","EPSG:32643","EPSG:32644","EPSG:32645",  //38th - 45th
            "EPSG:32646","EPSG:32647","EPSG:32648","EPSG:32649","EPSG:32650","EPSG:32651","EPSG:32652","EPSG:32653","EPSG:32654",
            "EPSG:32655","EPSG:32656","EPSG:32657","EPSG:32658","EPSG:32659","EPSG:32660","EPSG:32701","EPSG:32702","EPSG:32703",
            "EPSG:32704","EPSG:32705","EPSG:32706","EPSG:32707","EPSG:32708","EPSG:32709","EPSG:32710","EPSG:32711",
            "EPSG:32712","EPSG:32713","EPSG:32714","EPSG:32715","EPSG:32716","EPSG:32717","EPSG:32718","EPSG:32719","EPSG:32720",
            "EPSG:32721","EPSG:32722","EPSG:32723","EPSG:32724","EPSG:32725","EPSG:32726","EPSG:32727","EPSG:32728",
            "EPSG:32729","EPSG:32730","EPSG:32731","EPSG:32732","EPSG:32733","EPSG:32734","EPSG:32735","EPSG:32736","EPSG:32737",
            "EPSG:32738","EPSG:32739","EPSG:32740","EPSG:32741","EPSG:32742","EPSG:32743","EPSG:32744","EPSG:32745",
            "EPSG:32746","EPSG:32747","EPSG:32748","EPSG:32749","EPSG:32750","EPSG:32751","EPSG:32752","EPSG:32753","EPSG:32754",
            "EPSG:32755","EPSG:32756","EPSG:32757","EPSG:32758","EPSG:32759","EPSG:32760"};
    /**
     * Holds 120 zones: indices 0 to 59 are 1N to 60N, and 60 to 119 are 1S to 60S, matching
     * UTMCode position by position. Example: index 59 is "60N" with EPSG:32660, and index 60 is
     * "1S" with EPSG:32701. Zone n north therefore sits at index n-1, and zone n south at index
     * n+59.
     */
    public static final String[] UTM_ZONE={"1N", "2N", "3N","4N","5N","6N","7N","8N","9N","10N","11N","12N","13N","14N","15N","16N","17N","18N","19N","20N","21N","22N","23N","24N","25N","26N","27N",
    "28N","29N","30N","31N","32N","33N","34N","35N","36N","37N","38N","39N","40N","41N","42N","43N","44N","45N","46N","47N","48N","49N","50N",
    "51N","52N","53N","54N","55N","56N","57N","58N","59N","60N","1S","2S","3S","4S","5S","6S","7S","8S","9S","10S","11S","12S","13S","14S","15S","16S","17S","18S","19S","20S","21S","22S","23S","24S","25S","26S","27S",
    "28S","29S","30S","31S","32S","33S","34S","35S","36S","37S","38S","39S","40S","41S","42S","43S","44S","45S","46S","47S","48S","49S","50S",
    "51S","52S","53S","54S","55S","56S","57S","58S","59S","60S"};
    /**
     * Sample profile leveling table flattened into one array. Indices 0 to 6 hold the title,
     * blanks and a number, 7 to 12 hold the six column headings, and each following group of six
     * strings is one row. Empty strings are empty cells. Example: indices 13 to 18 are
     * "B.M","0","1.555","","","B.M", a reading under B.S. Rows CP1 and CP2 fill both B.S and F.S.
     */
    public static final String[] D_PL1={"Northfield leveling project","","500.000","", "","","","Stn","Dist","B.S","I.S","F.S","Rmk","B.M","0","1.555","","","B.M","1","10","","0.525","","",
    "2","20","","0.155","","","3","30","","2.655","","","4","40","","2.050","","","CP1","50","1.520","","3.855","CP","5","60",
    "","2.560","","","6","70","","2.785","","","CP2","80","1.860","","2.850","CP","7","95",
    "","1.505","","","8","100","","1.950","","","9","115","","0.855","","","10","130",
    "","3.550","","","CP3","140","","","2.525","CP"};
    /**
     * Same flat layout as D_PL1: seven header entries, six headings, then rows of six. Its first
     * row is indices 13 to 18, and the last row, "B.M","60","","","3.824","B.M", has a reading
     * only under F.S.
     */
    public static final String[] D_PL={"Northfield leveling project","","500.000","", "","","","Stn","Dist","B.S","I.S","F.S","Rmk","B.M","0","2.191","","","B.M","1","10","","2.505","","A",
            "2","20","","2.325","","B","CP1","30","3.019","","1.496","C(CP)","4","40","","2.513","","D","CP2","50","1.752",
            "","2.811","E(CP)","B.M","60","","",
            "3.824","B.M"};
    /**
     * Sample cross-section leveling table, flattened with seven header entries and then eight
     * headings (Stn, L, C, R, B.S, I.S, F.S, RMK), so rows are eight strings long. The first row
     * is indices 15 to 22. Offsets sit under L or R, and chainage sits under C. Example:
     * "L1","5","","","","1.155","","" puts 5 under L and 1.155 under I.S.
     */
    public static final String[] D_CL={"Northfield leveling project","", "500.000","","","","", "Stn","L","C","R","B.S","I.S","F.S",
            "RMK","T.P.L1","","0","","0.585","","","T.P.L1","L1","5","","", "","1.155","","","L2","10","","","","1.255","","","L3", "15","","","","1.605","","", "R1","","","5","","1.850","","",
            "R2","","","10","","2.055","","","R3","","","15","","2.385","","","1","",
            "20","","","1.250","","CP1","L1","5", "","","","1.385","","","L2","10","","","","1.960","","","L3","15","","","","2.155","","","R1","","","5","","2.755","","","R2","","","10","","2.890","","","R3", "", "","15", "","2.990","","",
            "2","","40","","","1.565","","CP2","L1","5","","","","1.675","","","L2",
            "10","","","","1.890", "","","L3", "15","","","","1.955","","","R1","","", "5","","1.455","","", "R2","","","10","","1.325","","","R3","","","15","","1.265","","","T.P.L2","","60","","","","1.690","T.P.L2"};
/**
 * Starts with '/', so it is appended to a base directory path that has no trailing slash.
 */
public static final String Survey_Soft="/Survey_Soft";

}
