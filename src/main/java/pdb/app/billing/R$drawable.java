/*
 * Declares the drawable resource IDs of the billing module as int constants. The names fall into
 * groups by prefix: bg_, ic_billing_, img_premium_ (where several names come in pairs, one ending
 * in _male), a premium_ group and one ic_moon entry. Only the shown fields and a private
 * constructor make up the class.
 */
package pdb.app.billing;

/**
 * Each field is a static final int set to a literal, so it is a compile-time constant. Java
 * inlines such values into the code that reads them, so code that uses a changed value has to be
 * recompiled.
 */
public final class R$drawable {

    public static final int bg_billing_sheet=0x7f0801a3;

    public static final int bg_border_premiun_active=0x7f0801a9;

    public static final int bg_get_premium=0x7f0801bd;

    public static final int bg_offer=0x7f0801d9;

    public static final int bg_popular=0x7f0801e3;

    public static final int bg_relate_offer_colorful_popup=0x7f0801e9;

    public static final int bg_relate_offer_full=0x7f0801ea;

    public static final int bg_relate_offer_popup=0x7f0801eb;

    public static final int bg_stars=0x7f0801f5;

    public static final int bg_wings_card=0x7f080206;

    public static final int ic_billing_adfree=0x7f080271;

    public static final int ic_billing_chat=0x7f080272;

    public static final int ic_billing_faster=0x7f080273;

    public static final int ic_billing_gif=0x7f080274;

    public static final int ic_billing_highlight=0x7f080275;

    public static final int ic_billing_incognito=0x7f080276;

    public static final int ic_billing_pdbpage=0x7f080277;

    public static final int ic_billing_wings=0x7f080278;

    public static final int ic_moon=0x7f080338;




    public static final int img_premium_bg=0x7f080437;

    public static final int img_premium_feature_reveal=0x7f080438;

    /**
     * The _male entry sits beside its base entry, and the same pairing repeats for the search and
     * visitor images.
     */
    public static final int img_premium_feature_reveal_male=0x7f080439;

    public static final int img_premium_feature_search=0x7f08043a;

    public static final int img_premium_feature_search_male=0x7f08043b;

    public static final int img_premium_feature_visitor=0x7f08043c;

    public static final int img_premium_feature_visitor_male=0x7f08043d;

    public static final int img_wings=0x7f08044b;





    /**
     * This group carries the premium_ prefix, unlike the img_premium_ group above. Code must use
     * each name exactly as declared, because a field is found only by its exact name.
     */
    public static final int premium_2_bubbles=0x7f080541;

    public static final int premium_incogito_vist=0x7f080542;

    public static final int premium_irl_story_slot=0x7f080543;

    public static final int premium_no_ad=0x7f080544;

    public static final int premium_secret_reveal=0x7f080545;

    public static final int premium_super_chats=0x7f080546;

    public static final int premium_unlimit_extend=0x7f080547;

    public static final int premium_unlimit_rewinds=0x7f080548;

    public static final int premium_view_sent_request=0x7f080549;

    public static final int premium_visual_travel=0x7f08054a;

    public static final int premuim_reveal_all_chat=0x7f08054b;
    /**
     * The private constructor prevents instances, so the class is used only through its static
     * fields.
     */
    private R$drawable() {
    }
}
