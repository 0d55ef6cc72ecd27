package com.lorverex.documentsaver;

public final class R {
  private R() {}

  public static final class color {
    public static final int background = 2131034141;

    public static final int background_color = 2131034142;

    public static final int black = 2131034147;

    public static final int bluedark = 2131034148;

    public static final int bluelight = 2131034149;

    public static final int green = 2131034228;

    public static final int highlight = 2131034229;

    public static final int layout_background = 2131034232;

    public static final int orange = 2131034709;

    public static final int purple_200 = 2131034718;

    public static final int purple_500 = 2131034719;

    public static final int purple_700 = 2131034720;

    public static final int shadow_color = 2131034728;

    public static final int teal_200 = 2131034735;

    public static final int teal_700 = 2131034736;

    public static final int text_color = 2131034741;

    public static final int white = 2131034744;

    private color() {}
  }

  public static final class drawable {
    public static final int account = 2131165270;

    public static final int app_icon = 2131165271;

    public static final int bottom_navigation_selector = 2131165279;

    public static final int document = 2131165317;

    public static final int document_icon = 2131165318;

    public static final int download = 2131165319;

    public static final int feedback = 2131165320;

    public static final int google = 2131165321;

    public static final int highlight = 2131165324;

    public static final int ic_add = 2131165325;

    public static final int ic_add_document = 2131165326;

    public static final int ic_baseline_add_24 = 2131165327;

    public static final int ic_baseline_delete_24 = 2131165328;

    public static final int ic_baseline_logout_24 = 2131165329;

    public static final int ic_cancel = 2131165330;

    public static final int ic_copy = 2131165333;

    public static final int ic_goodies = 2131165334;

    public static final int ic_launcher_background = 2131165336;

    public static final int ic_launcher_foreground = 2131165337;

    public static final int ic_no_ads = 2131165345;

    public static final int ic_search = 2131165346;

    public static final int ic_support = 2131165347;

    public static final int ic_undraw_empty = 2131165348;

    public static final int ic_unlimited = 2131165349;

    public static final int image = 2131165350;

    public static final int password = 2131165395;

    public static final int paste = 2131165396;

    public static final int pdf = 2131165397;

    public static final int person = 2131165398;

    public static final int rate = 2131165399;

    public static final int share = 2131165400;

    public static final int share_app = 2131165401;

    public static final int show_pdf = 2131165402;

    public static final int support = 2131165403;

    public static final int workspace = 2131165408;

    private drawable() {}
  }

  public static final class id {
    public static final int addCategory = 2131230792;

    public static final int addDocNo = 2131230793;

    public static final int addDocument = 2131230794;

    public static final int addDocumentNumber = 2131230795;

    public static final int addImage = 2131230796;

    public static final int addPdf = 2131230797;

    public static final int addTitle = 2131230798;

    public static final int addTitleCardView = 2131230799;

    public static final int bottomNavigationView = 2131230827;

    public static final int cardView = 2131230843;

    public static final int category = 2131230845;

    public static final int cons = 2131230872;

    public static final int copyDocNo = 2131230880;

    public static final int deleteDoc = 2131230894;

    public static final int docNoCardView = 2131230910;

    public static final int documentView = 2131230911;

    public static final int docwisePro = 2131230912;

    public static final int download = 2131230913;

    public static final int email = 2131230933;

    public static final int emptyImage = 2131230934;

    public static final int feedback = 2131230944;

    public static final int frameLayout = 2131230960;

    public static final int guideLine = 2131230972;

    public static final int image = 2131230986;

    public static final int image1 = 2131230987;

    public static final int image2 = 2131230988;

    public static final int image3 = 2131230989;

    public static final int image4 = 2131230990;

    public static final int image5 = 2131230991;

    public static final int image6 = 2131230992;

    public static final int image7 = 2131230993;

    public static final int imageView = 2131230994;

    public static final int linear = 2131231022;

    public static final int logOut = 2131231026;

    public static final int logout = 2131231027;

    public static final int message = 2131231053;

    public static final int messageCardView = 2131231054;

    public static final int mobile_navigation = 2131231057;

    public static final int my_toolbar = 2131231089;

    public static final int name = 2131231090;

    public static final int navigation_account = 2131231093;

    public static final int navigation_document = 2131231100;

    public static final int passcodeView = 2131231138;

    public static final int pdfTextView = 2131231142;

    public static final int pdfView = 2131231143;

    public static final int premium = 2131231149;

    public static final int progressBar = 2131231151;

    public static final int rateUs = 2131231156;

    public static final int recyclerView = 2131231159;

    public static final int recyclerViewSearch = 2131231160;

    public static final int searchBar = 2131231184;

    public static final int search_bar = 2131231186;

    public static final int send = 2131231198;

    public static final int setPassword = 2131231199;

    public static final int share = 2131231201;

    public static final int shareDocNo = 2131231202;

    public static final int shimmer_layout = 2131231205;

    public static final int shimmer_view_container = 2131231206;

    public static final int showDoc = 2131231209;

    public static final int showDocNo = 2131231210;

    public static final int showImage = 2131231212;

    public static final int showImageCardView = 2131231213;

    public static final int showPdf = 2131231214;

    public static final int signInButton = 2131231216;

    public static final int subject = 2131231249;

    public static final int subjectCardView = 2131231250;

    public static final int subscribe = 2131231253;

    public static final int support = 2131231254;

    public static final int text1 = 2131231275;

    public static final int text11 = 2131231276;

    public static final int text2 = 2131231277;

    public static final int text3 = 2131231278;

    public static final int textView = 2131231284;

    public static final int textView1 = 2131231285;

    public static final int textWarn = 2131231286;

    public static final int uploadBtn = 2131231318;

    public static final int view = 2131231321;

    private id() {}
  }

  public static final class layout {
    public static final int activity_add_document = 2131427356;

    public static final int activity_buy_premium = 2131427357;

    public static final int activity_feedback = 2131427358;

    public static final int activity_image_viewer = 2131427359;

    public static final int activity_main = 2131427360;

    public static final int activity_password = 2131427361;

    public static final int activity_pdf_viewer = 2131427362;

    public static final int activity_search_document = 2131427363;

    public static final int activity_show_document = 2131427364;

    public static final int activity_sign_in = 2131427365;

    public static final int activity_splash_screen = 2131427366;

    public static final int document_type_popup = 2131427385;

    public static final int fragment_account = 2131427386;

    public static final int fragment_document = 2131427387;

    public static final int item_layout = 2131427388;

    public static final int premium_popup = 2131427453;

    public static final int shimmer_for_document = 2131427457;

    private layout() {}
  }

  public static final class menu {
    public static final int bottom_nav = 2131492864;

    private menu() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 2131558400;

    public static final int ic_launcher_round = 2131558401;

    private mipmap() {}
  }

  public static final class navigation {
    public static final int mobile_navigation = 2131623936;

    private navigation() {}
  }

  public static final class string {
    public static final int add_document = 2131820571;

    public static final int app_name = 2131820573;

    public static final int default_web_client_id = 2131820601;

    public static final int gcm_defaultSenderId = 2131820610;

    public static final int google_api_key = 2131820611;

    public static final int google_app_id = 2131820612;

    public static final int google_crash_reporting_api_key = 2131820613;

    public static final int google_storage_bucket = 2131820614;

    public static final int hello_blank_fragment = 2131820615;

    public static final int project_id = 2131820701;

    public static final int show_document = 2131820703;

    private string() {}
  }

  public static final class style {
    public static final int Theme_DocumentSaver = 2131886641;

    public static final int Theme_DocumentSaver_NoActionBar = 2131886642;

    private style() {}
  }
}
