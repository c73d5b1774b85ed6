package pelraro.survey.survey_soft;

/**
 * One subscription plan of Billing's plan list: its price, name, description and picture.
 */
public class purchase_model {
    private String price;
    private String name;
    private String detail;
    private int photo;

    public purchase_model(String price, String name, String detail, int photo) {
        this.price = price;
        this.name = name;
        this.detail = detail;
        this.photo = photo;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public int getPhoto() {
        return photo;
    }
}
