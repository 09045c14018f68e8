package all.india.radio.station.common;

/**
 * Values shared between screens: the chosen category's id and name, and whether the last tapped
 * station was the one already playing ("1") or not ("0").
 */
public class SelectionState {
    /**
     * Static, so there is one value per process, shared by every screen that reads or writes it.
     */
    public static int selectedCategoryId;
    public static String selectedCategoryName;
    public static String playingStationTapped;
}
