// Stand-in for a device framework class (not in the public Android SDK): the view scaling rates.
package android.os;

public class ViewLayout {
    /** -1234 means no rate is set. */
    private static int widthRate = -1234;
    private static int heightRate = -1234;

    public static void setWidthRate(int rate) {
        widthRate = rate;
    }

    public static void setHeightRate(int rate) {
        heightRate = rate;
    }
}
