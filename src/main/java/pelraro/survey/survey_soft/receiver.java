/*
 * Declares an empty public class with no fields or methods.
 */
package pelraro.survey.survey_soft;

public class receiver {

}
