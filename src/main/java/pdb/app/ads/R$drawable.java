/*
 * Holds two drawable resource IDs as constants; the class cannot be instantiated.
 */
package pdb.app.ads;

public final class R$drawable {


    public static final int bg_ad_label=0x7f08019e;


    public static final int bg_profile_wall_ad=0x7f0801e6;

    private R$drawable() {
    }
}
