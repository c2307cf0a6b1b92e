package com.bridalio.safeq.bridalio_safeq;

public final class R {
    private R() {}

    public static final class color {
        public static final int accent = 2131034137;

        public static final int background = 2131034142;

        public static final int black = 2131034147;

        public static final int cloud_color_1 = 2131034165;

        public static final int cloud_color_2 = 2131034166;

        public static final int cloud_color_3 = 2131034167;

        public static final int dark_gray = 2131034168;

        public static final int function = 2131034215;

        public static final int ic_launcher_background = 2131034218;

        public static final int job_item_border = 2131034219;

        public static final int light_gray = 2131034220;

        public static final int primary = 2131034308;

        public static final int white = 2131034336;

        private color() {}
    }

    public static final class drawable {
        public static final int background_image = 2131165184;

        public static final int logo_circle = 2131165185;

        public static final int ic_amogus = 2131165295;

        public static final int ic_cirrus = 2131165296;

        public static final int ic_close = 2131165298;

        public static final int ic_emptyfolder = 2131165299;

        public static final int ic_error = 2131165300;

        public static final int ic_launcher_foreground = 2131165302;

        public static final int ic_login_logo = 2131165303;

        public static final int ic_refresh = 2131165308;

        public static final int ic_stratus = 2131165309;

        public static final int ic_vector_18 = 2131165310;

        public static final int ic_vector_19 = 2131165311;

        public static final int ic_vector_20 = 2131165312;

        public static final int ic_vector_21 = 2131165313;

        public static final int upload_checkmark_animation = 2131165350;

        private drawable() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;

        public static final int ic_launcher_foreground = 2131492865;

        public static final int ic_launcher_round = 2131492866;

        private mipmap() {}
    }

    public static final class raw {
        public static final int aboutlibraries = 2131623936;

        public static final int environments = 2131623937;

        private raw() {}
    }

    public static final class string {
        public static final int a11y_backToJobList = 2131689472;

        public static final int a11y_back_to_settings = 2131689473;

        public static final int a11y_job_upload_remove_action = 2131689474;

        public static final int a11y_job_upload_retry_action = 2131689475;

        public static final int a11y_settings_button = 2131689476;

        public static final int acknowledgements = 2131689505;

        public static final int alternative_info = 2131689506;

        public static final int alternative_login = 2131689507;

        public static final int alternative_login_button = 2131689508;

        public static final int api_endpoint = 2131689510;

        public static final int app_name = 2131689511;

        public static final int cancel = 2131689515;

        public static final int cd_logout_button = 2131689516;

        public static final int client_id = 2131689522;

        public static final int converting_job = 2131689525;

        public static final int credentials_expired_message = 2131689527;

        public static final int disable_certificate = 2131689530;

        public static final int empty_favorite = 2131689532;

        public static final int empty_printed = 2131689533;

        public static final int empty_waiting = 2131689534;

        public static final int favorite = 2131689542;

        public static final int generic_job_name = 2131689543;

        public static final int got_it = 2131689544;

        public static final int identity_provider = 2131689547;

        public static final int invalid_send_intent = 2131689550;

        public static final int job_conversion_error = 2131689552;

        public static final int job_list_item_uploading = 2131689553;

        public static final int job_submitted = 2131689554;

        public static final int job_upload_state_canceled = 2131689555;

        public static final int job_upload_state_done = 2131689556;

        public static final int job_upload_state_error = 2131689557;

        public static final int job_upload_state_preprocessing = 2131689558;

        public static final int job_upload_state_processing_on_server = 2131689559;

        public static final int job_upload_state_uploading = 2131689560;

        public static final int log_out = 2131689561;

        public static final int my_print_jobs = 2131689617;

        public static final int notification_channel_id = 2131689622;

        public static final int notification_channel_name = 2131689623;

        public static final int printed = 2131689631;

        public static final int select_environment = 2131689635;

        public static final int settings = 2131689637;

        public static final int sign_in = 2131689638;

        public static final int text_field_empty = 2131689642;

        public static final int text_field_error = 2131689643;

        public static final int text_field_invalid_cert = 2131689644;

        public static final int text_field_not_reachable = 2131689645;

        public static final int unprintable_file = 2131689646;

        public static final int unsupported_file_type = 2131689647;

        public static final int upload_progress = 2131689648;

        public static final int version = 2131689649;

        public static final int waiting = 2131689650;

        public static final int welcome_message = 2131689651;

        public static final int welcome_text = 2131689652;

        private string() {}
    }

    public static final class style {
        public static final int Theme_MyApplication = 2131755478;

        private style() {}
    }
}
