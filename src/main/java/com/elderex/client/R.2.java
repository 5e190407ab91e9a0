/*
 * Maps resource names to integer identifiers, grouped by resource type into nested classes for
 * colors, drawables, fonts, launcher icons, strings, styles and XML files, so other code can refer
 * to each resource through a static field.
 */
package com.elderex.client;

public final class R {
  /**
   * The private constructor keeps this class from being instantiated, and each nested group does
   * the same, so the identifiers are reached only through static access.
   */
  private R() {}

  public static final class color {
    public static int startup_background = 2131035114;

    private color() {}
  }

  public static final class drawable {
    public static int ic_github_invertocat = 2131165381;

    public static int ic_launcher_background = 2131165383;

    public static int ic_stat_hermes = 2131165393;

    private drawable() {}
  }

  public static final class font {
    public static int jetbrains_mono = 2131230720;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    public static int ic_launcher_foreground = 2131623937;

    public static int ic_launcher_round = 2131623938;

    private mipmap() {}
  }

  public static final class string {
    public static int widget_description = 2131820863;

    private string() {}
  }

  public static final class style {
    public static int Theme_Hermes = 2131886804;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2132017152;

    public static int data_extraction_rules = 2132017153;

    public static int file_paths = 2132017154;

    public static int hermes_widget_info = 2132017155;

    public static int network_security_config = 2132017161;

    private xml() {}
  }
}
