package io.mivotor.feedback;

public final class R {
    private R() {}

    public static final class style {
        private style() {}
        public static int MivoTorFeedbackTheme = 2131952011;
        public static int MivoTorFeedbackTheme_Dark = 2131952012;
        public static int MivoTorFeedbackTheme_Light = 2131952013;
    }

    public static final class xml {
        private xml() {}
        public static int mivotor_feedback_file_paths = 2132082697;
    }
}
