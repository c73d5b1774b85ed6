// Stand-in for the billing library's record of a purchase; Billing only names the type.
package pelraro.survey.survey_soft.util;

public class TransactionDetails {
}
