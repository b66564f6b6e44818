/*
 * Holds named int constants, one per view identifier name, so code can refer to them by field
 * rather than by literal. Read in name order the values rise, with gaps, so adjacent names need
 * not have adjacent values. Most fields are initialized inline and are compile-time constants;
 * three are blank finals set in the static block, which changes how other code can use them.
 */
package app.res.ids;

public final class ViewIds {
    /**
     * A field initialized inline with a literal is a compile-time constant, so Java copies its
     * value into each class that reads it; a new value here reaches those classes only after they
     * are recompiled.
     */
    public static final int accessibility_action_clickable_span = 2131361808;
    /**
     * The custom action series sorts its names as strings, so _10 follows _1 and _2 comes after
     * _19; the values rise by one along that order, from 2131361809 for _0 to 2131361840 for _9.
     */
    public static final int accessibility_custom_action_0 = 2131361809;
    public static final int accessibility_custom_action_1 = 2131361810;
    public static final int accessibility_custom_action_10 = 2131361811;
    public static final int accessibility_custom_action_11 = 2131361812;
    public static final int accessibility_custom_action_12 = 2131361813;
    public static final int accessibility_custom_action_13 = 2131361814;
    public static final int accessibility_custom_action_14 = 2131361815;
    public static final int accessibility_custom_action_15 = 2131361816;
    public static final int accessibility_custom_action_16 = 2131361817;
    public static final int accessibility_custom_action_17 = 2131361818;
    public static final int accessibility_custom_action_18 = 2131361819;
    public static final int accessibility_custom_action_19 = 2131361820;
    public static final int accessibility_custom_action_2 = 2131361821;
    public static final int accessibility_custom_action_20 = 2131361822;
    public static final int accessibility_custom_action_21 = 2131361823;
    public static final int accessibility_custom_action_22 = 2131361824;
    public static final int accessibility_custom_action_23 = 2131361825;
    public static final int accessibility_custom_action_24 = 2131361826;
    public static final int accessibility_custom_action_25 = 2131361827;
    public static final int accessibility_custom_action_26 = 2131361828;
    public static final int accessibility_custom_action_27 = 2131361829;
    public static final int accessibility_custom_action_28 = 2131361830;
    public static final int accessibility_custom_action_29 = 2131361831;
    public static final int accessibility_custom_action_3 = 2131361832;
    public static final int accessibility_custom_action_30 = 2131361833;
    public static final int accessibility_custom_action_31 = 2131361834;
    public static final int accessibility_custom_action_4 = 2131361835;
    public static final int accessibility_custom_action_5 = 2131361836;
    public static final int accessibility_custom_action_6 = 2131361837;
    public static final int accessibility_custom_action_7 = 2131361838;
    public static final int accessibility_custom_action_8 = 2131361839;
    public static final int accessibility_custom_action_9 = 2131361840;
    public static final int action_container = 2131361854;
    public static final int action_divider = 2131361856;
    public static final int action_image = 2131361857;
    public static final int action_text = 2131361863;
    public static final int actions = 2131361864;
    public static final int async = 2131361890;
    public static final int blocking = 2131361908;
    public static final int chronometer = 2131361952;
    public static final int dialog_button = 2131362012;
    public static final int forever = 2131362092;
    /**
     * Has no initializer and is assigned in the static block, so it is not a compile-time
     * constant: readers get it at run time after class initialization, and it cannot be a switch
     * case label.
     */
    public static final int fragment_container_view_tag;
    public static final int icon = 2131362128;
    public static final int icon_group = 2131362136;
    public static final int info = 2131362145;
    public static final int italic = 2131362149;
    public static final int line1 = 2131362212;
    public static final int line3 = 2131362213;
    public static final int normal = 2131362364;
    public static final int notification_background = 2131362368;
    public static final int notification_main_column = 2131362369;
    public static final int notification_main_column_container = 2131362370;
    public static final int right_icon = 2131362449;
    public static final int right_side = 2131362450;
    /**
     * Same blank-final pattern as fragment_container_view_tag; its value falls between right_side
     * and tag_accessibility_actions, which keeps the name order.
     */
    public static final int special_effects_controller_view_tag;
    public static final int tag_accessibility_actions = 2131362584;
    public static final int tag_accessibility_clickable_spans = 2131362585;
    public static final int tag_accessibility_heading = 2131362586;
    public static final int tag_accessibility_pane_title = 2131362587;
    public static final int tag_screen_reader_focusable = 2131362591;
    public static final int tag_transition_group = 2131362593;
    public static final int tag_unhandled_key_event_manager = 2131362594;
    public static final int tag_unhandled_key_listeners = 2131362595;
    public static final int text = 2131362598;
    public static final int text2 = 2131362599;
    public static final int time = 2131362618;
    public static final int title = 2131362620;
    public static final int view_tree_lifecycle_owner = 2131362867;
    public static final int view_tree_saved_state_registry_owner = 2131362869;
    public static final int view_tree_view_model_store_owner = 2131362870;
    /**
     * Also a blank final, assigned last in the static block.
     */
    public static final int visible_removing_fragment_view_tag;

    static {
        // Each blank static final must be assigned exactly once before this initializer ends, so
        // removing any of these three lines is a compile error.
        fragment_container_view_tag = 2131362093;
        special_effects_controller_view_tag = 2131362523;
        visible_removing_fragment_view_tag = 2131362876;
    }
}
