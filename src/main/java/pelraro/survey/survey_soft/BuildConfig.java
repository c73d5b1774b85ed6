package pelraro.survey.survey_soft;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
