/*
 * Callback interface through which an implementer receives one boolean result.
 */
package pelraro.survey.survey_soft;

public interface observer {
    public void callback(boolean actionCode);
}
