package com.elderex.client;

/**
 * Wrapper class for compile-time constants.
 */
public final class R {
  private R() {
  }

  /**
   * Compile time constants for the resources that are not included via other sources. Constant IDs
   * defined in the local package's resource table, which are considered local references when used
   * in generated source, may be accessed as fields in this class.
   */
  public static final class color {
    public static int startup_background = 0x7f0603f1;

    private color() {
    }
  }

  /**
   * Compile time constants for the resources that are not included via other sources. Constant IDs
   * defined in the local package's resource table, which are considered local references when used
   * in generated source, may be accessed as fields in this class.
   */
  public static final class drawable {
    public static int ic_github_invertocat = 0x7f080116;

    public static int ic_launcher_background = 0x7f080118;

    public static int ic_stat_hermes = 0x7f080122;

    private drawable() {
    }
  }

  /**
   * Compile time constants for the resources that are not included via other sources. Constant IDs
   * defined in the local package's resource table, which are considered local references when used
   * in generated source, may be accessed as fields in this class.
   */
  public static final class font {
    public static int jetbrains_mono = 0x7f090000;

    private font() {
    }
  }

  /**
   * Compile time constants for the resources that are not included via other sources. Constant IDs
   * defined in the local package's resource table, which are considered local references when used
   * in generated source, may be accessed as fields in this class.
   */
  public static final class layout {
    public static int video_preview_player = 0x7f0d0504;

    private layout() {
    }
  }

  /**
   * Compile time constants for the resources that are not included via other sources. Constant IDs
   * defined in the local package's resource table, which are considered local references when used
   * in generated source, may be accessed as fields in this class.
   */
  public static final class mipmap {
    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_foreground = 0x7f0f0001;

    public static int ic_launcher_round = 0x7f0f0002;

    private mipmap() {
    }
  }

  /**
   * Compile time constants for the resources that are not included via other sources. Constant IDs
   * defined in the local package's resource table, which are considered local references when used
   * in generated source, may be accessed as fields in this class.
   */
  public static final class string {
    public static int widget_description = 0x7f120173;

    private string() {
    }
  }

  /**
   * Compile time constants for the resources that are not included via other sources. Constant IDs
   * defined in the local package's resource table, which are considered local references when used
   * in generated source, may be accessed as fields in this class.
   */
  public static final class style {
    public static int Theme_Hermes = 0x7f1302f4;

    private style() {
    }
  }

  /**
   * Compile time constants for the resources that are not included via other sources. Constant IDs
   * defined in the local package's resource table, which are considered local references when used
   * in generated source, may be accessed as fields in this class.
   */
  public static final class xml {
    public static int backup_rules = 0x7f150000;

    public static int data_extraction_rules = 0x7f150001;

    public static int file_paths = 0x7f150002;

    public static int hermes_widget_info = 0x7f150003;

    public static int network_security_config = 0x7f15000a;

    private xml() {
    }
  }
}
