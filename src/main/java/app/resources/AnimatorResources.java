/*
 * Holds nineteen named int constants, one for each animator or motion-spec name, with no methods
 * or state besides these fixed values.
 */
package app.resources;

/**
 * The class is final, and every field is a compile-time constant, so callers copy the values in
 * when they compile and must be rebuilt if one changes.
 */
public final class AnimatorResources {
  /**
   * Values rise by one per field in alphabetical name order, so no two fields share a value.
   */
  public static final int design_appbar_state_list_animator = 2130837504;

  public static final int design_fab_hide_motion_spec = 2130837505;

  public static final int design_fab_show_motion_spec = 2130837506;

  public static final int linear_indeterminate_line1_head_interpolator = 2130837507;

  public static final int linear_indeterminate_line1_tail_interpolator = 2130837508;

  public static final int linear_indeterminate_line2_head_interpolator = 2130837509;

  public static final int linear_indeterminate_line2_tail_interpolator = 2130837510;

  public static final int mtrl_btn_state_list_anim = 2130837511;

  public static final int mtrl_btn_unelevated_state_list_anim = 2130837512;

  public static final int mtrl_card_state_list_anim = 2130837513;

  public static final int mtrl_chip_state_list_anim = 2130837514;

  public static final int mtrl_extended_fab_change_size_motion_spec = 2130837515;

  public static final int mtrl_extended_fab_hide_motion_spec = 2130837516;

  public static final int mtrl_extended_fab_show_motion_spec = 2130837517;

  public static final int mtrl_extended_fab_state_list_animator = 2130837518;

  public static final int mtrl_fab_hide_motion_spec = 2130837519;

  public static final int mtrl_fab_show_motion_spec = 2130837520;

  public static final int mtrl_fab_transformation_sheet_collapse_spec = 2130837521;

  /**
   * This is the last value in the sequence, 2130837504 plus 18.
   */
  public static final int mtrl_fab_transformation_sheet_expand_spec = 2130837522;
}
