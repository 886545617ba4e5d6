package sqip.googlepay;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int sqipActivityTitle = 0x7f0401c3;

    public static final int sqipCustomParentTheme = 0x7f0401c4;

    public static final int sqipErrorColor = 0x7f0401c5;

    public static final int sqipSaveButtonText = 0x7f0401c6;
  }

  public static final class color {
    private color() {}

    public static final int sqip_black_14p = 0x7f06009c;

    public static final int sqip_black_25p = 0x7f06009d;

    public static final int sqip_black_7p = 0x7f06009e;

    public static final int sqip_button_disabled = 0x7f06009f;

    public static final int sqip_cutty_sark = 0x7f0600a0;

    public static final int sqip_cvv_dot_paint = 0x7f0600a1;

    public static final int sqip_cvv_focus_dot_paint = 0x7f0600a2;

    public static final int sqip_cvv_focus_paint = 0x7f0600a3;

    public static final int sqip_cvv_focus_shadow_paint = 0x7f0600a4;

    public static final int sqip_cvv_front_dot_paint = 0x7f0600a5;

    public static final int sqip_default_dark_grey = 0x7f0600a6;

    public static final int sqip_default_disabled_button_text_color = 0x7f0600a7;

    public static final int sqip_default_grey = 0x7f0600a8;

    public static final int sqip_error_color_red = 0x7f0600a9;

    public static final int sqip_french_gray = 0x7f0600aa;

    public static final int sqip_hint_color = 0x7f0600ab;

    public static final int sqip_iron_25p = 0x7f0600ac;

    public static final int sqip_mine_shaft = 0x7f0600ad;

    public static final int sqip_non_white_card_digit_paint = 0x7f0600ae;

    public static final int sqip_non_white_card_focused_paint = 0x7f0600af;

    public static final int sqip_red_orange = 0x7f0600b0;

    public static final int sqip_regent_gray = 0x7f0600b1;

    public static final int sqip_silver_chalice = 0x7f0600b2;

    public static final int sqip_silver_chalice_50p = 0x7f0600b3;

    public static final int sqip_white = 0x7f0600b4;

    public static final int sqip_white_50p = 0x7f0600b5;

    public static final int sqip_white_90p = 0x7f0600b6;

    public static final int sqip_white_card_digit_paint = 0x7f0600b7;

    public static final int sqip_white_card_focused_paint = 0x7f0600b8;
  }

  public static final class drawable {
    private drawable() {}

    public static final int sqip_button_text_color = 0x7f080101;

    public static final int sqip_edit_text_background = 0x7f080102;

    public static final int sqip_edit_text_bg_selected = 0x7f080103;

    public static final int sqip_edit_text_bg_unselected = 0x7f080104;

    public static final int sqip_loader_background = 0x7f080105;

    public static final int sqip_loader_check = 0x7f080106;

    public static final int sqip_loader_circle = 0x7f080107;

    public static final int sqip_loader_circle_done = 0x7f080108;

    public static final int sqip_loader_lock_icon = 0x7f080109;

    public static final int sqip_loader_progress = 0x7f08010a;

    public static final int sqip_loader_spinner = 0x7f08010b;

    public static final int sqip_rectangle = 0x7f08010c;

    public static final int sqip_save_button = 0x7f08010d;
  }

  public static final class string {
    private string() {}

    public static final int sqip_debug_message_unexpected = 0x7f0f015d;

    public static final int sqip_debug_message_unsupported_client_version = 0x7f0f015e;

    public static final int sqip_developer_error_message = 0x7f0f015f;

    public static final int sqip_error_message_no_network = 0x7f0f0160;

    public static final int sqip_error_message_unsupported_client_version = 0x7f0f0161;
  }
}
