// Stand-in for the billing library's listing of a plan: the fields Billing reads.
package pelraro.survey.survey_soft.util;

public class SkuDetails {
    public final String title;
    public final String priceText;
    public final String description;

    public SkuDetails(String title, String priceText, String description) {
        this.title = title;
        this.priceText = priceText;
        this.description = description;
    }
}
