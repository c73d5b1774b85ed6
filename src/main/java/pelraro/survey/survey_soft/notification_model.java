package pelraro.survey.survey_soft;

/**
 * One row of notification_list: the notice's page address, its date, its kind (field 2 of the saved
 * record) and the row colour (light grey while new). The name is the page's title, set once the page
 * has been read.
 */
public class notification_model {
    private String path, name, date, input;
    private String suggestion = "", sb = "", body = "";
    private int color;

    public notification_model(String path, String date, String input, int color) {
        this.path = path;
        this.date = date;
        this.input = input;
        this.color = color;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public String getInput() {
        return input;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public String getSb() {
        return sb;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return name;
    }
}
