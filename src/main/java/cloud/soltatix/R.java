package cloud.soltatix;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 2131099814;

    private color() {}
  }

  public static final class drawable {
    public static int ic_notification_icon = 2131230917;

    public static int launch_background = 2131230979;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131689472;

    public static int ic_launcher_background = 2131689473;

    public static int ic_launcher_cfd = 2131689474;

    public static int ic_launcher_cfd_round = 2131689475;

    public static int ic_launcher_cook = 2131689476;

    public static int ic_launcher_cook_round = 2131689477;

    public static int ic_launcher_foreground = 2131689478;

    public static int ic_launcher_kiosk = 2131689479;

    public static int ic_launcher_kiosk_round = 2131689480;

    public static int ic_launcher_mpos = 2131689481;

    public static int ic_launcher_mpos_round = 2131689482;

    public static int ic_launcher_round = 2131689483;

    public static int ic_launcher_tpos = 2131689484;

    public static int ic_launcher_tpos_round = 2131689485;

    public static int ic_launcher_yoco = 2131689486;

    public static int ic_launcher_yoco_background = 2131689487;

    public static int ic_launcher_yoco_foreground = 2131689488;

    public static int ic_launcher_yoco_monochrome = 2131689489;

    public static int launch_image = 2131689490;

    public static int munch = 2131689491;

    public static int yoco = 2131689492;

    private mipmap() {}
  }

  public static final class string {
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131951712;

    public static int default_web_client_id = 2131951755;

    public static int firebase_database_url = 2131951778;

    public static int gcm_defaultSenderId = 2131951779;

    public static int google_api_key = 2131951780;

    public static int google_app_id = 2131951781;

    public static int google_crash_reporting_api_key = 2131951782;

    public static int google_storage_bucket = 2131951783;

    public static int project_id = 2131952426;

    private string() {}
  }

  public static final class style {
    public static int LaunchTheme = 2132017460;

    public static int NormalTheme = 2132017486;

    private style() {}
  }
}
