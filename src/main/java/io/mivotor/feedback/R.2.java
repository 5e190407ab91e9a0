/*
 * Holds integer resource identifiers for three theme styles.
 */
package io.mivotor.feedback;

public final class R {
    private R() {}

    public static final class style {
        private style() {}

        public static int MivoTorFeedbackTheme = 2131886443;
        public static int MivoTorFeedbackTheme_Dark = 2131886444;
        public static int MivoTorFeedbackTheme_Light = 2131886445;
    }
}
